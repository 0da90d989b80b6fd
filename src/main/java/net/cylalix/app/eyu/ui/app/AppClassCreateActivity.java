/*
 * Screen for composing a class notice: a theme and body, image and voice attachments, and
 * recipients picked from classes and their members. On open it restores a per-person draft of
 * text, attachments and recipient ids, or, with no draft, preselects every cached or downloaded
 * class; leaving by the back or title button writes the draft again. Recipient state lives in the
 * shared organizes list, and its choose flags are read by updateOrganize for the summary text, by
 * updateCommonbers for the removable dialog rows, and by getCommonVos for the send list.
 * Attachments are kept in workMessageItems and shown as views in two strip layouts, whose child
 * counts set sounds and imgs. Sending base64-encodes the attachments, builds one recipient row per
 * chosen member, hands both to a notice manager, and clears the draft on the success code.
 */
package net.cylalix.app.eyu.ui.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import net.cylalix.app.eyu.EyuApplication;
import net.cylalix.app.eyu.EyuPreference;
import net.cylalix.app.eyu.R;
import net.cylalix.app.eyu.entity.AppAttach;
import net.cylalix.app.eyu.entity.AppResponse;
import net.cylalix.app.eyu.entity.AppSave;
import net.cylalix.app.eyu.entity.AppSende;
import net.cylalix.app.eyu.entity.AppTemplate;
import net.cylalix.app.eyu.entity.CommonMember;
import net.cylalix.app.eyu.entity.CommonVo;
import net.cylalix.app.eyu.entity.ImagePackage;
import net.cylalix.app.eyu.entity.JyUser;
import net.cylalix.app.eyu.entity.Organize;
import net.cylalix.app.eyu.entity.OrganizeMember;
import net.cylalix.app.eyu.entity.WorkMessageItem;
import net.cylalix.app.eyu.http.AjaxCallBack;
import net.cylalix.app.eyu.http.AjaxParams;
import net.cylalix.app.eyu.http.FinalHttp;
import net.cylalix.app.eyu.manager.AbstractWebLoadManager;
import net.cylalix.app.eyu.manager.AppCreateNoticeManager;
import net.cylalix.app.eyu.manager.PublishClassNoticeManager;
import net.cylalix.app.eyu.speech.AutoPlayListener;
import net.cylalix.app.eyu.speech.Settings;
import net.cylalix.app.eyu.speech.SpeechManager;
import net.cylalix.app.eyu.ui.BaseActivity;
import net.cylalix.app.eyu.ui.UseCameraActivity;
import net.cylalix.app.eyu.ui.UserType;
import net.cylalix.app.eyu.ui.archives.utils.CompressImage;
import net.cylalix.app.eyu.util.PermissionsUtil;
import net.cylalix.app.eyu.utils.CustomLengthFilter;
import net.cylalix.app.eyu.utils.DisplayUtil;
import net.cylalix.app.eyu.utils.EduTools;
import net.cylalix.app.eyu.utils.HttpActions;
import net.cylalix.app.eyu.utils.ImageFile;
import net.cylalix.app.eyu.utils.LocalFileControl;
import net.cylalix.app.eyu.utils.ToastUtil;
import net.cylalix.app.eyu.utils.UmengEvent;
import net.cylalix.app.eyu.widget.CustomEmptyView;

import org.apache.mina.util.Base64;

/**
 * Acts as its own click listener, dispatching by view id, and as the touch listener of the
 * hold-to-record button.
 */
public class AppClassCreateActivity extends BaseActivity implements OnClickListener,OnTouchListener {
	/**
	 * Values for microphoneState: PRESSED while a hold-to-record gesture is recording, DISABLED
	 * otherwise.
	 */
	public static final int MIC_STATE_PRESSED = 1;
	public static final int MIC_STATE_DISABLED = 2;
	
	
	private Context mContext;
	private TextView title;
	private EditText et_theme;
	private EditText et_content;
	private TextView tv_attach;
	private TextView tv_members;
	private TextView tv_record_tips;
	private Button btn_press_record;
	private ImageButton ib_record;
	private View layout_group;
	private LinearLayout extraPicLayout;//多媒体容器
	private LinearLayout extraVoiceLayout;//多媒体容器
	private LinearLayout alllyt;
	private LinearLayout botoomlyt;
	
	private Dialog recordDialog;
	private AlertDialog memberDialog;

	private TextView record_time;
	
	private ImageView iv_record_anim;
	
	private ImageButton leftBtn;
	private Button rightBtn2;
	private CustomEmptyView layout_no_data;
	
	private Uri mImageUri ;  
	private File tempFile = null; 
	/**
	 * Request code for UseCameraActivity; its result carries the photo path in the image_path
	 * extra.
	 */
	private final static int PICK_FROM_CAMERA = 1;
	private final static int PICK_FROM_FILE = 2;
	private final static int CROP_FROM_IMAGE = 3;
	private final static int MAX_BITMAP_SIZE = 240;
	/**
	 * Static, so the pressed/disabled state is shared by every instance of this activity and
	 * outlives any one of them.
	 */
	private static int microphoneState = MIC_STATE_DISABLED;
	
	/**
	 * Template read from the launch intent under the AppTemplate simple class name; when present,
	 * initView copies its title and content into the fields.
	 */
	private AppTemplate appTemplate;
	
	public static final int PLAYER_STATE_PLAY = 1;
	public static final int PLAYER_STATE_STOP = 2;
	/**
	 * PLAYER_STATE_PLAY only while a voice clip is playing back; click handlers also reset it to
	 * STOP whenever the SpeechManager reports its track as not running.
	 */
	private int audioplayerState = PLAYER_STATE_STOP;
	/**
	 * One SpeechManager serves both recording and playback; getAudioFileName names the file of the
	 * most recent recording.
	 */
	private SpeechManager speech = new SpeechManager();
	/**
	 * Runs minRecordTask, the 60 s recording cutoff; upActionEvent removes it when a recording
	 * ends.
	 */
	private Handler mHandler = new Handler();
	/**
	 * Toggled by btn_voice. While false, a click shows the press-to-record button and hides
	 * layout_group; while true, a click does the reverse.
	 */
	private boolean isRecord = false;

	/**
	 * Every attachment in the order it was added; isSign() true marks a voice clip, false an
	 * image. It goes into the draft and is encoded on send.
	 */
	private List<WorkMessageItem> workMessageItems = new ArrayList<WorkMessageItem>();
	//记录选择的接收组织信息
	private ArrayList<Organize> organizes = new ArrayList<Organize>();
	/**
	 * Chosen members as built by getCommonVos at send time.
	 */
	private List<CommonVo> vos;
	private String type = "0";
	
	/**
	 * Rows for the member dialog: one per wholly chosen class, otherwise one per chosen member;
	 * rebuilt by updateCommonbers.
	 */
	private List<CommonMember> commonbers;
	private MemberDialogAdapter adapter;
	
	/**
	 * Title and body as captured at send time, trimmed and with defaults filled in.
	 */
	private String titleStr;
	private String contentStr;
	
	private int sounds;// 音频数量
	private int imgs;// 图片数量
	private int width;// 屏幕宽度
	private int height;

	/**
	 * AudioRecord that btn_voice opens and stops 200 ms later.
	 */
	AudioRecord record;

	/**
	 * Notice manager for the send in progress, created anew on each valid send.
	 */
	AppCreateNoticeManager manager;

	/**
	 * Wall-clock milliseconds at which the current recording began; the elapsed label and the
	 * stored timespan are measured from it.
	 */
	private long starttime;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Steps run in order: initView reads appTemplate, so the template is fetched before it,
		// and resave fills views, so it runs after initView.
		super.onCreate(savedInstanceState);
		EventBus.getDefault().register(this);
		setContentView(R.layout.app_class_create);
		mContext = this;
		WindowManager manager = getWindowManager();
		 // Screen width in pixels; setExtraItem divides it to size image thumbnails.
		 width  = manager.getDefaultDisplay().getWidth(); 
	     height = manager.getDefaultDisplay().getHeight();
	     appTemplate = (AppTemplate) getIntent().getSerializableExtra(AppTemplate.class.getSimpleName());
		initTitle();
		initView();
		
		// Logs an analytics event of type "create" each time the screen opens.
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("type", "create");
		UmengEvent.addEvent(AppClassCreateActivity.this, "action_class", map);
		// Playback start and stop events from SpeechManager drive the play animation through
		// voiceHandler.
		speech.setPlayListener(autoPlayListener);
		//加载使用者上次保存的内容
		resave();
	}
	
	
	@Override
	protected void onDestroy() {
		// Unregisters from the EventBus, matching the register call in onCreate.
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}
	
	/**
	 * Sets up the title bar: back saves the draft, the right button opens the notice history.
	 * Visitor, educator and PVISITOR user types get the no-permission view instead, and the
	 * history button is hidden.
	 */
	private void initTitle() {
		title = (TextView) this.findViewById(R.id.title);
		title.setText(R.string.app_send_class_notice);
		leftBtn = (ImageButton) this.findViewById(R.id.leftBtn);
		leftBtn.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						finishActivity();
					}
				});
		leftBtn.setVisibility(View.VISIBLE);
		rightBtn2 = (Button) this.findViewById(R.id.rightBtn2);
		rightBtn2.setText(R.string.app_history);
		rightBtn2.setVisibility(View.VISIBLE);
		rightBtn2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(AppClassCreateActivity.this, AppClassListActivity.class));
			}
		});
		layout_no_data = (CustomEmptyView)findViewById(R.id.layout_no_data);
		if(UserType.VISITOR.toString().equals(EyuPreference.I().getUserType()) || UserType.EDUCATOR.toString().equals(EyuPreference.I().getUserType())) {
			title.setText("班级通知");
			layout_no_data.setText(R.string.nopermission_parent);
			layout_no_data.setVisibility(View.VISIBLE);
			rightBtn2.setVisibility(View.GONE);
			layout_no_data.setImage(R.drawable.no_permission_class);
		} else if(UserType.PVISITOR.toString().equals(EyuPreference.I().getUserType())) {
			title.setText("班级通知");
			layout_no_data.setVisibility(View.VISIBLE);
			layout_no_data.setText(R.string.nopermission_parent);
			rightBtn2.setVisibility(View.GONE);
			layout_no_data.setImage(R.string.nopermission_parent);
		}
	}
	
	/**
	 * Restores the draft stored under personId + "_class". Attachments come back whole. Recipients
	 * come back only as person ids, which loadOrganize re-marks on a fresh class list. With no
	 * draft, loadClass preselects every class instead. A draft that saved no recipients leaves
	 * organizes empty.
	 */
	private void resave() {
		Serializable serializable = EyuApplication.I.readObject(EyuPreference.I().getPersonId() + "_class");
		if(serializable != null) {
			AppSave appSave = (AppSave)serializable;			
			et_content.setText(appSave.getContent());
			et_theme.setText(appSave.getTheme());
			
			List<WorkMessageItem> workMessageItems = appSave.getWorkitems();
			if(workMessageItems != null && workMessageItems.size()  != 0) {
				// Replaces the list outright; each item is then re-inflated through setExtraItem,
				// which also recounts sounds and imgs.
				this.workMessageItems = workMessageItems;
				for(int i = 0; i < workMessageItems.size(); i++) {
					setExtraItem(workMessageItems.get(i));
				}
			}
			
			final List<CommonVo> vos = appSave.getVos();
			if (vos != null && vos.size() != 0) {
				// Ids are joined with a comma after each one. For example, ids A1 and B2 give
				// "A1,B2,", and updateSave prefixes a comma so each id is matched between
				// delimiters.
				StringBuffer sb = new StringBuffer();
				for (int i = 0; i < vos.size(); i++) {
					CommonVo commonVo = vos.get(i);
					sb.append(commonVo.getPersonid());
					sb.append(",");
				}
				loadOrganize(sb.toString());
			}
		} else {
			loadClass();
		}
	}
	
	/**
	 * Gets the class list, from the "eyu.organize" cache or else from the server, then filters it
	 * and re-marks the saved recipients. The cache read passes one day in milliseconds
	 * (24*3600*1000 = 86,400,000) along with the key.
	 */
	private void loadOrganize(final String selected) {
		Serializable serializable = EyuApplication.I.readObject("eyu.organize", 24*3600*1000L);
		if(serializable != null) {
			organizes = (ArrayList<Organize>)serializable;
			organizes = filterOrganizes(organizes);
			updateSave(selected);
		} else {
			// Network fallback. Login uses account and password when a password is stored,
			// otherwise the third-party login type and uid.
			FinalHttp http = new FinalHttp();
			http.configTimeout(60 * 1000);
			AjaxParams params = new AjaxParams();
			String pwd = EyuPreference.I().getPwd();
			if (!TextUtils.isEmpty(pwd)) {
				params.put("username", EyuPreference.I().getAccount());
				params.put("password", EyuPreference.I().getPwd());
			}else {
				String opertype = EyuPreference.I().getString("third_login_type", "");
				String thirdaccount = EyuPreference.I().getString("third_login_uid", "");
				params.put("opertype", opertype);
				params.put("thirdaccount", thirdaccount);
			}
			// The platform code is stored per account under account + "_loginPlatformCode".
			params.put("loginPlatformCode", EyuPreference.I().getString(EyuPreference.I().getAccount()+"_loginPlatformCode", ""));
			params.put("version",String.valueOf(EduTools.getVersionCode(this)));
			Log.d("T9"," version = " + String.valueOf(EduTools.getVersionCode(this)));
			 http.post(HttpActions.GETORGANIZE,
		                params, new AjaxCallBack<String>() {

		                    @Override
		                    public void onStart() {
		                    	showDialog();
		                    }

		                    @Override
		                    public void onSuccess(String t) {
		                    	// The dialog is dismissed on both success and failure. An empty
		                    	// body or a failure leaves organizes as it was, so saved
		                    	// recipients stay unmarked.
		                    	dismissdialog();
		                    	if(!TextUtils.isEmpty(t)){	
		                    		organizes = Organize.parseJSON(t);
		                    		organizes = filterOrganizes(organizes);
		                    		updateSave(selected);
		                    	}
			                    	
		                    }

		                    @Override
		                    public void onFailure(Throwable t, int errorNo,
		                            String strMsg) {
		                    	dismissdialog();
		                    }
		                });
		}
	}

	//过滤用户类型为1的成员
	private ArrayList<Organize> filterOrganizes(ArrayList<Organize> organizes) {
		// Drops classes without an organize id and removes members whose usertype is "1". Member
		// lists and counts are rewritten on the passed objects themselves. For example, a class of
		// 30 with 2 such members is left with 28, and its number becomes "28".
		ArrayList<Organize> newList = new ArrayList<Organize>();
		for (int i = 0; i < organizes.size(); i++) {
			Organize organize = organizes.get(i); 
			if(TextUtils.isEmpty(organize.getOrganizeId())){
				continue;
			}
			List<OrganizeMember> organizeMembers = organize.getList();
			List<OrganizeMember> organizeNewMembers = new ArrayList<OrganizeMember>();
			for (int j = 0; j < organizeMembers.size(); j++) {
				OrganizeMember organizeMember = organizeMembers.get(j);
				if (!"1".equals(organizeMember.getUsertype())) {
					organizeNewMembers.add(organizeMember);
				}
			}
			organize.setList(organizeNewMembers);
			organize.setOrganizeNumber("" + organizeNewMembers.size());//保存班级人数 
			newList.add(organize);
		}
		
		return newList;
	}
	
	/**
	 * Marks members as chosen when their person id occurs in the comma-joined id string that
	 * resave built. Each id is matched whole between its commas, so an id that is only part of
	 * another saved id is not chosen. A class is flagged as wholly chosen only when every remaining member
	 * matched and it has at least one member. An empty class never becomes chosen.
	 */
	private void updateSave(String selected) {
		for(int i = 0; i < organizes.size(); i++) {
			Organize organize = organizes.get(i);
			List<OrganizeMember> organizeMembers = organize.getList();
			int count = 0;
			for (int j = 0; j < organizeMembers.size(); j++) {
				OrganizeMember organizeMember = organizeMembers.get(j);
				if(("," + selected).contains("," + organizeMember.getPersonid() + ",")){
					organizeMember.setChoose(true);
					count ++;
				}
			}
			//全部被选中的话
			if(count == organize.getList().size() && count > 0) {
				organize.setChoose(true);
			}
			// Records the matched count even when only part of the class matched.
			organize.setOrganChooseNum(count);
		}
		// Both views must be refreshed after the flags change, or the summary and the dialog show
		// the old selection.
		updateOrganize();
		updateCommonbers();
	}
	
	/**
	 * Binds the form views, stops any running mic animation so the icon starts idle, and sets up
	 * the keyboard watcher, length filters and template prefill.
	 */
	private void initView() {
		et_theme = (EditText) findViewById(R.id.et_theme);
		tv_attach = (TextView) findViewById(R.id.tv_attach);
		tv_members = (TextView) findViewById(R.id.tv_members);
		et_content = (EditText) findViewById(R.id.et_content);
		ib_record = (ImageButton)findViewById(R.id.btn_voice);
		btn_press_record = (Button)findViewById(R.id.btn_pressed_record);
		layout_group = findViewById(R.id.layout_group);
		extraVoiceLayout = (LinearLayout) findViewById(R.id.layout_voice_extra);
		extraPicLayout = (LinearLayout) findViewById(R.id.layout_pic_extra);
		record_time = (TextView)findViewById(R.id.record_time);
		botoomlyt=(LinearLayout)findViewById(R.id.bottom_lyt);
		alllyt=(LinearLayout)findViewById(R.id.all_lyt);
		Drawable drawable = ib_record.getDrawable();
		if (drawable != null && drawable instanceof AnimationDrawable) {
			AnimationDrawable animationDrawable = (AnimationDrawable) drawable;
			if (animationDrawable.isRunning()) {
				animationDrawable.stop();
			}
		}
		
		alllyt.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {
				// Treats a gap of over 100 px between root and layout height as the soft keyboard
				// being open, and hides the bottom bar while it is. For example, a root of 1920
				// and a layout of 1100 give 820, so the bar is hidden.
				int heightDiff = alllyt.getRootView().getHeight()-alllyt.getHeight();
				if (heightDiff > 100) {
				//说明键盘是弹出状态
				botoomlyt.setVisibility(View.GONE);
					} else {
				//说明是隐藏状态
				botoomlyt.setVisibility(View.VISIBLE);
					}
			}
		});
		
		// Theme input is capped by a CustomLengthFilter of 20; publishNewClass also rejects titles
		// whose EduTools.getCharacterNum exceeds 20.
		CustomLengthFilter theme_filter = new CustomLengthFilter(20);
		et_theme.setFilters(new InputFilter[]{theme_filter});
		theme_filter.setOnFullListener(new CustomLengthFilter.onFullListener() {
			
			@Override
			public void isFull() {
				ToastUtil.showToast(getBaseContext(), "长度超过10个字");
			}
			
			@Override
			public void keep(int keep){
				
			}
		});
		
		// Body input is capped by a CustomLengthFilter of 600, with no message when it fills.
		CustomLengthFilter content_filter = new CustomLengthFilter(600);
		et_content.setFilters(new InputFilter[]{content_filter});
		content_filter.setOnFullListener(new CustomLengthFilter.onFullListener() {
			
			@Override
			public void isFull() {
			}
			
			@Override
			public void keep(int keep){
				
			}
		});
		
		// setText on an EditText passes through its InputFilters, so template text is capped by
		// the filters set just above.
		if(null != appTemplate) {
			et_theme.setText(appTemplate.getTitle());
			et_content.setText(appTemplate.getContent());
		}
		
		// Only these two views are wired here; the other ids handled in onClick get this listener
		// elsewhere.
		tv_members.setOnClickListener(this);
		btn_press_record.setOnTouchListener(this);
	}
	
	@Override
	public void onBackPressed() {
		finishActivity();
	}
	
	private void finishActivity() {
		save();
		this.finish();
	}
	
	/**
	 * Keeps a draft only when the body is non-empty or there are attachments; otherwise the stored
	 * draft is deleted. For example, a typed theme with an empty body and no attachments is not
	 * saved.
	 */
	private void save() {
		String title = et_theme.getText().toString();
		String content = et_content.getText().toString();
		if(TextUtils.isEmpty(content) && workMessageItems.size() == 0){
			removeCache();
		}
		else{
			AppSave appSave = new AppSave();
			appSave.setContent(content);
			appSave.setTheme(title);
			if(null != organizes) {
				// Recipients are stored as CommonVo entries; resave later reads only their person
				// ids.
				appSave.setVos(getCommonVos(organizes));
			}
			appSave.setWorkitems(workMessageItems);
			EyuApplication.I.saveObject(appSave, EyuPreference.I().getPersonId() + "_class");
			ToastUtil.showToast(getBaseContext(), "已保存草稿");
		}

		Log.i("test", "save..." + workMessageItems.size());
	}
	
	
	@Override
	public void onClick(View vi) {
		switch(vi.getId()) {
		case R.id.tv_members://选择接受组织
			// With recipients already shown, the click opens the removal dialog; with none, it
			// opens the chooser.
			String members = tv_members.getText().toString();
			if(!TextUtils.isEmpty(members)) {
				showMembersDialog();
			} else {
				chooseMembers();
			}
			break;
		
		case R.id.btn_add://选择接受组织
			chooseMembers();
			break;
		case R.id.btn_voice:
			// Opens the microphone at 8000 Hz, mono, 16-bit PCM and starts it; the Runnable below
			// stops it 200 ms later. An exception while opening is only printed.
			try {  
		        //创建一个AudioRecord对象  
		        record = new AudioRecord(MediaRecorder.AudioSource.MIC, 8000,  
		                AudioFormat.CHANNEL_IN_MONO,  
		                AudioFormat.ENCODING_PCM_16BIT,  
		                Settings.RECORD_BUFFER_SIZE);  
		        //开始录音  
		        record.startRecording();   
		    } catch (Exception e) {  
		        e.printStackTrace();  
		    }
			
			new Handler().postDelayed(new Runnable() {
				
				@Override
				public void run() {
					try {
						record.stop();
					} catch (IllegalStateException e) {
						e.printStackTrace();
					}
				}
			}, 200);
			
			// Switches between the press-to-record button with its timer and the normal layout
			// group, then flips isRecord.
			if(isRecord) {
				btn_press_record.setVisibility(View.GONE);
				record_time.setVisibility(View.GONE);
				layout_group.setVisibility(View.VISIBLE);
			} else {
				btn_press_record.setVisibility(View.VISIBLE);
				record_time.setText("");
				record_time.setVisibility(View.VISIBLE);
				layout_group.setVisibility(View.GONE);
			}
			isRecord = !isRecord;
			break;
		case R.id.btn_send://发送
			publishNewClass();
			break;
		case R.id.btn_camera: { 
			// At most four images: the camera and gallery buttons refuse at imgs of 4, and the
			// gallery also gets the remaining count as its limit.
			if (imgs < 4) {
				openImageCaptureMenu();
			} else {
				Toast.makeText(getBaseContext(), "图片最多可以发送4张！", Toast.LENGTH_SHORT).show();
			}
		}
			break;
		case R.id.btn_picture: { 
			if (imgs < 4) {
				openCustomGallery();
			} else {
				Toast.makeText(getBaseContext(), "图片最多可以发送4张！", Toast.LENGTH_SHORT).show();
			}
		}
			break;
			
		case R.id.btn_platement:
			// Opens the template list with type "1"; the choice returns under request code 110.
			Intent intent = new Intent(AppClassCreateActivity.this,AppTemplateListActivity.class);
			intent.putExtra("type", "1");
			startActivityForResult(intent, 110);
			break;
		}
		
	}
	
	
	//默认选中班级 
	private void loadClass() {
		// Preselects every class. It uses the cached class list if non-empty; otherwise it needs a
		// cached user and downloads the list. Each class goes through setClass.
		ArrayList<Organize> cachelist = (ArrayList<Organize>)EyuApplication.I.readObject("eyu.organize");
		if (cachelist != null && cachelist.size() != 0) {
			for (int i = 0; i < cachelist.size(); i++) {
				setClass(cachelist.get(i));
			}
		} else {
		
		
		JyUser user = (JyUser) EyuApplication.I.readObject("eyu.user");
		if (null == user) {
			return;
		}
		// Reads the same cache key a second time; the download runs only when that read is also
		// empty.
		List<Organize> cacheOrganizes = (List<Organize>) EyuApplication.I.readObject("eyu.organize");
		if(cacheOrganizes == null || cacheOrganizes.size() == 0) {
			FinalHttp http = new FinalHttp();
			http.configTimeout(60 * 1000);
			AjaxParams params = new AjaxParams();
			String pwd = EyuPreference.I().getPwd();
			if (!TextUtils.isEmpty(pwd)) {
				params.put("username", EyuPreference.I().getAccount());
				params.put("password", EyuPreference.I().getPwd());
			}else {
				String opertype = EyuPreference.I().getString("third_login_type", "");
				String thirdaccount = EyuPreference.I().getString("third_login_uid", "");
				params.put("opertype", opertype);
				params.put("thirdaccount", thirdaccount);
			}
			params.put("loginPlatformCode", EyuPreference.I().getString(EyuPreference.I().getAccount()+"_loginPlatformCode", ""));
			 http.post(HttpActions.GETORGANIZE,
		                params, new AjaxCallBack<String>() {

		                    @Override
		                    public void onStart() {
		                    }

		                    @Override
		                    public void onSuccess(String t) {
		                    	Log.d("T9", " t = "+ t);
		                    	if(!TextUtils.isEmpty(t)){
		                    		// Downloaded classes go straight to setClass without the
		                    		// organize-id filter that filterOrganizes applies.
		                    		List<Organize> mCacheList = Organize.parseJSON(t);
		                    		if (mCacheList != null && mCacheList.size() != 0) {
		                    			for (int i = 0; i < mCacheList.size(); i++) {
		                    				setClass(mCacheList.get(i));
		                    			}
		                    		}
		                    	}
		                    }

		                    @Override
		                    public void onFailure(Throwable t, int errorNo,
		                            String strMsg) {
		                    }
		                });
		}
		}
	}
	
	//选中一个班级
	private void setClass(Organize organize) {
		// Marks the class and all its remaining members as chosen, dropping members whose usertype
		// is "1". It appends the class to organizes without looking for an existing entry with the
		// same id, and refreshes both views on each call.
		organize.setChoose(true);
		List<OrganizeMember> organizeMembers = new ArrayList<OrganizeMember>();
		for (int i = 0; i < organize.getList().size(); i++) {
			OrganizeMember organizeMember = organize.getList().get(i);
			if(!"1".equals(organizeMember.getUsertype())){
				organizeMember.setChoose(true);
				organizeMembers.add(organizeMember);
			}
		}
		organize.setList(organizeMembers);
		organize.setOrganChooseNum(organize.getList().size());
		organizes.add(organize);
		updateOrganize();
		updateCommonbers();
	}
	
	private void send() {
		String memember = tv_members.getText().toString();
		if(TextUtils.isEmpty(memember)) {
			Toast.makeText(this, R.string.app_choose_object, Toast.LENGTH_SHORT).show();
		} else {
			titleStr = et_theme.getText().toString();
			contentStr = et_content.getText().toString();
			if(TextUtils.isEmpty(titleStr)) {
				titleStr = "班级通知";
			} else {
				if(EduTools.getCharacterNum(titleStr) > 20) {
					Toast.makeText(this, "标题超过长度限制！", Toast.LENGTH_SHORT).show();
					return ;
				}
			}
			
			if(TextUtils.isEmpty(contentStr) && workMessageItems.size() == 0) {
				Toast.makeText(this, "请填写通知内容或者上传图片、语音！", Toast.LENGTH_SHORT).show();
			} else {
				if(TextUtils.isEmpty(contentStr)) {
					if(sounds != 0 && imgs != 0) {
						contentStr = "【语音 图片】";
					} else if(sounds != 0) {
						contentStr = "【语音】";
					} else {
						if(imgs != 0)
							contentStr = "【图片】";
					}
				}
				vos = getCommonVos(organizes);
				if(vos.size() == 0) {
					Toast.makeText(this, R.string.app_choose_class, Toast.LENGTH_SHORT).show();
				} else {
					TeachNoticeHandler teachNoticeHandler = new TeachNoticeHandler();
					showDialog("正在发送...");
					new Thread() {
						public void run() {
							super.run();
							String json = new Gson().toJson(workMessageItems);
							Message msg = new Message();
							msg.what = 1;
							msg.obj = json;
							teachNoticeHandler.sendMessage(msg);
						};
					}.start();
				}
			}
		}
	}
	
	private void publishClass(String workString) {
		PublishClassNoticeManager manager = new PublishClassNoticeManager();
		manager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<String>() {
			
			@Override
			public void OnStart() {
				
			}
			
			@Override
			public void OnError(String error) {
				if (!TextUtils.isEmpty(error)) {
					dismissdialog();
					Toast.makeText(getBaseContext(), error, Toast.LENGTH_SHORT).show();
				}
				
			}
			
			@Override
			public void OnEnd(String result) {
				dismissdialog();
				if(!TextUtils.isEmpty(result) && "1".equals(result)) {
					removeCache();
					Toast.makeText(getBaseContext(), R.string.app_create_notice_success, Toast.LENGTH_SHORT).show();
					Intent intent = new Intent(AppClassCreateActivity.this, AppClassListActivity.class);
					startActivity(intent);
					setResult(RESULT_OK);
					finish();
				} else {
					Toast.makeText(getBaseContext(), R.string.app_create_notice_failed, Toast.LENGTH_SHORT).show();
				}
			}
		});
		manager.publish(titleStr, contentStr, type, vos, new Gson().toJson(getChooseOrganize(organizes)), workString);
	}
	
	private void removeCache() {
		// Deletes the draft key; called when saving an empty draft and after a successful send.
		EyuApplication.I.delCache(EyuPreference.I().getPersonId() + "_class");
	}
	
	//提取选择的组织信息树形结构数据
	private List<Organize> getChooseOrganize(ArrayList<Organize> organizes) {
		List<Organize> organizes_List = new ArrayList<Organize>();
		//提取选择组织信息数据
		for (int i = 0; i < organizes.size(); i++) {
			Organize organize = organizes.get(i); 
			if(TextUtils.isEmpty(organize.getOrganizeId())){
				continue;
			}
			if(organize.isChoose()) {
				organizes_List.add(organize);
			} else {
				List<OrganizeMember> organizeMembers_List = new ArrayList<OrganizeMember>();
				List<OrganizeMember> organizeMembers = organize.getList();
				for (int j = 0; j < organizeMembers.size(); j++) {
					OrganizeMember organizeMember = organizeMembers.get(j);
					if(organizeMember.isChoose()) {
						organizeMembers_List.add(organizeMember);
					}
				}
				organize.setList(organizeMembers_List);
				organizes_List.add(organize);
			}
		}
		return organizes_List;
	}

	/**
	 * Runs the send checks in order: recipients shown, title length, body or attachments present,
	 * and at least one chosen member. Only then does it build and post the request.
	 */
	private void publishNewClass(){
		String memember = tv_members.getText().toString();
		if(TextUtils.isEmpty(memember)) {
			Toast.makeText(this, R.string.app_choose_object, Toast.LENGTH_SHORT).show();
		} else {
			titleStr = et_theme.getText().toString();
			// Trimming makes a whitespace-only title count as empty, so it takes the default.
			titleStr = titleStr.trim();
			contentStr = et_content.getText().toString();
			contentStr=contentStr.trim();
			if(TextUtils.isEmpty(titleStr)) {
				titleStr = "班级通知";
			} else {
				if(EduTools.getCharacterNum(titleStr) > 20) {
					Toast.makeText(this, "标题超过长度限制！", Toast.LENGTH_SHORT).show();
					return ;
				}
			}
			
			if(TextUtils.isEmpty(contentStr) && workMessageItems.size() == 0) {
				Toast.makeText(this, "请填写通知内容或者上传图片、语音！", Toast.LENGTH_SHORT).show();
			} else {
				// An empty body gets a tag naming the attachment kinds. For example, sounds 1 and
				// imgs 2 give the voice-and-image tag, and sounds 1 with imgs 0 gives the voice
				// tag.
				if(TextUtils.isEmpty(contentStr)) {
					if(sounds != 0 && imgs != 0) {
						contentStr = "【语音 图片】";
					} else if(sounds != 0) {
						contentStr = "【语音】";
					} else {
						if(imgs != 0)
							contentStr = "【图片】";
					}
				}
				vos = getCommonVos(organizes);
				// Can be empty even with a non-empty summary. For example, a class preselected
				// whole with no remaining members shows its name but adds no member.
				if(vos.size() == 0) {
					Toast.makeText(this, R.string.app_choose_class, Toast.LENGTH_SHORT).show();
				} else {
					manager = new AppCreateNoticeManager();
					manager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<AppResponse>() {
						@Override
						public void OnStart() {
							showDialog();
						}
						
						@Override
						public void OnError(String error) {
							if (!TextUtils.isEmpty(error)) {
								dismissdialog();
								Toast.makeText(getBaseContext(), error, Toast.LENGTH_SHORT).show();
							}
						}
						
						@Override
						public void OnEnd(AppResponse result) {
							dismissdialog();
							// Success requires the code "000000". It then clears the draft, opens
							// the history list, returns RESULT_OK, deletes the compressed image
							// copies in temppaths and finishes.
							if(result != null && "000000".equals(result.getCode())) {
								removeCache();
								Toast.makeText(getBaseContext(), R.string.app_create_notice_success, Toast.LENGTH_SHORT).show();
								Intent intent = new Intent(AppClassCreateActivity.this, AppClassListActivity.class);
								startActivity(intent);
								setResult(RESULT_OK);
								CompressImage.delfile(temppaths);
								finish();
							} else {
								Toast.makeText(getBaseContext(), "发布失败！", Toast.LENGTH_SHORT).show();
							}
						}
					});
					// Voice items send their PCM bytes base64-encoded with their length in
					// milliseconds. Image items send their file bytes with an empty length.
					List<AppAttach> appAttachs = new ArrayList<AppAttach>();
					for (WorkMessageItem workMessageItem : workMessageItems) {
						AppAttach appAttach = new AppAttach();
						if(workMessageItem.isSign()) {
							appAttach.setContent(new String(new Base64().encode(workMessageItem.getWorkSoundFile())));
							appAttach.setLength(workMessageItem.getTimeLength());
							appAttach.setName(workMessageItem.getSoundFileName());
							appAttach.setType(workMessageItem.getSoundFileExt());
						} else {
							appAttach.setContent(new String(new Base64().encode(workMessageItem.getWorkHeadLogoFile())));
							appAttach.setLength("");
							appAttach.setName(workMessageItem.getHeadLogoName());
							appAttach.setType(workMessageItem.getHeadLogoExt());
						}
						appAttachs.add(appAttach);
					}
					// One row per chosen member, carrying that member's class. A person chosen in
					// two classes is sent twice, once with each class id. The row count is passed
					// as a string.
					List<AppSende> appSendes = new ArrayList<AppSende>();
					for (CommonVo vo : vos) {
						AppSende appSende = new AppSende();
						appSende.setClassId(vo.getClassid());
						appSende.setClassName(vo.getClassname());
						appSende.setSendeeId(vo.getPersonid());
						appSende.setSendeeName(vo.getAccountName());
						appSende.setSendeeType(vo.getUserType());
						appSendes.add(appSende);
					}
					manager.publishClassNotice(titleStr, contentStr, ""+appSendes.size(), appAttachs, appSendes);
				}
			}
		}
	}
	
	private List<CommonVo> getCommonVos(ArrayList<Organize> organizes) {
		// Flattens every chosen member of every class into a CommonVo tagged with the class id and
		// name. Only member flags are read, not the class flag. An empty organizes gives an empty
		// list.
		List<CommonVo> commonVos = new ArrayList<CommonVo>();
		for(int i = 0; i < organizes.size(); i++) {
			Organize organize = organizes.get(i);
			List<OrganizeMember> organizeMembers =  organize.getList();
			for (int j = 0; j < organizeMembers.size(); j++) {
				OrganizeMember oMember = organizeMembers.get(j);
				if(oMember.isChoose()) {
					CommonVo commonVo = new CommonVo();
					commonVo.setAccount(oMember.getAccount());
					commonVo.setAccountName(oMember.getName());
					commonVo.setPersonid(oMember.getPersonid());
					commonVo.setUserType(oMember.getUsertype());
					commonVo.setClassid(organize.getOrganizeId());
					commonVo.setClassname(organize.getOrganizeName());
					commonVos.add(commonVo);
				}
			}
		}
		return commonVos;
	}
	
	private void chooseMembers() {
		// Hands the whole organizes list to the chooser; its result under request code 0 replaces
		// the list.
		Intent intent = new Intent(this, AppChooseMembersActivity.class);
		intent.putExtra("organizes", organizes);
		startActivityForResult(intent, 0);
	}
	
	private void showMembersDialog() {
		// Dialog listing commonbers at 90% of the display width. Its adapter holds that same list,
		// so deletions in the dialog change commonbers directly.
		memberDialog = new AlertDialog.Builder(this).create();
		memberDialog.setCanceledOnTouchOutside(true);
		memberDialog.show();
		Window window = memberDialog.getWindow();
		window.setContentView(R.layout.app_members_dialog);
		
		ListView memberListView = (ListView) window.findViewById(R.id.listView1);
		adapter = new MemberDialogAdapter(this, commonbers);
		memberListView.setAdapter(adapter);
		
		Display d = getWindow().getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams layoutParams = memberDialog.getWindow().getAttributes(); 
        layoutParams.width = (int) (d.getWidth() * 0.9); 
        memberDialog.getWindow().setAttributes(layoutParams);  
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN://按下开始录音
			if (microphoneState != MIC_STATE_PRESSED) {
				if (checkAudioPermissions()) {
					if (sounds >= 2) {
						Toast.makeText(getBaseContext(), "语音最多可以发送2段！", Toast.LENGTH_SHORT).show();
						return false;
					}
					starttime = System.currentTimeMillis();
					
					voiceBtnTouchDown();
					microphoneState = MIC_STATE_PRESSED;
					btn_press_record.setBackgroundResource(R.drawable.btn_press_record_pressed);
					btn_press_record.setTextColor(Color.parseColor("#eaeaea"));
					net.cylalix.app.eyu.log.Log.i("aaa", "ACTION_DOWN");
				}else {
					// Request code 100 is the one the permission callbacks below check.
					checkPermissions(100, PermissionsUtil.PEIMISSIONS_RECORD_AUDIO);
					return false;
				}
			}
			break;
		case MotionEvent.ACTION_UP:// 抬起结束录音
			if (microphoneState != MIC_STATE_DISABLED) {
				upActionEvent(false);
				net.cylalix.app.eyu.log.Log.i("aaa", "ACTION_UP");
			}
			break;
		}
		return true;
	}

	protected boolean checkAudioPermissions() {
		// When shouldCheckPermission is false, no check is made and the result is true.
		if (shouldCheckPermission()) {
			for (String permission : PermissionsUtil.PEIMISSIONS_RECORD_AUDIO) {
				int hasPermission = ContextCompat.checkSelfPermission(this,
						permission);
				if (hasPermission != PackageManager.PERMISSION_GRANTED) {
					return false;
				}
			}
		}
		return true;
	}

	@Override
	protected void onRequestPermissionsSuccess(boolean request, int requestCode) {

		net.cylalix.app.eyu.log.Log.d("onRequestPermissionsResult request:" + request);
		// Only request code 100, used by the record button, is handled.
		if (requestCode == 100) {
			if (request) {
				Toast.makeText(this, "录音权限授权成功", Toast.LENGTH_SHORT).show();
			} else {
				if (sounds >= 2) {
					Toast.makeText(getBaseContext(), "语音最多可以发送2段！", Toast.LENGTH_SHORT)
							.show();
				}
				starttime = System.currentTimeMillis();
				voiceBtnTouchDown();
				microphoneState = MIC_STATE_PRESSED;
				btn_press_record.setBackgroundResource(R.drawable.btn_press_record_pressed);
				btn_press_record.setTextColor(Color.parseColor("#eaeaea"));
			}
		}
	}

	@Override
	protected void onRequestPermissionsFailed(int requestCode, int[] grantResults) {

		if (requestCode == 100) {
			// Tells the user recording could not start when the record-audio request fails.
			Toast.makeText(this, "开启录音失败,请检查相关权限是否打开", Toast.LENGTH_SHORT).show();
		}
	}
	//录音时间的最大值
	private Runnable minRecordTask = new Runnable() {
		
		@Override
		public void run() {
			if (microphoneState == MIC_STATE_PRESSED) {
				microphoneState = MIC_STATE_DISABLED;
				upActionEvent(true);
				Toast.makeText(getApplicationContext(), "一次最大录制1分钟的语音消息", Toast.LENGTH_SHORT).show();
	           }
		}
	};
	/**
	 * Ends a recording: stops capture through voiceBtnTouchUp, resets the button look and state,
	 * and cancels the cutoff. It adds the clip when it was long enough or forced, stops the
	 * elapsed-time loop, and resets the mic icon 500 ms later.
	 */
	private void upActionEvent(boolean isrecord) {
		boolean record;
		record = voiceBtnTouchUp();
		microphoneState = MIC_STATE_DISABLED;
		btn_press_record.setBackgroundResource(R.drawable.btn_press_record_normal);//恢复按钮背景
		btn_press_record.setTextColor(Color.parseColor("#8593a3"));//文字颜色
		// Cancels the pending 60 s cutoff whenever a recording ends, kept or not.
		mHandler.removeCallbacks(minRecordTask);
		if (record || isrecord) {
			// 添加语音附件
			publishVoice();
		}
		// Removes the pending RecordTime post, ending the 100 ms label updates.
		rHandler.removeCallbacks(RecordTime);
		record_time.setVisibility(View.INVISIBLE);
		new Handler().postDelayed(new Runnable() {
			
			@Override
			public void run() {
				stopRecord();
			}
		}, 500);
	}

	/**
	 * Builds a voice attachment from SpeechManager's last file. Its name is the file name without
	 * directory or extension; for example "/a/rec/123.pcm" gives "123". Its length is the stored
	 * timespan in milliseconds. The whole file is read into memory, with its size cast to int.
	 */
	private void publishVoice() {
		WorkMessageItem workMessageItem = new WorkMessageItem();
		workMessageItem.setSign(true);
		workMessageItem.setSoundFileExt("pcm");
		String file_path = speech.getAudioFileName();
		workMessageItem.setSoundFileName(file_path.substring(file_path.lastIndexOf("/") + 1, file_path.lastIndexOf(".")));
		workMessageItem.setSoundFile(file_path);
		workMessageItem.setTimeLength(""+speech.getTimespan());
		LocalFileControl soundFile = LocalFileControl.getInstance(this);
		soundFile.startControl(speech.getAudioFileName());
		int size = (int) soundFile.getFileSize();
		byte[] soundData = new byte[size];
		soundFile.read(0, soundData, size);
		soundFile.closeControl();
		workMessageItem.setWorkSoundFile(soundData);
		workMessageItems.add(workMessageItem);
		setExtraItem(workMessageItem);
	}
	
	/**
	 * Playback events are sent as messages to voiceHandler, which was built on the activity's
	 * creating thread, so the animation is changed there.
	 */
	public AutoPlayListener autoPlayListener = new AutoPlayListener() {
		
		@Override
		public void stop() {
			Message message = voiceHandler.obtainMessage();
			message.what = 2;
			voiceHandler.sendMessage(message);
			audioplayerState = PLAYER_STATE_STOP;
		}
		
		@Override
		public void playing() {
			Message message = voiceHandler.obtainMessage();
			message.what = 1;
			voiceHandler.sendMessage(message);
		}
	};
	/**
	 * Message 2 stops the animation on animImage; any other value starts it.
	 */
	private Handler voiceHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			default:
				Log.i("test", "start..........");
				if (animImage != null) {
					AnimationDrawable anim = (AnimationDrawable) animImage.getDrawable();
					anim.start();
				}
				break;
			case 2:
				if (animImage != null) {
					AnimationDrawable anim = (AnimationDrawable) animImage.getDrawable();
					if (anim.isRunning()) {
						anim.stop();
					}
				}
				break;
			}
		}
	};
	/**
	 * The voice item whose playback was last started; clicks and deletes compare against it by
	 * reference.
	 */
	public WorkMessageItem workMessageItemflag = null;
	/**
	 * Points at the icon of the last inflated voice row, and then at the icon of the row last
	 * clicked to play.
	 */
	private ImageView animImage;
	
	/**
	 * Inflates one attachment row, a voice clip or an image, wires its click and delete handlers,
	 * and adds it to its strip. It recomputes sounds or imgs from the strip's child count and
	 * updates the badge.
	 */
	private void setExtraItem(final WorkMessageItem workMessageItem) {
		
		LayoutInflater layoutInflater = LayoutInflater.from(this);
		
		if(workMessageItem.isSign()) {
			extraVoiceLayout.setVisibility(View.VISIBLE);

			final View item = layoutInflater.inflate(R.layout.app_homework_extra_voice_item, null);
			animImage = (ImageView)item.findViewById(R.id.icon_sound);
			AnimationDrawable anim = (AnimationDrawable) animImage.getDrawable();
			if (anim.isRunning()) {
				anim.stop();
			}
			ImageView iv_read = (ImageView)item.findViewById(R.id.icon_sound_no_read);
			TextView tv_length = (TextView)item.findViewById(R.id.tv_time_length);
			ImageButton iv_delete = (ImageButton)item.findViewById(R.id.btn_delete);
			iv_delete.setTag(workMessageItem);
			iv_read.setVisibility(View.GONE);
			// The stored length must parse as a long; a non-numeric value throws
			// NumberFormatException here.
			long time = Long.parseLong(workMessageItem
					.getTimeLength());
			tv_length.setText(EduTools.getVoicetimeDesc(time));
			item.setTag(workMessageItem);
			
			item.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					AnimationDrawable anim = (AnimationDrawable) animImage.getDrawable();
					if (anim.isRunning()) {
						anim.stop();
					}
					if (!speech.getAudioTrackRunState()) {
						audioplayerState = PLAYER_STATE_STOP;
					}
					// Any click while something plays only stops playback, even on a different
					// clip. For example, with clip A playing, tapping B stops A, and a second tap
					// on B starts B.
					if (audioplayerState == PLAYER_STATE_PLAY && workMessageItemflag == (WorkMessageItem)v.getTag()) {
						audioplayerState = PLAYER_STATE_STOP;
						speech.stopAudioTrack();
					} else if(audioplayerState == PLAYER_STATE_PLAY && workMessageItemflag != (WorkMessageItem)v.getTag()){
						audioplayerState = PLAYER_STATE_STOP;
						speech.stopAudioTrack();
					}
					else{
						
							workMessageItemflag = (WorkMessageItem)v.getTag();
							animImage = (ImageView)v.findViewById(R.id.icon_sound);
						
						if (!speech.getAudioTrackRunState()) {
							audioplayerState = PLAYER_STATE_STOP;
						}
						
					if (audioplayerState == PLAYER_STATE_STOP) {
							audioplayerState = PLAYER_STATE_PLAY;
							String pcmFile = workMessageItem.getSoundFile();
							// A clip without a file path is not played; the state goes back to
							// STOP.
							if (pcmFile == null || pcmFile.equals("") || pcmFile.equals("null")) {
								audioplayerState = PLAYER_STATE_STOP;
								Toast.makeText(getApplicationContext(), "正在加载语音，请稍后重试...", Toast.LENGTH_SHORT).show();
								return;
							}
							net.cylalix.app.eyu.log.Log.d(getClass().toString(),"read pcm file name:" + pcmFile);
							EyuPreference.I().getInt("streamType",AudioManager.STREAM_MUSIC);
							speech.startAudioTrack(pcmFile);
						} else {
							audioplayerState = PLAYER_STATE_STOP;
							speech.stopAudioTrack();
						}
					}
				}
			});
			iv_delete.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// A clip that is playing cannot be deleted. Otherwise its PCM file is removed
					// from disk, and the item from both the list and the strip.
					if(workMessageItemflag == (WorkMessageItem)v.getTag() && audioplayerState == PLAYER_STATE_PLAY) {
						Toast.makeText(getApplicationContext(), "该段音频正在播放，不能被删除", Toast.LENGTH_SHORT).show();
					}else {
					if(!speech.getAudioTrackRunState()){
						audioplayerState = PLAYER_STATE_STOP;
					}
					String pcmFile = workMessageItem.getSoundFile();
					new File(pcmFile).delete();
					workMessageItems.remove(workMessageItem);
					extraVoiceLayout.removeView(item);
					// Counts come from the strip's children, so they stay equal to the rows
					// actually shown.
					sounds = extraVoiceLayout.getChildCount();
					if (sounds == 0) {
						extraVoiceLayout.setVisibility(View.GONE);
					}
					updateAttachCount();
				}
				}
			});
			int width_of_one_second = EduTools.APP_ITEM_UNIT;
			// The row width in dp is APP_ITEM_UNIT times (1 + length / 1,000,000). For example, a
			// 30000 ms clip gives a factor of 1.03.
			int width = (int)(width_of_one_second * (1 + time * 1.0 / 1000000));
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(DisplayUtil.dip2px(getBaseContext(), width), LayoutParams.WRAP_CONTENT);
			params.leftMargin = 10;
			extraVoiceLayout.addView(item, params);
			sounds = extraVoiceLayout.getChildCount();
		} else {
			extraPicLayout.setVisibility(View.VISIBLE);
			final View item = layoutInflater.inflate(
					R.layout.app_homework_extra_image_item, null);
			ImageView iv_logo = (ImageView)item.findViewById(R.id.iv_logo);
				int offsetpx= DisplayUtil.dip2px(getBaseContext(), 30);
				Log.i("test", width+"  offsetpx  "+offsetpx);
				// Thumbnail side is floor((screen width − 30 dp in px) / 4), so four fit across.
				// For example, 1080 px wide with a 90 px offset gives floor(990 / 4) = 247 px.
				int imgwidth = (int)Math.floor((width-offsetpx)/4.0);
				Log.i("test", "  imgwidth  "+imgwidth);
				iv_logo.setScaleType(ScaleType.CENTER_CROP);
				iv_logo.setBackgroundColor(Color.parseColor("#e0e0e0"));
				iv_logo.setLayoutParams(new FrameLayout.LayoutParams(imgwidth, imgwidth));
		
			ImageButton iv_delete = (ImageButton)item.findViewById(R.id.btn_delete);
			Bitmap pic = EduTools.bytes2Bimap(workMessageItem.getWorkHeadLogoFile());
			iv_logo.setImageBitmap(pic);
			item.setTag(workMessageItem);
			item.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					ImagePackage imagePackage = new ImagePackage();
					List<String> urls = new ArrayList<String>();
					// Collects image paths in attachment order, then finds the clicked item's
					// position by path equality; it stays 0 if none matches.
					for(int i = 0; i < workMessageItems.size(); i++) {
						WorkMessageItem workMessageItem = workMessageItems.get(i);
						if(!workMessageItem.isSign()){  
							urls.add(workMessageItem.getImageFilePath());
						}
					}
					int index = 0;
					for (int i = 0; i < urls.size(); i++) {
						if (((WorkMessageItem)v.getTag()).getImageFilePath().equals(urls.get(i))) {
							index = i;
							break;
						}
					}
					imagePackage.setUrls(urls);
					Intent intent = new Intent(AppClassCreateActivity.this,PreImageActivity.class);
					Log.i("test", "index   "+ index);
					intent.putExtra("index", index);
					intent.putExtra("imagePackage", imagePackage);
					startActivity(intent);
					
				}
			});
			iv_delete.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The image file is left on disk; temppaths still lists the compressed copy.
					workMessageItems.remove(workMessageItem);
					extraPicLayout.removeView(item);
					imgs = extraPicLayout.getChildCount();
					if (imgs  == 0) {
						extraPicLayout.setVisibility(View.GONE);
					}
					updateAttachCount();
				}
			});
			
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			extraPicLayout.addView(item,params);
			imgs = extraPicLayout.getChildCount();
		}
		
		updateAttachCount();
	}
	
	private void updateAttachCount() {
       // The badge shows voice plus image count. INVISIBLE keeps the badge's space in the layout
       // when the count is zero.
       int attach_count = sounds + imgs;
       if(attach_count > 0) {
    	   tv_attach.setVisibility(View.VISIBLE);
    	   tv_attach.setText(""+attach_count);
       } else {
    	   tv_attach.setVisibility(View.INVISIBLE);
           tv_attach.setText("");
       }
	}
	
	private void showRecordDialog() {
		recordDialog = new AlertDialog.Builder(this).create();
		recordDialog.show();
		
		Window window = recordDialog.getWindow();
		window.setContentView(R.layout.app_record_dialog);
		WindowManager.LayoutParams layoutParams = recordDialog.getWindow().getAttributes();
		layoutParams.gravity = Gravity.CENTER;
		layoutParams.dimAmount=0.0f;
		recordDialog.getWindow().setAttributes(layoutParams);  
		
		iv_record_anim = (ImageView) window.findViewById(R.id.iv_record_anim);
		tv_record_tips = (TextView) window.findViewById(R.id.tv_record_tips);
	}
	
	private void dismissRecordDialog() {
		if(recordDialog != null && recordDialog.isShowing()) {
			recordDialog.dismiss();
		}
	}
	
	private void startRecord() {
		AnimationDrawable anim = (AnimationDrawable) ib_record.getDrawable();
		if(anim.isRunning()){
			anim.start();
		}
	}
	
	private void stopRecord() {
		Log.i("test", "stoprecord...");
		AnimationDrawable anim = (AnimationDrawable) ib_record.getDrawable();
		if(anim.isRunning()){
			anim.stop();
			anim.selectDrawable(0);
		}else{
			anim.selectDrawable(0);
			
		}
	}
	
	private synchronized void voiceBtnTouchDown(){
		
			Drawable drawable = ib_record.getDrawable();
			if (drawable != null && drawable instanceof AnimationDrawable) {
			AnimationDrawable animationDrawable = (AnimationDrawable) drawable;
			animationDrawable.start();
			}
			starttime = System.currentTimeMillis();
		 mHandler.postDelayed(minRecordTask, 60*1000); 
		// The new thread runs RecordTime once; that run re-posts it on rHandler, so later ticks
		// run on rHandler's thread every 100 ms.
		new Thread(RecordTime).start(); 
		record_time.setVisibility(View.VISIBLE);
		
		speech.startAudioRecord();
	}
	
	private Runnable RecordTime = new Runnable() {

		@Override
		public void run() {
			rHandler.sendEmptyMessage(0);
			rHandler.postDelayed(RecordTime, 100);
		}
	};

	Handler rHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Shows whole seconds since starttime, truncated by integer division; for example,
			// 2700 ms shows 2".
			long t = (System.currentTimeMillis() - starttime) / 1000;
			record_time.setText(t + "\"");
		}
	};
	
	private synchronized boolean voiceBtnTouchUp() {
		// Stops capture and the mic animation, and stores the elapsed milliseconds on
		// SpeechManager. Clips under 800 ms are rejected and their file deleted; for example, 650
		// ms returns false. Longer clips sleep 200 ms on the calling thread before returning true.
		boolean ret = false;
		speech.stopAudioRecord();
		Drawable drawable = ib_record.getDrawable();
		if (drawable != null && drawable instanceof AnimationDrawable) {
			AnimationDrawable animationDrawable = (AnimationDrawable) drawable;
			if (animationDrawable.isRunning()) {
				animationDrawable.stop();
			}
		}

		long timespan = System.currentTimeMillis() - starttime;
		speech.setTimespan(timespan);
		net.cylalix.app.eyu.log.Log.i("aaa", speech.getAudioFileName());
		net.cylalix.app.eyu.log.Log.d("Audiofile name: " + speech.getAudioFileName());

		if (timespan < 800) {
			Toast.makeText(getBaseContext(), "时间太短！", Toast.LENGTH_SHORT).show();
			new File(speech.getAudioFileName()).delete();
		} else {
			ret = true;
			// 等待200毫秒再返回
			try {
				Thread.sleep(200);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		return ret;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
        try {
			dismissdialog();
		} catch (Exception e) {
		}
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 0:
				if(data != null) {
					//获取选择组织
					Serializable serializable_organize = data.getSerializableExtra("organizes");
					if(serializable_organize != null) {
						// Replaces organizes with the chooser's edited list and rebuilds both
						// views from its flags.
						organizes = (ArrayList<Organize>)serializable_organize;
						updateOrganize();
						updateCommonbers();
					}
				}
				break;
			case PICK_FROM_CAMERA:  //拍照后返回
			{
				String path = data.getStringExtra("image_path");
				setPicItem(path);
			}
			break;   

			case 110://选择模板返回
				if(data!=null){
					Serializable sele = data.getSerializableExtra(AppTemplate.class.getSimpleName());
					if(sele!=null){
						AppTemplate ap = (AppTemplate)sele;
						et_theme.setText(ap.getTitle());
						et_content.setText(ap.getContent());
					}
				}
				break;
			case 200:
				// Each returned path becomes an image attachment; the gallery was given 4 − imgs
				// as its limit.
				String[] all_path = data.getStringArrayExtra("all_path");
				for (String string : all_path) {
					setPicItem(string);
				}
				try {
					dismissdialog();
				} catch (Exception e) {
				}
				break;
			}
		}
	}
	/**
	 * Paths of compressed image copies made by setPicItem; they are deleted after a successful
	 * send.
	 */
	ArrayList<String> temppaths = new ArrayList<String>();
	private void setPicItem(String oldPath) {
		// Works on the copy named by CompressImage.newImagesPath. It samples the bitmap and turns
		// it by the angle EduTools.readPictureDegree reads. It rewrites the copy as JPEG, then
		// reads its bytes into a new image attachment.
		String path =  CompressImage.newImagesPath(oldPath);
		temppaths.add(path);
		ImageFile imgFile=new ImageFile(path);
		Bitmap bitmap = imgFile.getBitmapSample(-1,1024*1024);
		Matrix matrix = new Matrix(); 
		matrix.postRotate(EduTools.readPictureDegree(path)); 
		Bitmap bmp=Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		imgFile.writeBitmapToFile(bmp,path,Bitmap.CompressFormat.JPEG,50*1024);
		final WorkMessageItem wmi = new WorkMessageItem();
		wmi.setHeadLogoExt("png");
		// Each image is named by System.nanoTime at the moment it is added.
		wmi.setHeadLogoName(""+System.nanoTime());
		LocalFileControl logoFile = LocalFileControl.getInstance(this);
		logoFile.startControl(path);
		int size = (int) logoFile.getFileSize();
		byte[] logoData = new byte[size];
		logoFile.read(0, logoData, size);
		logoFile.closeControl();
		wmi.setWorkHeadLogoFile(logoData);
		wmi.setImageFilePath(path);
		workMessageItems.add(wmi);
		setExtraItem(wmi);
	}
	
	private void updateCommonbers() {
		// Skips classes without an id. A wholly chosen class is one row under the class id;
		// otherwise each chosen member is a row under their person id, which changeChoose later
		// matches.
		commonbers = new ArrayList<CommonMember>();
		for(int i = 0; i < organizes.size(); i++) {
			Organize organize = organizes.get(i);
			if(TextUtils.isEmpty(organize.getOrganizeId())){
				continue;
			}
			if(organize.isChoose()) {
				CommonMember commonMember = new CommonMember();
				commonMember.setId(organize.getOrganizeId());
				commonMember.setName(organize.getOrganizeName());
				commonMember.setObject(organize);
				commonbers.add(commonMember);
			} else {
				List<OrganizeMember> organizeMembers = organize.getList();
				for (int j = 0; j < organizeMembers.size(); j++) {
					OrganizeMember organizeMember = organizeMembers.get(j);
					if(organizeMember.isChoose()) {
						CommonMember commonMember = new CommonMember();
						commonMember.setId(organizeMember.getPersonid());
						commonMember.setName(organizeMember.getName());
						commonMember.setObject(organizeMember);
						commonbers.add(commonMember);
					}
				}
			}
		}
	}
	
	//选择组织返回组织更新tv_members
			private void updateOrganize() {
				// Joins the names of wholly chosen classes and chosen members with commas and
				// drops the trailing comma. For example, class "A" plus member "Li" gives "A,Li".
				// An empty result makes onClick open the chooser and publishNewClass refuse to
				// send.
				StringBuffer sb = new StringBuffer();
				for (int i = 0; i < organizes.size(); i ++) {
					Organize organize = organizes.get(i);
					if(TextUtils.isEmpty(organize.getOrganizeId())){
						continue;
					}
					if (organize.isChoose()) {
						sb.append(organize.getOrganizeName());
						sb.append(",");
					} else {
						List<OrganizeMember> organizeMembers = organize.getList();
						for (int j = 0; j < organizeMembers.size(); j++) {
							OrganizeMember organizeMember = organizeMembers.get(j);
							if(organizeMember.isChoose()) {
								sb.append(organizeMember.getName());
								sb.append(",");
							}
						}
					}
				}
				if (sb.length() > 0) {
					tv_members.setText(sb.substring(0, sb.length() - 1));
				} else {
					tv_members.setText("");
				}
			}
	
	/**
	 * Rows of the member dialog, backed by the commonbers list itself, so removing from commonbers
	 * and notifying refreshes the rows.
	 */
	class MemberDialogAdapter extends ArrayAdapter<CommonMember> {
        private LayoutInflater mInflater;

        public MemberDialogAdapter(Context context, List<CommonMember> commonMembers) {
            super(context, 0, commonMembers);
            mInflater = LayoutInflater.from(context);
        }


		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final CommonMember commonMember = getItem(position);
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.app_member_item, null);
			}
			
			TextView tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			ImageButton btn_delete = (ImageButton)convertView.findViewById(R.id.btn_delete);
			// The listener is set on every bind, so a recycled row deletes the member it now
			// shows.
			btn_delete.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					commonbers.remove(commonMember);
					changeChoose(commonMember);
					notifyDataSetChanged();
					// Closes the dialog once the last recipient is removed.
					if(commonbers.size() == 0) {
						if(memberDialog != null && memberDialog.isShowing()) {
							memberDialog.dismiss();
						}
					}
				}
			});
			tv_name.setText(commonMember.getName());
			
			return convertView;
		}
		
		private void changeChoose(CommonMember commonMember) {
			// Clears a removed row's id from the selection. A matching class id clears the class,
			// all its members and its count. A matching person id in any other class unchecks that
			// member and lowers that class's count, so a person in two classes is cleared in both.
			// When the number of unchosen classes with ids equals organizes.size() − 1, entries
			// without an id also get their flag cleared. The summary is then rebuilt.
			String id = commonMember.getId();
			int count_false = 0;

			for (int i = 0; i < organizes.size(); i++) {
				Organize organize = organizes.get(i);
				if(TextUtils.isEmpty(organize.getOrganizeId())){
					continue;
				}
				if (id.equals(organize.getOrganizeId())) {
					organize.setChoose(false);
					organize.setOrganChooseNum(0);
					List<OrganizeMember> memlist = organize.getList();
					for(int j = 0; j < memlist.size(); j ++){
						memlist.get(j).setChoose(false);
					}
				} else {
					List<OrganizeMember> organizeMembers = organize.getList();
					for (int j = 0; j < organizeMembers.size(); j++) {
						OrganizeMember organizeMember = organizeMembers.get(j);
						if(id.equals(organizeMember.getPersonid())) {
							organizeMember.setChoose(false);
							organize.setOrganChooseNum(organize.getOrganChooseNum() - 1);
						}
					}
				}
			}
			
			for (int i = 0; i < organizes.size(); i++) {
				Organize organize = organizes.get(i);
				if(TextUtils.isEmpty(organize.getOrganizeId())){
					continue;
				}
				if(!organize.isChoose()) {
					count_false ++ ;
				}
			}
			
			if(count_false == organizes.size() - 1) {
				for (int i = 0; i < organizes.size(); i++) {
					Organize organize = organizes.get(i);
					if(TextUtils.isEmpty(organize.getOrganizeId())){
						organize.setChoose(false);
					}
				}
			}
			updateOrganize();
		}
    }
	
	//打开拍照界面
	protected void openImageCaptureMenu() {
		// The photo returns under PICK_FROM_CAMERA, or through onEventMainThread when posted on
		// the bus.
		Intent intent = new Intent(this, UseCameraActivity.class);
		startActivityForResult(intent, PICK_FROM_CAMERA);
	}
	 
	/** 
	 *  用于生成文件名，这里以日期和时间为文件名的一部分 
	 *  
	 *  @return string 合成文件名 
	 */ 
	private String _getPhotoFilename(Date date) {  
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddKms");  
		return dateFormat.format(date) + ".jpg";  
	}

	public static Intent createImageIntent(Activity activity,   
			Uri uri) {  
		Intent intent = new Intent(Intent.ACTION_SEND);  
		intent.putExtra(Intent.EXTRA_STREAM, uri);  
		return intent;  
	}  
	
	private void getPic(Intent data,Uri uri) {
		String img_path = "" ;
		tempFile = null;
		if(uri.getScheme().equals("content")) {
			tempFile = new File(getRealPathFromURI(uri)); 
		}else {
			tempFile = new File(uri.getPath());
		}
		img_path = tempFile.getPath();
		setPicItem(img_path);
    } 
	
	@SuppressWarnings("deprecation")
	private String getRealPathFromURI(Uri contentUri) {
		String [] proj={MediaStore.Images.Media.DATA};
		Cursor cursor = managedQuery( contentUri,proj,null,null,null);
		int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		cursor.moveToFirst();
		String path = cursor.getString(column_index);
		if(Integer.parseInt(Build.VERSION.SDK) < 14) cursor.close();//版本问题
		return path;
	}
	
	private void openCustomGallery() {
		Intent i = new Intent("net.cylalix.app.eyu.ACTION_MULTIPLE_PICK_JIAXIAOBANG");
		// The custom picker gets the remaining image slots; for example, imgs of 1 gives a limit
		// of 3. The loading dialog shown here is dismissed in onActivityResult.
		i.putExtra("limit",4-imgs);
	    startActivityForResult(i, 200);
	    showDialog();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onStop() {
		// Stops the play animation and any playback when the screen leaves view; errors are only
		// printed.
		super.onStop();
		try {
			Message message = voiceHandler.obtainMessage();
			message.what = 2;
			voiceHandler.sendMessage(message);
			speech.stopAudioTrack();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/** 
	* 在主线程中执行 
	*/
	public void onEventMainThread(Intent intent) {
		// Every Intent posted on the bus arrives here; only those with Use_Camera_flag true add
		// their image_path as an image.
		if(intent != null && intent.getBooleanExtra("Use_Camera_flag",false)){
			String path = intent.getStringExtra("image_path");
			setPicItem(path);
		}
	};
	
	private class TeachNoticeHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {
				String json = (String) msg.obj;
				publishClass(json);
			}
		}
	}
}
