/*
 * Lets a teacher compose and send a homework notice: a subject, one or more target classes and
 * members, a due time, a duration, text, and picture and voice attachments. The subject list comes
 * from the cached user's JSON, and classes come from the cache or a server request; either is
 * chosen automatically only when exactly one exists. Attachments collect in workMessageItems, and
 * setExtraItem shows each one in extraLayout. The send button checks the input and hands
 * everything to PublishHomeWorkManager, while preview packs the same data into a HomeWorkMsg.
 * Voice clips are recorded by pressing and holding in one dialog, then played back and added from
 * a second dialog, both through a single SpeechManager.
 */
package net.cylalix.app.eyu.ui.app;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.Serializable;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import net.cylalix.app.eyu.EyuApplication;
import net.cylalix.app.eyu.EyuPreference;
import net.cylalix.app.eyu.R;
import net.cylalix.app.eyu.entity.CommonVo;
import net.cylalix.app.eyu.entity.HomeWorkMsg;
import net.cylalix.app.eyu.entity.ImageEntity;
import net.cylalix.app.eyu.entity.JyUser;
import net.cylalix.app.eyu.entity.Organize;
import net.cylalix.app.eyu.entity.OrganizeMember;
import net.cylalix.app.eyu.entity.SubjectBean;
import net.cylalix.app.eyu.entity.WorkMessageItem;
import net.cylalix.app.eyu.http.AjaxCallBack;
import net.cylalix.app.eyu.http.AjaxParams;
import net.cylalix.app.eyu.http.FinalHttp;
import net.cylalix.app.eyu.log.Log;
import net.cylalix.app.eyu.manager.AbstractWebLoadManager.OnWebLoadListener;
import net.cylalix.app.eyu.manager.PublishHomeWorkManager;
import net.cylalix.app.eyu.speech.AutoPlayListener;
import net.cylalix.app.eyu.speech.SpeechManager;
import net.cylalix.app.eyu.ui.BaseActivity;
import net.cylalix.app.eyu.utils.EduTools;
import net.cylalix.app.eyu.utils.HttpActions;
import net.cylalix.app.eyu.utils.LocalFileControl;
import net.cylalix.app.eyu.widget.CircleProgressBar;
import net.cylalix.app.eyu.widget.numberpicker.NumberPicker;
import net.cylalix.app.eyu.widget.numberpicker.NumberPicker.OnValueChangeListener;

/***
 * 教师布置作业
 */
public class CreateHomeWorkActivity extends BaseActivity implements OnClickListener{
	
	private TextView title;
	private Button rightBtn;
	private ImageButton leftBtn;
	private TextView tv_course;
	/**
	 * Shows the chosen class names; onPreview and teachHomeWorkNotice treat empty text as "no
	 * recipients chosen".
	 */
	private TextView tv_memembers;
	private TextView tv_subtime;
	private EditText et_timeLength;
	private EditText et_content;
	private LinearLayout choosecourse;
	private LinearLayout choosememember;
	private LinearLayout subtime;
	private Button btnPreView;
    private LinearLayout extraLayout;
	
	/** 选择的班级id **/
	private String classId;
	/** 选择的课程 **/
	private String course;
	/** 截至日期 ***/
	private String date;
	/** 附件和语音 **/
	private List<WorkMessageItem> workMessageItems;
	/** 班级 **/
	private List<OrganizeMember> organizeMembers;
	/**
	 * Chosen classes. setClass sets a single class and the member picker result can set several;
	 * both preview and publish send the list serialized as JSON.
	 */
	private List<Organize> organizes;
	/**
	 * Parsed from the cached user in loadCourse and used as the backing list of the subject
	 * dialog.
	 */
	private List<SubjectBean> subjects;
	/**
	 * Subject id that publish sends next to the subject name; it is always set together with
	 * course.
	 */
	private String sele_course_id;
	 /**
	  * Counts only images whose crop returned a bitmap; onClick stops opening the picker once it
	  * reaches 5.
	  */
	 private int imgs; //五张图片
	 /**
	  * Incremented when a clip is added from the play dialog; onClick refuses to open the record
	  * dialog once it reaches 3.
	  */
	 private int sounds; //三段声音
	 
	 /**
	  * Built on first use by startImageDialog and shown again on later taps, not rebuilt.
	  */
	 private Dialog imageDialog;
	 
	 /**
	  * Output file for the camera capture; the PICK_FROM_CAMERA result reads it back to start the
	  * crop.
	  */
	 private File tempFile = null;
	 
	 /* cut photo */
	    /**
	     * 选择图片的方式
	     */
	    private static final int PICK_FROM_CAMERA = 1;
	    /**
	     * Request codes for startActivityForResult; the member picker uses 0, so these must stay
	     * distinct from 0 and from each other for onActivityResult to route correctly.
	     */
	    private static final int PICK_FROM_FILE = 2;
	    private static final int CROP_FROM_IMAGE = 3;
	    
	    /**
	     * Sound icon of the voice chip last added or tapped; voiceHandler starts and stops its
	     * animation.
	     */
	    private ImageView animImage;//播放录音的跳动画面
	    
	    public static final int MIC_STATE_PRESSED = 1;
	    public static final int MIC_STATE_DISABLED = 2;
	    /**
	     * Static, so the pressed or released state is shared by every instance; it keeps a
	     * repeated down or up event from starting or stopping recording twice.
	     */
	    private static int microphoneState = MIC_STATE_DISABLED;
	    
	    public static final int PLAYER_STATE_PLAY = 1;
	    public static final int PLAYER_STATE_STOP = 2;
	    /**
	     * One playback state shared by the play dialog and every voice chip; each handler first
	     * resets it from speech.getAudioTrackRunState because playback can end without a tap.
	     */
	    private int audioplayerState = PLAYER_STATE_STOP;
	    
	    /**
	     * Single recorder and player; getAudioFileName and getTimespan describe the most recent
	     * recording.
	     */
	    private SpeechManager speech = new SpeechManager();
	    
	    /**
	     * Set when recording starts; voiceBtnTouchUp subtracts it to get the clip length in
	     * milliseconds.
	     */
	    private long starttime;//语音录制开始时间
	    /**
	     * Runs minRecordTask to cap a recording at one minute.
	     */
	    private Handler mHandler = new Handler();
	    private Dialog voiceRecordDialog;
	    
	    private ImageView recordImageView;
	    private Button okButton;
	    
	    private CountDownTimer playCountDownTimer;

		@Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.app_create_homework);
		
		initView();	
		
		// Set after initView so SpeechManager's play and stop callbacks reach voiceHandler through
		// autoPlayListener.
		speech.setPlayListener(autoPlayListener);
	}
	

	/**
	 * Looks up the form views, wires the header and row listeners, then loads the subject and
	 * class so a single choice is filled in before the user acts; workMessageItems is created
	 * here, before anything can be added to it.
	 */
	private void initView() {
		
		tv_course = (TextView)findViewById(R.id.tv_subject);
    	tv_memembers = (TextView)findViewById(R.id.tv_memembers);
    	tv_subtime = (TextView)findViewById(R.id.tv_sub_time);
    	choosecourse = (LinearLayout) findViewById(R.id.subject);
    	choosememember = (LinearLayout)findViewById(R.id.choosememember);
    	subtime = (LinearLayout) findViewById(R.id.sub_time);
    	et_timeLength = (EditText)findViewById(R.id.et_time_lenght);
    	et_content = (EditText)findViewById(R.id.et_content);
    	btnPreView = (Button)findViewById(R.id.btn_preview);
    	extraLayout = (LinearLayout)findViewById(R.id.extra_layout);
    	workMessageItems = new ArrayList<WorkMessageItem>();
    	
    	leftBtn = (ImageButton) findViewById(R.id.leftBtn);
		leftBtn.setVisibility(View.VISIBLE);
        title = (TextView) findViewById(R.id.title);
        title.setText("\u5e03\u7f6e\u4f5c\u4e1a");
        rightBtn = (Button) findViewById(R.id.rightBtn2);
        rightBtn.setText("\u53d1\u9001");
        rightBtn.setVisibility(View.VISIBLE);
        
        leftBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
        
        rightBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Runs the checks and, if they pass, publishes; the button is disabled for 2000 ms
				// whatever the outcome, so a quick double tap cannot send twice.
				teachHomeWorkNotice();
				//防止多次点击
				rightBtn.setEnabled(false);
				rightBtn.postDelayed(new Runnable() {
					@Override
					public void run() {
						rightBtn.setEnabled(true);
					}
				}, 2000);
			}
		});
        
    	choosecourse.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				chooseCourse();
			}
		});
    	
    	subtime.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				chooseTime();
			}
		});
    	
    	choosememember.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Passes the current classId, which may be null, one id or comma-joined ids; the
				// result returns with request code 0.
				Intent intent = new Intent(CreateHomeWorkActivity.this,ChooseMemberActivity.class);
				intent.putExtra("classId", classId);
				startActivityForResult(intent, 0);
			}
		});
    	
    	btnPreView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onPreview();
			}
		});
    	
    	loadCourse();
    	loadClass();
	}
	
	/**
	 * 加载班级
	 */
	private void loadClass()
	{
		// A cached class list is used as is: with exactly one class it is selected, with several
		// nothing is selected and the user must pick. The network path below runs only when the
		// cache is empty and a user is cached.
		ArrayList<Organize> cachelist = (ArrayList<Organize>) EyuApplication.I.readObject("eyu.organize");
		if (null != cachelist && cachelist.size() != 0)
		{
			if (cachelist.size() == 1)
			{
				setClass(cachelist.get(0));
			}
		}
		else
		{
			JyUser user = (JyUser) EyuApplication.I.readObject("eyu.user");
			if (null != user)
			{
				List<Organize> cacheOrganizes = (List<Organize>) EyuApplication.I
						.readObject("eyu.organize");
				if (cacheOrganizes == null || cacheOrganizes.size() == 0)
				{
					FinalHttp http = new FinalHttp();
					// Allows the request up to 60 seconds.
					http.configTimeout(60 * 1000);
					
					AjaxParams params = new AjaxParams();
					
					// Sends account and password when a password is stored, otherwise the
					// third-party login type and uid; loginPlatformCode is read from a preference
					// key that starts with the account name.
					String pwd = EyuPreference.I().getPwd();
					if(!TextUtils.isEmpty(pwd)) {
						params.put("username", EyuPreference.I().getAccount());
						params.put("password", EyuPreference.I().getPwd());
					} else {
						String opertype = EyuPreference.I().getString("third_login_type", "");
						String thirdaccount = EyuPreference.I().getString("third_login_uid", "");
						params.put("opertype", opertype);
						params.put("thirdaccount", thirdaccount);
					}
					params.put("loginPlatformCode", EyuPreference.I().getString(EyuPreference.I().getAccount()+"_loginPlatformCode", ""));
					
					http.post(HttpActions.GETORGANIZE, params,
							new AjaxCallBack<String>()
							{

								@Override
								public void onStart()
								{
								}

								@Override
								public void onSuccess(String t)
								{
									// As with the cache, only a single returned class is selected;
									// an empty or multi-class reply leaves the form unchanged.
									if (!TextUtils.isEmpty(t))
									{
										List<Organize> mCacheList = Organize.parseJSON(t);
										if (null == mCacheList || mCacheList.size() == 0)
										{
											return;
										}
										if (mCacheList.size() == 1)
										{
											setClass(mCacheList.get(0));
										}
									}
								}
								// A failure is silent, so the member label stays empty and sending
								// warns the user to choose recipients.
								@Override
								public void onFailure(Throwable t, int errorNo,
										String strMsg)
								{
								}
							});
				}
			}
		}
	}
	
	/***
	 * 设置班级
	 * @param organize
	 */
	private void setClass(Organize organize)
	{
		// Makes the class the only entry of organizes and keeps only members whose usertype is not
		// "1" as recipients; for example, members of types "1", "2" and "2" give two recipients.
		// classId becomes this class's single id.
		List<Organize> temp_organizes = new ArrayList<Organize>();
		temp_organizes.add(organize);
		organizes = temp_organizes;
		List<OrganizeMember> all_organizeMembers = organize.getList();
		List<OrganizeMember> temp_organizeMembers = new ArrayList<OrganizeMember>();
		for (int i = 0; i < all_organizeMembers.size(); i++)
		{
			OrganizeMember organizeMember = all_organizeMembers.get(i);
			if (!"1".equals(organizeMember.getUsertype()))
			{//过滤班级里的老师
				temp_organizeMembers.add(organizeMember);
			}
		}
		organizeMembers = temp_organizeMembers;
		classId = organize.getOrganizeId();
		tv_memembers.setText(organize.getOrganizeName());
	}
    
    /**
     * 加载科目
     */
	private void loadCourse(){
		// The cached user holds its subjects as a JSON string, parsed with a TypeToken so Gson
		// builds a typed List; with more than one subject, course stays null until the user picks
		// one.
		JyUser jyUser = (JyUser) EyuApplication.I.readObject("eyu.user");
    	String subjectJson = jyUser.getSubjectList();
    	Type type = new TypeToken<List<SubjectBean>>(){}.getType();
    	Gson gson = new Gson();
    	List<SubjectBean> subjectBeans = gson.fromJson(subjectJson, type);
    	subjects = subjectBeans;

        // Reduces to exactly one subject, which is then selected.
        if(subjects != null && subjects.size() != 0 && subjects.size() == 1){
        	sele_course_id = subjectBeans.get(0).getSubjectId();
        	course = subjectBeans.get(0).getSubjectName();
        	tv_course.setText(course);
        }
	}
	
	/**
	 * 选择课程
	 */
	private void chooseCourse(){
			setCourse();
	}
	
	private void setCourse(){
		// The adapter lists the SubjectBean objects in their order; a tap sets the id and name
		// from the same index, so the two stay in step.
		AlertDialog alertDialog = new AlertDialog.Builder(this).setAdapter(new ArrayAdapter<SubjectBean>(this, R.layout.simple_list_item, subjects), 
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						sele_course_id = subjects.get(which).getSubjectId();
						course = subjects.get(which).getSubjectName();
		            	tv_course.setText(course);
					}
				}).create();
		alertDialog.show();
	}
	
	/**
	 * Captured once when the activity is created; the m* fields start from it and keep the last
	 * picked values across openings of the time dialog.
	 */
	Calendar c = Calendar.getInstance();
	
	int mYear = c.get(Calendar.YEAR);
	int mMonth = c.get(Calendar.MONTH);
	int mDay = c.get(Calendar.DAY_OF_MONTH);
	int mHour = c.get(Calendar.HOUR_OF_DAY);
    int mMin = c.get(Calendar.MINUTE);
    /**
     * Format of the due date shown and sent as date; note the two spaces between the date and the
     * time.
     */
    SimpleDateFormat sf = new SimpleDateFormat("yyyy/MM/dd  HH:mm");
	
    
    
    /**
     * Builds the date-time picker dialog. Each picker writes its own m* field and calls
     * formatCurrentTime, so date and tv_subtime follow every change even if the dialog is closed
     * without OK.
     */
    private void chooseTime(){
    	
    	// The dialog is shown before its window content is replaced, so the custom layout replaces
    	// the default AlertDialog content.
    	final AlertDialog dateTimeDialog = new AlertDialog.Builder(this).create();
		dateTimeDialog.show();
		
		Window window = dateTimeDialog.getWindow();
		window.setContentView(R.layout.app_date_time_picker);
		
		final TextView tv_date_time = (TextView) window.findViewById(R.id.tv_date_time);
		// The header starts from c, the time the activity was created, not from the m* values; it
		// only changes after a picker moves.
		tv_date_time.setText(getString(R.string.app_homework_select_time, sf.format(c.getTime())));
		final NumberPicker yearNum = (NumberPicker) window.findViewById(R.id.year_numberPicker);
		final NumberPicker monthNum = (NumberPicker) window.findViewById(R.id.month_numberPicker);
		final NumberPicker dayNum = (NumberPicker) window.findViewById(R.id.day_numberPicker);
		final NumberPicker hourNum = (NumberPicker) window.findViewById(R.id.hour_numberPicker);
		final NumberPicker minNum = (NumberPicker) window.findViewById(R.id.min_numberPicker);
 		
		yearNum.setFormatter(new NumberPicker.Formatter() {  
            @Override  
            public String format(int value) {  
                return value +"\u5e74";  
            }  
        });  
		// Years run from 1900 to 2100, starting at the stored year.
		yearNum.setMaxValue(2100);
		yearNum.setMinValue(1900);
		yearNum.setValue(mYear);
		yearNum.setFocusableInTouchMode(true);  
		yearNum.setOnValueChangedListener(new OnValueChangeListener() {
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
            	mYear = newVal;
            	formatCurrentTime(tv_date_time);
            }
        });
		
		monthNum.setFormatter(new NumberPicker.Formatter() { 
            @Override  
            public String format(int value) {  
            	String month = "";
            	// value/10 is 0 only for 0 to 9, so single digits get a leading zero; for example
            	// 7 shows as "07" before the suffix.
            	if(value/10 == 0){
            		month = "0" + value+"\u6708";
            	}else{
            		month = value+"\u6708";
            	}
                return month;  
            }  
        }); 
		monthNum.setMaxValue(12);
		monthNum.setMinValue(1);
		// Pickers use months 1 to 12 and Calendar uses 0 to 11, so one is added here.
		monthNum.setValue(mMonth+1);
		monthNum.setFocusable(true);  
		monthNum.setFocusableInTouchMode(true);  
		// Setting day 1 before the month stops Calendar from rolling into the next month. The
		// month's real length then becomes the day picker's maximum and the stored day is cut to
		// it; for example, day 31 in a 30-day month becomes 30. mYear is used, so February's
		// length follows the chosen year.
		monthNum.setOnValueChangedListener(new OnValueChangeListener() {
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) 
            {  
                Calendar calendar = Calendar.getInstance();  
                calendar.set(Calendar.YEAR, mYear);  
                calendar.set(Calendar.MONTH, newVal -1);  
                calendar.set(Calendar.DAY_OF_MONTH, 1);
                int maxDays = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);  
                dayNum.setMaxValue(maxDays);
                int curDay = mDay;
                curDay = Math.min(maxDays, curDay);
                mDay = curDay;
                dayNum.setValue(curDay);
                // 选择器的月份从1开始，Calendar从0开始
                mMonth = newVal - 1;
                formatCurrentTime(tv_date_time);
            }
        });
		
		dayNum.setFormatter(new NumberPicker.Formatter() { 
            @Override  
            public String format(int value) {  
            	String day = "";
                if(value/10 == 0){
                	day = "0" + value+"\u65e5";
                }else{
                	day = value+"\u65e5";
                }
                return day;  
            }  
        });  
		dayNum.setMaxValue(31);
		dayNum.setMinValue(1);
		dayNum.setValue(mDay);
		dayNum.setFocusable(true);  
		dayNum.setFocusableInTouchMode(true);  
		dayNum.setOnValueChangedListener(new OnValueChangeListener() {
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
            	mDay = newVal;
            	formatCurrentTime(tv_date_time);
            }
        });
		
		hourNum.setFormatter(new NumberPicker.Formatter() { 
            @Override  
            public String format(int value) {  
            	String hour = "";
                if(value/10 == 0){
                	hour = "0" + value +"\u65f6";
                }else{
                	hour = value+"\u65f6";
                }
                return hour;  
            }  
        });  
		hourNum.setMaxValue(23);
		hourNum.setMinValue(0);
		hourNum.setValue(mHour);
		hourNum.setFocusable(true);  
		hourNum.setFocusableInTouchMode(true);  
		hourNum.setOnValueChangedListener(new OnValueChangeListener() {
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
            	mHour = newVal;
            	formatCurrentTime(tv_date_time);
            }
        });
		
		minNum.setFormatter(new NumberPicker.Formatter() { 
            @Override  
            public String format(int value) {  
            	String min = "";
                if(value/10 == 0){
                	min = "0" + value +"\u5206";
                }else{
                	min = value+"\u5206";
                }
                return min;  
            }  
        });  
		minNum.setMaxValue(59);
		minNum.setMinValue(0);
		minNum.setValue(mMin);
		minNum.setFocusable(true);  
		minNum.setFocusableInTouchMode(true);  
		minNum.setOnValueChangedListener(new OnValueChangeListener() {
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
            	mMin = newVal;
            	formatCurrentTime(tv_date_time);
            }
        });
		
		// Builds the same Calendar as formatCurrentTime; this also covers confirming without
		// moving any picker, which would otherwise leave date unset.
		window.findViewById(R.id.btn_ok).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dateTimeDialog.dismiss();
				
				Calendar calendar = Calendar.getInstance();
				calendar.set(Calendar.YEAR, mYear);  
				calendar.set(Calendar.MONTH, mMonth);  
				calendar.set(Calendar.DAY_OF_MONTH, mDay); 
				calendar.set(Calendar.HOUR_OF_DAY, mHour);
				calendar.set(Calendar.MINUTE, mMin);
				date = sf.format(calendar.getTime());
				tv_subtime.setText(date);
			}
		});
		
		// Makes the dialog 90 percent of the display width.
		Display d= this.getWindow().getWindowManager().getDefaultDisplay(); 
		LayoutParams layoutParams = dateTimeDialog.getWindow().getAttributes();
		layoutParams.width = (int)(d.getWidth()*0.9); 
		dateTimeDialog.getWindow().setAttributes(layoutParams);
    
    }
    /**
     * Runs the send checks in the same order as teachHomeWorkNotice (recipients, then text or at
     * least one attachment, then subject), but not the member-count check, and opens
     * CheckHomeWorkActivity with everything packed into a HomeWorkMsg.
     */
    private void onPreview()
    {
    	String memember = tv_memembers.getText().toString();
    	
    	if (TextUtils.isEmpty(memember))
		{
			Toast.makeText(this, R.string.app_choose_object, Toast.LENGTH_SHORT).show();
			return;
		}
    	
    	String time_length = et_timeLength.getText().toString();
    	String content = et_content.getText().toString();
    	if(TextUtils.isEmpty(content) && workMessageItems.size() == 0){
    		Toast.makeText(this,R.string.app_input_content,Toast.LENGTH_SHORT).show();
			return;
    	}
    	
    	if(TextUtils.isEmpty(course)){
    		Toast.makeText(this,R.string.app_choose_subject,Toast.LENGTH_SHORT).show();
			return;
    	}
    	
    	HomeWorkMsg homeWorkMsg = new HomeWorkMsg();
    	homeWorkMsg.setCourse(course);
    	homeWorkMsg.setEndDate(date);
    	homeWorkMsg.setMessageContent(content);
    	homeWorkMsg.setTimeLength(time_length);
    	// No publish time exists yet for a preview, so it is sent empty.
    	homeWorkMsg.setPublishDate("");
    	homeWorkMsg.setTreeStr(new Gson().toJson(organizes));
    	homeWorkMsg.setWorkMessageItems(workMessageItems);
    	
    	Intent intent = new Intent(CreateHomeWorkActivity.this,CheckHomeWorkActivity.class);
    	intent.putExtra("homeWorkMsg", homeWorkMsg);
    	startActivity(intent);
    }
    
    
    // publish homework
    private void teachHomeWorkNotice() {
    	
    	String memember = tv_memembers.getText().toString();
    	
    	if (TextUtils.isEmpty(memember))
		{
			Toast.makeText(this, R.string.app_choose_object, Toast.LENGTH_SHORT).show();
			return;
		}
    	
    	String time_length = et_timeLength.getText().toString();
    	String content = et_content.getText().toString();
    	if(TextUtils.isEmpty(content) && workMessageItems.size() == 0){
    		Toast.makeText(this,R.string.app_input_content,Toast.LENGTH_SHORT).show();
			return;
    	}
    	
    	if(TextUtils.isEmpty(course)){
    		Toast.makeText(this,R.string.app_choose_subject,Toast.LENGTH_SHORT).show();
			return;
    	}
    	
    	// Recipients are rebuilt from organizeMembers each time; a class that is chosen but has no
    	// non-teacher members gives an empty list and stops here.
    	final List<CommonVo> vos = getCommonVos(organizeMembers);
		if(vos.size() == 0){
			Toast.makeText(this, R.string.app_choose_class, Toast.LENGTH_SHORT).show();
			return;
		}
    	
    	PublishHomeWorkManager manager = new PublishHomeWorkManager();
    	// Progress is shown on start and closed on end or on a non-empty error. In OnEnd, only the
    	// result "1" counts as success: the activity reports RESULT_OK to its caller and finishes,
    	// and any other result keeps the form so the user can try again.
    	manager.setOnWebLoadListener(new OnWebLoadListener<String>() {

			@Override
			public void OnStart() {
				showDialog();
			}

			@Override
			public void OnError(String error) {
				if(TextUtils.isEmpty(error)){
					return;
				}
				Toast.makeText(CreateHomeWorkActivity.this,error,Toast.LENGTH_SHORT).show();
				dismissdialog();
			}

			@Override
			public void OnEnd(String result) {
				dismissdialog();
				if(!TextUtils.isEmpty(result) && "1".equals(result)){
					Toast.makeText(getBaseContext(),R.string.app_hw_create_success,Toast.LENGTH_SHORT).show();
					setResult(RESULT_OK);
					CreateHomeWorkActivity.this.finish();
				}
				
				else{
					Toast.makeText(getBaseContext(),R.string.app_hw_create_fail,Toast.LENGTH_SHORT).show();
				}
			}
		});
    	
    	// Classes and attachments go as JSON strings; Gson writes each attachment's byte arrays as
    	// JSON number arrays, so the payload grows with image and clip size.
    	manager.publish(content,course,sele_course_id,time_length,date,vos,new Gson().toJson(organizes),new Gson().toJson(workMessageItems));

	}
    
    /**
     * One CommonVo per member, in the same order, copying account, name, personid and usertype;
     * members from the picker are used as returned, with no usertype filter.
     */
    private List<CommonVo> getCommonVos(List<OrganizeMember> organizeMembers){
    	List<CommonVo> commonVos = new ArrayList<CommonVo>();
    	for(int i=0;i<organizeMembers.size();i++){
    		OrganizeMember oMember = organizeMembers.get(i);
    		CommonVo commonVo = new CommonVo();
    		commonVo.setAccount(oMember.getAccount());
    		commonVo.setAccountName(oMember.getName());
    		commonVo.setPersonid(oMember.getPersonid());
    		commonVo.setUserType(oMember.getUsertype());
    		commonVos.add(commonVo);
    	}
    	return commonVos;
    }
    
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		if(resultCode == RESULT_OK){
			switch (requestCode) {

              case 0:
              	if(data != null){
                  	//成员
                   Serializable serializable = data.getSerializableExtra("list");
                   if(serializable != null){
                   	organizeMembers = (List<OrganizeMember>)serializable;
                   	Log.e("mlist", organizeMembers.size()+"");
                   }
                  //班级
                   Serializable serializablemap = data.getSerializableExtra("map");
                   if(serializablemap != null){
                  	organizes = (List<Organize>)serializablemap;
                  	
                  	StringBuilder sb=new StringBuilder();
                  	StringBuilder sbId=new StringBuilder();
                  	
                  	for(int i=0;i<organizes.size();i++){
                  		sb.append(organizes.get(i).getOrganizeName());
                  		sbId.append(organizes.get(i).getOrganizeId());
                  		
                  		if(i!=organizes.size()-1){
                  			sb.append(",");
                  			sbId.append(",");
                  		}
                  	}
                  	
                  	classId = sbId.toString();
                  	tv_memembers.setText(sb.toString());
                   }
               }else{
               	// With no data the label and classId are cleared, so sending asks for recipients
               	// again; organizeMembers and organizes keep their earlier values.
               	classId = "";
               	tv_memembers.setText("");
               }
               break;
              case PICK_FROM_CAMERA:
            	  // The camera was given EXTRA_OUTPUT, so the photo is in tempFile and not in the
            	  // returned intent.
            	  if(tempFile != null){
            		  startActionCrop(Uri.fromFile(tempFile));
            	  }
				break;
              case PICK_FROM_FILE:
            	  // The picker returns the address of the chosen image, which is cropped like a photo.
            	  startActionCrop(data.getData());
            	  break;
              case CROP_FROM_IMAGE:
            	  // The crop was asked for return-data, so the 200 by 200 bitmap arrives in the
            	  // extras under "data"; it is stored as PNG bytes under a nanoTime-based name,
            	  // and only here is imgs incremented.
            	  Bundle extras = data.getExtras();
      			  if (extras != null) {
      				Bitmap photo = extras.getParcelable("data");
      				WorkMessageItem workMessageItem = new WorkMessageItem();
      				workMessageItem.setHeadLogoExt("png");
      				workMessageItem.setHeadLogoName(""+System.nanoTime());
      				workMessageItem.setWorkHeadLogoFile(EduTools.bitmap2Bytes(photo));
      				workMessageItems.add(workMessageItem);
      				
      				setExtraItem(workMessageItem);
      				
      				imgs++; //添加一张图片 成功才记录
      			   }
            	  break;
			}
			
		}
	}
    
    /**
     * Builds the chosen instant from the m* fields and writes date and both labels immediately, so
     * the due time is set as the pickers move, before OK is pressed.
     */
    private void formatCurrentTime(TextView tv_date_time){
    	Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.YEAR, mYear);  
		calendar.set(Calendar.MONTH, mMonth);  
		calendar.set(Calendar.DAY_OF_MONTH, mDay); 
		calendar.set(Calendar.HOUR_OF_DAY, mHour);
		calendar.set(Calendar.MINUTE, mMin);
		date = sf.format(calendar.getTime());
		tv_date_time.setText(getString(R.string.app_homework_select_time, date));
		tv_subtime.setText(date);
    }
    
    /**
     * Builds a full-width bottom sheet with camera, gallery and cancel buttons, shows it, and
     * gives all three buttons one listener.
     */
    private Dialog startImageDialog(){
		LayoutInflater inflater = getLayoutInflater();
		View view = inflater.inflate(R.layout.photo_popup_window, null);
		Dialog dialog = new Dialog(this, R.style.ActionSheet);
		Window window = dialog.getWindow();
		window.setContentView(view);
		LayoutParams layoutParams = dialog.getWindow().getAttributes();
		layoutParams.gravity = Gravity.BOTTOM;
		layoutParams.width = LayoutParams.MATCH_PARENT;
		window.setAttributes(layoutParams);
		dialog.show();

		Button camera_btn = (Button) view.findViewById(R.id.camera_btn);
		Button	local_img_btn = (Button) view.findViewById(R.id.local_img_btn);
		Button	cancel = (Button) view.findViewById(R.id.cancel);

		camera_btn.setOnClickListener(mPictureOnClickListener);
		local_img_btn.setOnClickListener(mPictureOnClickListener);
		cancel.setOnClickListener(mPictureOnClickListener);
		return dialog;
	}
    
    /**
     * Each branch closes the sheet first, so it is not left showing behind the camera or the
     * picker.
     */
    private View.OnClickListener  mPictureOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.camera_btn:
				if(imageDialog != null && imageDialog.isShowing()){
					imageDialog.dismiss();
				}
				startActionCamera();
				break;
			case R.id.local_img_btn:
				if(imageDialog != null && imageDialog.isShowing()){
					imageDialog.dismiss();
				}
				startImagePick();	
				break;
			case R.id.cancel:
				if(imageDialog != null && imageDialog.isShowing()){
					imageDialog.dismiss();
				}
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * 调用系统的裁剪功能
	 * 
	 * @param photoUri
	 */
	private void startActionCrop(Uri photoUri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(photoUri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 200);
		intent.putExtra("outputY", 200);
		intent.putExtra("noFaceDetection", false);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, CROP_FROM_IMAGE);
	}
    
    /**
     * Each capture reuses the same "tmp.jpg" in the user photo folder, so a new photo overwrites
     * the last one; this works because the crop reads it before the next capture.
     */
    private void startActionCamera() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		tempFile = null;
		tempFile = new File(LocalFileControl.getInstance(this).getUserPhotoPath() + "tmp.jpg");
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempFile));
		startActivityForResult(intent, PICK_FROM_CAMERA);
	}
    
    private void startImagePick() {
		// The crop extras ask the picker to crop in the same step, but pickers that ignore them return
		// only the image's address, so the result goes to PICK_FROM_FILE, which starts the crop.
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 200);
		intent.putExtra("outputY", 200);
		intent.putExtra("noFaceDetection", false);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, PICK_FROM_FILE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_pic:
			if(imgs<5){
				if (imageDialog == null)
				{
					imageDialog = startImageDialog();
				}
				else
				{
					imageDialog.show();
				}
			}else{
				Toast.makeText(getBaseContext(), "\u56fe\u7247\u6700\u591a\u53ef\u4ee5\u53d1\u90015\u5f20\uff01", Toast.LENGTH_SHORT).show();
			}
			break;
	     case R.id.btn_voice:
	    	 if(sounds<3){
	    		 voiceRecordDialog = createVoiceDialog();
	    	 }else{
	    		 Toast.makeText(getBaseContext(), "\u8bed\u97f3\u6700\u591a\u53ef\u4ee5\u53d1\u90013\u6bb5\uff01", Toast.LENGTH_SHORT).show();
	    	 }
	    	 break;
		}
	}
	
	
	 /**
	  * Press and hold on the OK button records: down starts, up stops. microphoneState makes the
	  * pair run once, so if the one-minute task has already stopped the recording, the later up
	  * event does nothing. Returning true consumes the touches, so no click fires.
	  */
	 private Dialog createVoiceDialog() {
			AlertDialog voiceAlertDialog = new AlertDialog.Builder(this).create();
			voiceAlertDialog.show();
			
			Window window = voiceAlertDialog.getWindow();
			window.setContentView(R.layout.app_voice_record_dialog);
			ImageButton close = (ImageButton)window.findViewById(R.id.btn_close);
			close.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					voiceAlertDialog.dismiss();
				}
			});
			okButton = (Button)window.findViewById(R.id.okBtn);
			okButton.setOnTouchListener(new OnTouchListener() {
				
				public boolean onTouch(View v, MotionEvent event) {
					switch(event.getAction()){
						case MotionEvent.ACTION_DOWN:{
							if(microphoneState!=MIC_STATE_PRESSED){
								voiceBtnTouchDown();
								microphoneState = MIC_STATE_PRESSED;
								okButton.setBackgroundResource(R.drawable.down_corner_btn_pressed);
								okButton.setTextColor(getResources().getColor(R.color.white));
							}
							break;
						}
						case MotionEvent.ACTION_UP:{
							if(microphoneState!=MIC_STATE_DISABLED){
								voiceBtnTouchUp();
								microphoneState = MIC_STATE_DISABLED;
								okButton.setBackgroundResource(R.drawable.down_corner_btn_normal);
								okButton.setTextColor(getResources().getColor(R.color.green));
							}
							break;
						}
						default:{
							break;
						}	
					}
					return true;
				}
			}); 
			// voiceBtnTouchDown and voiceBtnTouchUp animate this image, so it must be set before
			// the user can press.
			recordImageView = (ImageView)window.findViewById(R.id.icon_ht);
			Display d= this.getWindow().getWindowManager().getDefaultDisplay(); 
			LayoutParams layoutParams = voiceAlertDialog.getWindow().getAttributes();
			layoutParams.width = (int)(d.getWidth()*0.9); 
			voiceAlertDialog.getWindow().setAttributes(layoutParams);
			
			return voiceAlertDialog;
		}	
	 
	 /**
	  * Fires one minute after recording starts and stops it only if the button is still held;
	  * voiceBtnTouchUp cancels it when the user releases first.
	  */
	 private Runnable minRecordTask = new Runnable() {
		
		@Override
		public void run() {
			if(microphoneState == MIC_STATE_PRESSED){ 
				microphoneState = MIC_STATE_DISABLED;
				voiceBtnTouchUp();
				                                 
				Toast.makeText(getApplicationContext(), "\u4e00\u6b21\u6700\u5927\u5f55\u52361\u5206\u949f\u7684\u8bed\u97f3\u6d88\u606f", Toast.LENGTH_SHORT).show();
			}     
		}                                                        
	}; 
	
	
	/**
	 * Schedules the one-minute cap before recording starts and notes the start time so that
	 * voiceBtnTouchUp can compute the clip length.
	 */
	private synchronized void voiceBtnTouchDown(){
		mHandler.postDelayed(minRecordTask, 60*1000); 
		Drawable drawable = recordImageView.getBackground();    
    	if (drawable != null && drawable instanceof AnimationDrawable){
    		AnimationDrawable animationDrawable = (AnimationDrawable)drawable;
    		animationDrawable.start();
    	}                                                 
		starttime = System.currentTimeMillis();
		speech.startAudioRecord();
	}
	
	/**
	 * Stops recording and resets the animation by setting the background again. A clip under 800
	 * ms is deleted and the record dialog stays open; a longer one closes that dialog and opens
	 * the play dialog. For example, 500 ms is discarded and 3000 ms moves on.
	 */
	private synchronized void voiceBtnTouchUp(){
		speech.stopAudioRecord();
		Drawable drawable = recordImageView.getBackground();    
		if (drawable != null && drawable instanceof AnimationDrawable){
	        AnimationDrawable animationDrawable = (AnimationDrawable)drawable;
	        if (animationDrawable.isRunning()){
	        	animationDrawable.stop();
	        }
		}
		recordImageView.setBackgroundResource(R.drawable.ht_animation);
		
		long timespan = System.currentTimeMillis() - starttime;
		speech.setTimespan(timespan);
		mHandler.removeCallbacks(minRecordTask); 
		Log.d("Audiofile name: "+speech.getAudioFileName());
		if(timespan<800){//录音时间过短
			new File(speech.getAudioFileName()).delete();
		}else{
			try {
				// Blocks the calling thread for 200 ms after the recorder stops, before the
				// dialogs are swapped.
				Thread.sleep(200);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
            if (voiceRecordDialog != null && voiceRecordDialog.isShowing()){
            	voiceRecordDialog.dismiss();
            }
            
            showRecordPlayDialog();
                    
		}
	}
	
	/**
	 * Play dialog for the latest recording: play or pause it, record again, or add it to the
	 * homework. The ring starts full at 100.
	 */
	private void showRecordPlayDialog() {
		AlertDialog voicePlayAlertDialog = new AlertDialog.Builder(this).create();
		voicePlayAlertDialog.show();
		
		Window window = voicePlayAlertDialog.getWindow();
		window.setContentView(R.layout.app_voice_record_play_dialog);
		final CircleProgressBar circleProgressBar = (CircleProgressBar) window.findViewById(R.id.id_circle_progress_bar_stroke);
		circleProgressBar.setProgress(100);
		
		ImageButton close = (ImageButton)window.findViewById(R.id.btn_close);
		close.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				voicePlayAlertDialog.dismiss();
			}
		});
		

		final ImageButton btnPlay = (ImageButton)window.findViewById(R.id.btnPlay);
		btnPlay.setOnClickListener(new OnClickListener() {  
			@Override
			public void onClick(View v) {
				if(speech.getAudioTrackRunState() == false){
					audioplayerState = PLAYER_STATE_STOP;
				}
				switch(audioplayerState){
					case PLAYER_STATE_STOP:{
						audioplayerState = PLAYER_STATE_PLAY;
						
						String pcmFile = speech.getAudioFileName();
						if(pcmFile!=null && !pcmFile.equals("") && !pcmFile.equals("null")){
							Log.d(this.getClass().toString(), "read pcm file name:"+pcmFile);
							EyuPreference.I().getInt("streamType", AudioManager.STREAM_MUSIC);
				        	speech.startAudioTrack(pcmFile);
					    	btnPlay.setBackgroundResource(R.drawable.icon_record_pause);
				        	
					        // Counts down over the clip length in 100 ms ticks, with progress =
					        // remaining / total × 100; for example, 1000 ms left of 4000 gives 25.
					        // onFinish refills the ring but leaves audioplayerState alone, so the
					        // next tap resets it from the track's run state.
					        playCountDownTimer = new CountDownTimer(speech.getTimespan(),100){  
								@Override
								public void onTick(long millisUntilFinished) {
									circleProgressBar.setProgress((int) ((millisUntilFinished*1.0 / speech.getTimespan() ) * 100) );
								}
								@Override
								public void onFinish() {
									circleProgressBar.setProgress(100);
			                		btnPlay.setBackgroundResource(R.drawable.icon_record_play);
								}
							}.start();
						}else{
							audioplayerState = PLAYER_STATE_STOP;
							Toast.makeText(getApplicationContext(), "\u6b63\u5728\u52a0\u8f7d\u8bed\u97f3\uff0c\u8bf7\u7a0d\u540e\u91cd\u8bd5...", Toast.LENGTH_SHORT).show();
						}
						break;
					}
					case PLAYER_STATE_PLAY:{
						audioplayerState = PLAYER_STATE_STOP;
						speech.stopAudioTrack();  
				    	btnPlay.setBackgroundResource(R.drawable.icon_record_play);
						break;
					}
					default:{
						break;
					}
				}	
			}
		});
		
		// Stops playback, closes this dialog and clicks the voice button again, so the three-clip
		// limit still applies; the clip just heard is not added.
		Button btnRecord = (Button)window.findViewById(R.id.recordBtn);
		btnRecord.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(speech.getAudioTrackRunState() == false){
					audioplayerState = PLAYER_STATE_STOP;
				}
				
				if(audioplayerState == PLAYER_STATE_PLAY){  
					audioplayerState = PLAYER_STATE_STOP;
					speech.stopAudioTrack();                
				}
				
				if(voicePlayAlertDialog != null && voicePlayAlertDialog.isShowing()){
					voicePlayAlertDialog.dismiss();
				}
				CreateHomeWorkActivity.this.findViewById(R.id.btn_voice).performClick();
			}
			
		});
		
		Button btnPublish = (Button)window.findViewById(R.id.publishBtn);
		btnPublish.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(speech.getAudioTrackRunState() == false){
					audioplayerState = PLAYER_STATE_STOP;
				}
				
				if(audioplayerState == PLAYER_STATE_PLAY){  
					audioplayerState = PLAYER_STATE_STOP;
					speech.stopAudioTrack();                
				}
				
				if(voicePlayAlertDialog != null && voicePlayAlertDialog.isShowing()){
					voicePlayAlertDialog.dismiss();
				}
				
				//发布语音
				WorkMessageItem workMessageItem = new WorkMessageItem();
				// sign true marks the item as voice, which is how setExtraItem and the rest of the
				// code tell it from an image.
				workMessageItem.setSign(true);
				workMessageItem.setSoundFileExt("pcm");
				String file_path = speech.getAudioFileName();
				// Keeps the part between the last '/' and the last '.'; for example "/x/rec12.pcm"
				// gives "rec12".
				workMessageItem.setSoundFileName(file_path.substring(file_path.lastIndexOf("/")+1, file_path.lastIndexOf(".")));
				workMessageItem.setSoundFile(file_path);
				// Stored as a string of milliseconds; setExtraItem parses it back with
				// Long.parseLong.
				workMessageItem.setTimeLength(speech.getTimespan()+"");
				LocalFileControl readioFile = LocalFileControl.getInstance(CreateHomeWorkActivity.this);
			    readioFile.startControl(speech.getAudioFileName());
			    // Reads the whole recording into memory so its bytes travel with the item in the
			    // publish JSON.
			    int size = (int)readioFile.getFileSize(); //默认是字节
				byte[] readio = new byte[size];
				readioFile.read(0, readio, size);
				readioFile.closeControl();	
				workMessageItem.setWorkSoundFile(readio);
				workMessageItems.add(workMessageItem);
				setExtraItem(workMessageItem);
				sounds++;
			}
		});
		
		Display d= this.getWindow().getWindowManager().getDefaultDisplay(); 
		LayoutParams layoutParams = voicePlayAlertDialog.getWindow().getAttributes();
		layoutParams.width = (int)(d.getWidth()*0.9); 
		voicePlayAlertDialog.getWindow().setAttributes(layoutParams);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops a clip that is still playing when the screen is destroyed.
		if(speech.getAudioTrackRunState() == false){
			audioplayerState = PLAYER_STATE_STOP;
		}
		if(audioplayerState == PLAYER_STATE_PLAY){          
			speech.stopAudioTrack();
		}  
	}
	
	
	/**
	 * Starts or stops the frame animation of animImage: a PLAYER_STATE_STOP message stops it and
	 * any other message starts it. animImage's drawable must be an AnimationDrawable.
	 */
	private Handler voiceHandler = new Handler(){
    	
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
	    		case PLAYER_STATE_STOP:{
	    			if(animImage != null){
	                	AnimationDrawable anim = (AnimationDrawable) animImage.getDrawable();
	                	if(anim.isRunning()){
	                		anim.stop();
	                	}
	    			}
	    			            
	                break;
	    		}
	    		default:{
	    			if(animImage != null){
	                	AnimationDrawable anim = (AnimationDrawable) animImage.getDrawable();
	                	anim.start();
	    			}
	    		}
	    	}
		}
    };
    
    /**
     * Receives play and stop events from SpeechManager and forwards them as messages, so
     * voiceHandler's handleMessage changes the animation.
     */
    public AutoPlayListener autoPlayListener = new AutoPlayListener() {
		
		@Override
		public void stop() {
			Message message = voiceHandler.obtainMessage();
			message.what = PLAYER_STATE_STOP;
			voiceHandler.sendMessage(message);
		}
		
		@Override
		public void playing() {
			Message message = voiceHandler.obtainMessage();
			message.what = PLAYER_STATE_PLAY;
			voiceHandler.sendMessage(message);
		}
	};

	/**
	 * Adds a chip for an attachment to extraLayout with a 10-pixel left margin and makes the
	 * layout visible; voice items get a length label and play on tap, image items get a thumbnail
	 * that opens a full preview.
	 */
	private void setExtraItem(final WorkMessageItem workMessageItem){
			LayoutInflater layoutInflater = LayoutInflater.from(this);
			extraLayout.setVisibility(View.VISIBLE);
			if(workMessageItem.isSign()){
				final View item = layoutInflater.inflate(R.layout.app_homework_extra_item,null);
				// The newest voice chip becomes the animation target until another chip is tapped.
				animImage = (ImageView)item.findViewById(R.id.icon_sound);
				ImageView iv_read = (ImageView)item.findViewById(R.id.icon_sound_no_read);
				TextView tv_length = (TextView)item.findViewById(R.id.tv_time_length);
				iv_read.setVisibility(View.GONE);
				tv_length.setText(EduTools.getVoicetimeDesc(Long.parseLong(workMessageItem.getTimeLength())));
				
				item.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
							// Points animImage at this chip's icon so the playback callbacks
							// animate the chip that was tapped.
							animImage = (ImageView)item.findViewById(R.id.icon_sound);
							if(speech.getAudioTrackRunState() == false){
								audioplayerState = PLAYER_STATE_STOP;
							}
							switch(audioplayerState){
								case PLAYER_STATE_STOP:{
									audioplayerState = PLAYER_STATE_PLAY;
									
									String pcmFile = workMessageItem.getSoundFile();
									// Plays from the stored file path, not from the bytes in the
									// item, so the file must still exist.
									if(pcmFile!=null && !pcmFile.equals("") && !pcmFile.equals("null")){
										Log.d(this.getClass().toString(), "read pcm file name:"+pcmFile);
										EyuPreference.I().getInt("streamType", AudioManager.STREAM_MUSIC);
							        	
							        	speech.startAudioTrack(pcmFile);
									}else{
										audioplayerState = PLAYER_STATE_STOP;
										Toast.makeText(getApplicationContext(), "\u6b63\u5728\u52a0\u8f7d\u8bed\u97f3\uff0c\u8bf7\u7a0d\u540e\u91cd\u8bd5...", Toast.LENGTH_SHORT).show();
									}
									
									break;
								}
								case PLAYER_STATE_PLAY:{
									audioplayerState = PLAYER_STATE_STOP;
									speech.stopAudioTrack();  
									break;
								}
								default:{
									break;
								}
							}
					}
				});
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
				params.leftMargin = 10;
				extraLayout.addView(item,params);
			}else{
				// Image items decode their stored PNG bytes for the thumbnail and pass the same
				// bytes to PreImageActivity.
				View item = layoutInflater.inflate(R.layout.app_homework_extra_image_item,null);
				ImageView iv_logo = (ImageView)item.findViewById(R.id.iv_logo);
				iv_logo.setImageBitmap(EduTools.bytes2Bimap(workMessageItem.getWorkHeadLogoFile()));
				item.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
							ImageEntity imageEntity = new ImageEntity();
							imageEntity.setBitmap(workMessageItem.getWorkHeadLogoFile());
							Intent intent = new Intent(CreateHomeWorkActivity.this,PreImageActivity.class);
							intent.putExtra("imageEntity", imageEntity);
							startActivity(intent);
					}
				});
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
				params.leftMargin = 10;
				extraLayout.addView(item,params);
			}
	}
}
