/*
 * Shows one homework notice in detail, lets a student or parent confirm it, and plays or previews
 * its voice and picture attachments. onCreate picks a layout by user type, binds the views, starts
 * a network load of the notice, and renders any cached copy stored under the same key that
 * setupWork writes. setupWork fills the text fields, builds one inflated view per attachment
 * through setExtraResItems, and turns the class and member list into a summary line. Voice
 * playback goes through SpeechManager, which reports start and stop through autoPlayListener to
 * voiceHandler; that handler animates whichever icon animImage currently points at. Leaving the
 * activity, or a successful confirm, returns an AppNotice result under "homeWorkItem".
 */
package net.cylalix.app.eyu.ui.app;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.cylalix.app.eyu.EyuApplication;
import net.cylalix.app.eyu.EyuPreference;
import net.cylalix.app.eyu.R;
import net.cylalix.app.eyu.entity.AppNotice;
import net.cylalix.app.eyu.entity.AppNoticeAttach;
import net.cylalix.app.eyu.entity.AppNoticeData;
import net.cylalix.app.eyu.entity.AppNoticeDetail;
import net.cylalix.app.eyu.entity.AppNoticeObjects;
import net.cylalix.app.eyu.entity.AppNoticeObjectsList;
import net.cylalix.app.eyu.entity.AppResponse;
import net.cylalix.app.eyu.entity.HomeWorkItem;
import net.cylalix.app.eyu.entity.HomeWorkMsg;
import net.cylalix.app.eyu.entity.ImagePackage;
import net.cylalix.app.eyu.entity.JyUser;
import net.cylalix.app.eyu.entity.Organize;
import net.cylalix.app.eyu.entity.OrganizeMember;
import net.cylalix.app.eyu.entity.WorkMessageItem;
import net.cylalix.app.eyu.entity.WorkResVo;
import net.cylalix.app.eyu.http.AjaxCallBack;
import net.cylalix.app.eyu.http.FinalHttp;
import net.cylalix.app.eyu.manager.AbstractWebLoadManager.OnWebLoadListener;
import net.cylalix.app.eyu.manager.AppNoticeConfirmManager;
import net.cylalix.app.eyu.manager.AppNoticeDetailManager;
import net.cylalix.app.eyu.manager.HomeWorkDetailManager;
import net.cylalix.app.eyu.manager.HomeWorkTDetailManager;
import net.cylalix.app.eyu.manager.VerifyParentStateManager;
import net.cylalix.app.eyu.speech.AutoPlayListener;
import net.cylalix.app.eyu.speech.SpeechManager;
import net.cylalix.app.eyu.ui.UserType;
import net.cylalix.app.eyu.ui.loacl.media.MediaUtils;
import net.cylalix.app.eyu.utils.DateUtil;
import net.cylalix.app.eyu.utils.DisplayUtil;
import net.cylalix.app.eyu.utils.EduTools;
import net.cylalix.app.eyu.utils.LocalFileControl;
import net.cylalix.app.eyu.utils.UmengEvent;
import net.cylalix.app.eyu.widget.swipeback.SwipeBackActivity;

public class AppHomeworkDetailActivity extends SwipeBackActivity implements OnClickListener{

	private JyUser jyUser;
	private ImageButton leftBtn;
	private Button submitbtn;
	private LinearLayout layout_send_people;
	private LinearLayout layout_send_classs;
	private LinearLayout layout_members;
	private LinearLayout layout_parent_confirm;
	private LinearLayout extraVoiceLayout;
	private LinearLayout extraPicLayout;
	private LinearLayout layou_confirm;
	
	private TextView tv_sub;
	private TextView tv_time;
	private TextView tv_content;
	private TextView tv_attach;
	private TextView tv_people;
	private TextView tv_members;
	private TextView tv_parent_confirm;
	private TextView title;
	private String id;
	private String parent_state;
	private Context mContext;
	private HomeWorkItem homeWorkItem;
	private AppNotice appNotice;
	private AppNoticeDetail appNoticeDetail;
	private int width;
	private int height;
	/**
	 * These values also serve as Message.what codes for voiceHandler, so 2 means stop the
	 * animation and 1 means start it.
	 */
	public static final int PLAYER_STATE_PLAY = 1;
	public static final int PLAYER_STATE_STOP = 2;
	/**
	 * Tracks whether this screen believes a clip is playing; it is re-synced with
	 * speech.getAudioTrackRunState() before each decision because playback can end without a
	 * click.
	 */
	private int audioplayerState = PLAYER_STATE_STOP;
	public static final int MIC_STATE_PRESSED = 1;
	public static final int MIC_STATE_DISABLED = 2;
	private static int microphoneState = MIC_STATE_DISABLED;
	/**
	 * Classes and their members that receive the notice, filled either from the notice objects in
	 * setupWork or from the JSON tree in getTree; read by the member summary and by showMembers.
	 */
	private ArrayList<Organize> organizes;
	/**
	 * Icon of the voice item whose animation voiceHandler drives; it is set to the last inflated
	 * voice item, and then to whichever item was clicked most recently.
	 */
	private ImageView animImage;
	private SpeechManager speech = new SpeechManager();
	private Handler mHandler=new Handler();
	
	/**
	 * Confirm count and completion flag from the last setupWork call; finishActivity and confirm
	 * copy them into the AppNotice that is returned to the caller.
	 */
	int isconfirm = 0;
	int iscomplete = 0;
	
	/**
	 * Runs on the thread that built the activity, so the animation calls made from
	 * autoPlayListener callbacks land there; what 2 stops a running animation, and any other value
	 * starts it.
	 */
	private Handler voiceHandler = new Handler(){
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 2:
				if(animImage!=null){
					AnimationDrawable anim = (AnimationDrawable)animImage.getDrawable();
					if(anim.isRunning()){
						anim.stop();
					}
				}
				break;
			default:
				if(animImage!=null){
					AnimationDrawable anim = (AnimationDrawable)animImage.getDrawable();
					anim.start();
				}
				break;
			}
		};
	}; 
	/**
	 * Set from the tag of the clicked voice view.
	 */
	public WorkMessageItem workMessageItemflag = null;
	/**
	 * Bridges SpeechManager playback events to voiceHandler by posting PLAYER_STATE_STOP or
	 * PLAYER_STATE_PLAY as the message code.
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
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The logged-in user is read from the application object's stored objects; its user type
		// and person id drive layout choice, cache keys and the confirm request.
		jyUser = (JyUser)EyuApplication.I.readObject("eyu.user");
		mContext=this;
		WindowManager wm = this.getWindowManager(); 
        // Screen width is kept for sizing attachments: voice bars take up to half of it and
        // picture thumbnails a quarter.
        width = wm.getDefaultDisplay().getWidth(); 
        height = wm.getDefaultDisplay().getHeight(); 
		id = getIntent().getStringExtra("id");
		parent_state = getIntent().getStringExtra("parent_state");
		// Starts empty so that, if reading the user type throws, the non-teacher layout is used
		// and the event records an empty type.
		String usertype = "";
		try {
			usertype = jyUser.getUsertype();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// User type "1" is treated as a teacher throughout this class and gets its own layout;
		// every other value uses the second layout.
		if("1".equals(usertype)){
			setContentView(R.layout.app_homework_detail);
		}else {
			setContentView(R.layout.app_homework_detail2);
		}
		//友盟统计
		HashMap<String,String> tempmap=new HashMap<String,String>();
		tempmap.put("usertype", usertype);
		tempmap.put("type", "detail");
		UmengEvent.addEvent(this,"action_class",tempmap);

		initTitle();
		initView();	
		// The fresh load clears both attachment layouts before rendering, so the cached render
		// below and the network render never leave duplicate attachment views, whichever finishes
		// first.
		loadNewWork();
		speech.setPlayListener(autoPlayListener);
		// Cache key is person id + ".type2." + notice id, e.g. "p7.type2.42"; setupWork saves each
		// rendered detail under the same key.
		AppNoticeDetail mAppNoticeDetail = (AppNoticeDetail)EyuApplication.I.readObject(jyUser.getPersonid()+".type2."+id, null);
		if(mAppNoticeDetail!=null){
			setupWork(mAppNoticeDetail);
		}
	}
	
	/**
	 * Sets the fixed title and routes the back arrow through finishActivity, so it returns the
	 * same result as the system back key.
	 */
	private void initTitle() {
		title = (TextView) findViewById(R.id.title);
		title.setText("作业通知");
		leftBtn = (ImageButton) findViewById(R.id.leftBtn);
		leftBtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				finishActivity();
			}
		});
		leftBtn.setVisibility(View.VISIBLE);
		
	}
	/**
	 * Binds every view that setupWork and setupView write; both render methods assume initView has
	 * already run.
	 */
	private void initView(){
		tv_sub = (TextView)findViewById(R.id.tv_sub);
		tv_attach = (TextView)findViewById(R.id.tv_attach);
		tv_members = (TextView)findViewById(R.id.tv_members);
		tv_parent_confirm = (TextView)findViewById(R.id.tv_parent_comfirm);
		tv_time = (TextView)findViewById(R.id.tv_time);
		tv_content = (TextView)findViewById(R.id.tv_content);
		tv_people= (TextView)findViewById(R.id.tv_people);
		layout_send_people = (LinearLayout)findViewById(R.id.layout_send_people);
		layout_send_classs = (LinearLayout)findViewById(R.id.layout_send_class);
		layout_members = (LinearLayout)findViewById(R.id.layout_members);
		layout_parent_confirm = (LinearLayout)findViewById(R.id.layout_parent_confirm);
		extraVoiceLayout = (LinearLayout)findViewById(R.id.layout_voice_extra);
		extraPicLayout = (LinearLayout)findViewById(R.id.layout_pic_extra);
		layou_confirm = (LinearLayout)findViewById(R.id.layout_confirm);
		submitbtn = (Button)findViewById(R.id.submit);
		
		layout_members.setOnClickListener(this);
		layout_parent_confirm.setOnClickListener(this);
		
		// A long press copies the whole content text to the clipboard and shows a toast; empty
		// text is ignored, but the press is still consumed by returning true.
		tv_content.setOnLongClickListener(new OnLongClickListener() {
			
			@SuppressWarnings("deprecation")
			@Override
			public boolean onLongClick(View arg0) {
				String text = tv_content.getText().toString();
				if(!TextUtils.isEmpty(text)){
					ClipboardManager clip = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
					clip.setText(text); // 复制
					Toast.makeText(getBaseContext(), "已复制!", Toast.LENGTH_SHORT).show();
				}
				return true;
			}
		});
	}
	
	/**
	 * Older loader that picks the manager by user type: "1" uses the teacher manager, "2" the
	 * other one, and any other type issues no request.
	 */
	private void loadHomeworkDetail() {
		String usertype  = jyUser.getUsertype();
		if("1".equals(usertype)){
			HomeWorkTDetailManager manager = new HomeWorkTDetailManager();
			manager.setOnWebLoadListener(new OnWebLoadListener<HomeWorkMsg>() {
				@Override
				public void OnStart() {
					showDialog();
				}
	
				@Override
				public void OnError(String errMsg) {
					if(!TextUtils.isEmpty(errMsg)){
						Toast.makeText(getBaseContext(), errMsg, Toast.LENGTH_SHORT).show();
						dismissdialog();
					}
				}
	
				@Override
				public void OnEnd(HomeWorkMsg result) {
					dismissdialog();
					if(result!=null){
						// Only the teacher path copies the parent state from the intent into the
						// result before rendering, so setupView can check it.
						result.setParentState(parent_state);
						String treeStr = result.getTreeStr();
						// The tree must be parsed before setupView, because setupView builds the
						// member summary from organizes.
						getTree(treeStr);
						setupView(result);
						setExtraResItems(result.getResList());
					}
				}
			});
			manager.homeWorkDetail(id);
		}else if("2".equals(usertype)){
			HomeWorkDetailManager manager = new HomeWorkDetailManager();
			manager.setOnWebLoadListener(new OnWebLoadListener<HomeWorkMsg>() {
				@Override
				public void OnStart() {
					showDialog();
				}
	
				@Override
				public void OnError(String errMsg) {
					if(!TextUtils.isEmpty(errMsg)){
						dismissdialog();
						Toast.makeText(getBaseContext(), errMsg, Toast.LENGTH_SHORT).show();
					}
				}
	
				@Override
				public void OnEnd(HomeWorkMsg result) {
					dismissdialog();
					if(result!=null){
						String treeStr = result.getTreeStr();
						getTree(treeStr);
						setupView(result);
						setExtraResItems(result.getResList());
					}
				}
			});
			manager.homeWorkDetail(id);
		}
		
	}
	
	/**
	 * Fetches the notice by id and renders it only when the response code is "000000"; any other
	 * code leaves the current (possibly cached) display as it is.
	 */
	private void loadNewWork(){
		AppNoticeDetailManager manager = new AppNoticeDetailManager();
		manager.setOnWebLoadListener(new OnWebLoadListener<AppNoticeDetail>() {
			@Override
			public void OnStart() {
				showDialog();
			}
			@Override
			public void OnError(String errMsg) {
				if(!TextUtils.isEmpty(errMsg)){
					Toast.makeText(getBaseContext(), errMsg, Toast.LENGTH_SHORT).show();
					dismissdialog();
				}
			}
			@Override
			public void OnEnd(AppNoticeDetail appNoticeDetail) {
				if(appNoticeDetail!=null)
				    Log.i("sss",appNoticeDetail.toString());
				dismissdialog();
				if(appNoticeDetail!=null && "000000".equals(appNoticeDetail.getCode())){
					// Only a detail from the network is kept in this field, so the parent-confirm
					// screen receives null if only the cached copy was shown.
					AppHomeworkDetailActivity.this.appNoticeDetail = appNoticeDetail;
					// Removes the attachment views from any earlier render, because
					// setExtraResItem only appends.
					extraPicLayout.removeAllViews();
					extraVoiceLayout.removeAllViews();
					setupWork(appNoticeDetail);
				}
			}
		});
		manager.loadAppNoticeDetail(id);
	}

	
	/**
	 * Renders a notice detail and caches it; a detail with no data is neither shown nor saved.
	 */
	private void setupWork(AppNoticeDetail appNoticeDetail){
		AppNoticeData appNoticeData = appNoticeDetail.getData();
		if(appNoticeData!=null){
			EyuApplication.I.saveObject(appNoticeDetail, jyUser.getPersonid()+".type2."+id);
			tv_sub.setText(appNoticeData.getSubject());
			// Creation date is multiplied by 1000L to turn seconds into milliseconds in long
			// arithmetic; e.g. 1700000000 becomes 1700000000000 ms.
			tv_time.setText(DateUtil.getDateStr(this, appNoticeData.getCreatedate()*1000L));
			String content = appNoticeData.getContent();
			// Empty content leaves whatever text the view already shows.
			if (!TextUtils.isEmpty(content)){
				tv_content.setText(content);
			}
			
			// Teachers see the receiving classes and the parent-confirm count; students and
			// parents see the publisher instead.
			if(jyUser.getUsertype().equals("1")){	//老师端两个view
				layout_send_people.setVisibility(View.GONE);
				layout_send_classs.setVisibility(View.VISIBLE);
				layout_parent_confirm.setVisibility(View.VISIBLE);
			}else {									//学生以及家长端
				layout_send_people.setVisibility(View.VISIBLE);
				layout_send_classs.setVisibility(View.GONE);
				layout_parent_confirm.setVisibility(View.GONE);
			}
			
			// Shown as confirmed/sent, e.g. 3 confirmations of 40 recipients reads "3/40".
			tv_parent_confirm.setText(appNoticeData.getConfirmnum()+"/"+appNoticeData.getSendnum());
			// The confirm area is hidden for teachers and shown to the other user types.
			if("1".equals(jyUser.getUsertype())){
				layou_confirm.setVisibility(View.GONE);
			}else if("1".equals(appNoticeData.getConfirmnum())){
				layou_confirm.setVisibility(View.GONE);
			}else{
				layou_confirm.setVisibility(View.VISIBLE);
			}
			
			isconfirm = appNoticeData.getConfirmnum();
			iscomplete = appNoticeData.getIscomplete();
			Log.i("test", isconfirm+"***"+iscomplete);
			// A completed notice gets a greyed, disabled button labelled as confirmed, so it
			// cannot be confirmed a second time.
			if(1 == iscomplete){
				submitbtn.setBackgroundResource(R.drawable.unfcous_btn);
				submitbtn.setText("已确认");
				submitbtn.setEnabled(false);//禁用按钮
				
			}
			
			List<AppNoticeAttach> appNoticeAttachs = appNoticeData.getAttach();
			// Each attachment becomes one WorkResVo: "pcm" fills the sound URL and length, a
			// supported picture type fills the thumbnail and full-size URLs, and any other type is
			// added without either.
			if(appNoticeAttachs != null){
				List<WorkResVo> workResVos = new ArrayList<WorkResVo>();
				for (AppNoticeAttach appNoticeAttach : appNoticeAttachs) {
					String type = appNoticeAttach.getType();
					WorkResVo workResVo = new WorkResVo();
					if("pcm".equals(type)){
						workResVo.setSoundFileUrl(appNoticeAttach.getUrl());
						workResVo.setSoundLength(appNoticeAttach.getLength());
					}else if(MediaUtils.isSupportPic(type)){
						workResVo.setSmallLogoUrl(appNoticeAttach.getThumbUrl());
						workResVo.setLargeLogoUrl(appNoticeAttach.getUrl());
					}
					workResVos.add(workResVo);
				}
				setExtraResItems(workResVos);
			}
			tv_people.setText(appNoticeData.getPublishername());
			List<AppNoticeObjectsList> appNoticeObjectsLists = appNoticeData.getObjects();
			// Rebuilds organizes from the notice's recipient objects, with one Organize per class
			// and one OrganizeMember per recipient, using the object id as both account and person
			// id.
			if(appNoticeObjectsLists != null){
				ArrayList<Organize> organizes = new ArrayList<Organize>();
				for (AppNoticeObjectsList appNoticeObjectsList : appNoticeObjectsLists) {
					Organize organize = new Organize();
					organize.setOrganizeId(appNoticeObjectsList.getClassid());
					organize.setOrganizeName(appNoticeObjectsList.getClassname());
					List<AppNoticeObjects> apList = appNoticeObjectsList.getObject();
					List<OrganizeMember> organizeMembers = new ArrayList<OrganizeMember>();
					// Iterates the class's object list directly, so a class entry without one
					// throws NullPointerException.
					for (AppNoticeObjects appNoticeObjects : apList) {
						OrganizeMember organizeMember = new OrganizeMember();
						organizeMember.setAccount(appNoticeObjects.getId());
						organizeMember.setName(appNoticeObjects.getName());
						organizeMember.setName(appNoticeObjects.getName());
						organizeMember.setPersonid(appNoticeObjects.getId());
						organizeMembers.add(organizeMember);
					}
					organize.setList(organizeMembers);
					organizes.add(organize);
				}
				this.organizes = organizes;
			}
			// Builds the comma-separated recipients line: a class with no member count, or whose
			// count equals its listed members, shows as its class name; otherwise each listed
			// member's name is shown. E.g. class A with count "30" and 30 members plus class B
			// with count "30" and members x and y gives "A,x,y".
			if(this.organizes != null){
				StringBuffer sb=new StringBuffer();
				for (int i = 0; i < this.organizes.size(); i++) {
					Organize organize=this.organizes.get(i);
					String str = organize.getOrganizeNumber();
					if(TextUtils.isEmpty(str)){
						sb.append(organize.getOrganizeName());
						sb.append(",");
					}else{
						// A member count that is not numeric throws NumberFormatException.
						int number = Integer.parseInt(str);
						List<OrganizeMember> members = organize.getList();
						if(number == members.size()) {
							sb.append(organize.getOrganizeName());
							sb.append(",");
						}else {
							for (int j = 0; j < members.size(); j++) {
								sb.append(members.get(j).getName());
								sb.append(",");
							}
						}
					}
				}
				// Drops the trailing comma; when nothing was appended the field keeps its previous
				// text.
				if(sb.length() > 0){
					tv_members.setText(sb.substring(0, sb.length()-1));
				}
			}
			
		}
	}
	
	/**
	 * Renders the older HomeWorkMsg shape with the same visibility rules as setupWork, but takes
	 * the confirm count text from the parent state passed in the intent.
	 */
	private void setupView(HomeWorkMsg result){
		tv_sub.setText(result.getCourse());
		tv_time.setText(result.getPublishDate());
		String content=result.getMessageContent();
		if (!TextUtils.isEmpty(content)){
			tv_content.setText(content);
		}
		
		if(jyUser.getUsertype().equals("1")){
			layout_send_people.setVisibility(View.GONE);
			layout_send_classs.setVisibility(View.VISIBLE);
			layout_parent_confirm.setVisibility(View.VISIBLE);
		}else {
			layout_send_people.setVisibility(View.VISIBLE);
			layout_send_classs.setVisibility(View.GONE);
			layout_parent_confirm.setVisibility(View.GONE);
		}
		
		if(!TextUtils.isEmpty(parent_state)){
			tv_parent_confirm.setText(parent_state);
		}
		if("1".equals(jyUser.getUsertype())){
			layou_confirm.setVisibility(View.GONE);
		}else if("1".equals(result.getParentState())){
			layou_confirm.setVisibility(View.GONE);
		}else{
			layou_confirm.setVisibility(View.VISIBLE);
		}
		tv_people.setText(result.getTeacherName());
		
		
		if(organizes != null){
			StringBuffer sb=new StringBuffer();
			for (int i = 0; i < organizes.size(); i++) {
				Organize organize=organizes.get(i);
				String str = organize.getOrganizeNumber();
				if(TextUtils.isEmpty(str)){
					sb.append(organize.getOrganizeName());
					sb.append(",");
				}else{
					int number = Integer.parseInt(str);
					List<OrganizeMember> members = organize.getList();
					if(number == members.size()) {
						sb.append(organize.getOrganizeName());
						sb.append(",");
					}else {
						for (int j = 0; j < members.size(); j++) {
							sb.append(members.get(j).getName());
							sb.append(",");
						}
					}
				}
			}
			if(sb.length() > 0){
				tv_members.setText(sb.substring(0, sb.length()-1));
			}
			
		}
		
	}
	
	/**
	 * Replaces organizes with the JSON array parsed as a list of Organize; an empty or null tree
	 * keeps the current value.
	 */
	private void getTree(String tree){
		if(!TextUtils.isEmpty(tree)){
			Gson gson=new Gson();
			Type type=new TypeToken<List<Organize>>(){}.getType();
			organizes=gson.fromJson(tree, type);
		}
	}
	
	/**
	 * A null or empty list hides the attachment count; otherwise the count is shown, e.g. "3", and
	 * each item is inflated in list order. The full list is passed along so a picture click can
	 * page through all pictures.
	 */
	private void setExtraResItems(List<WorkResVo> resList){
		if(resList == null || resList.size() == 0){
			tv_attach.setVisibility(View.INVISIBLE);
			return;
		}
		
		tv_attach.setText(resList.size()+"");
		tv_attach.setVisibility(View.VISIBLE);
		
		for (int i = 0; i < resList.size(); i++) {
			setExtraResItem(resList.get(i),resList);
		}
	}
	
	/**
	 * Items with a sound length become voice bars in the voice layout, and every other item
	 * becomes a picture thumbnail; views are appended, never replaced.
	 */
	private void setExtraResItem(WorkResVo workResVo,final List<WorkResVo> resList){
		LayoutInflater inflater = LayoutInflater.from(this);
		if(!TextUtils.isEmpty(workResVo.soundLength)){
			extraVoiceLayout.setVisibility(View.VISIBLE);
			View view = inflater.inflate(R.layout.app_homework_extra_voice_item, null);
			animImage = (ImageView)view.findViewById(R.id.icon_sound);
            // A freshly inflated animation is stopped so every bar starts idle.
            AnimationDrawable anim = (AnimationDrawable) animImage.getDrawable();
            if(anim.isRunning())
            	anim.stop();
			
            final ImageView iv_read = (ImageView) view.findViewById(R.id.icon_sound_no_read);
			TextView tv_length = (TextView)view.findViewById(R.id.tv_time_length);
			
			final ImageButton iv_delete = (ImageButton)view.findViewById(R.id.btn_delete);
			iv_delete.setVisibility(View.GONE);
			
			final String pcmFile = workResVo.getSoundFileUrl();
			// The local file name is the URL's hash code as eight hex digits, e.g. hash 255 gives
			// "000000ff.pcm"; a null URL falls back to hash 0. Equal URLs therefore share one
			// cached file.
			String fileName = String.format("%08x.pcm",pcmFile == null ? 0 : pcmFile.hashCode());
			final File audioFile = new File(LocalFileControl.getInstance(this).getAudioPath(), fileName);
			// The unread marker is shown only while the clip has not yet been downloaded to this
			// file.
			if(audioFile.exists()){
				iv_read.setVisibility(View.GONE);
			}else{
				iv_read.setVisibility(View.VISIBLE);
			}
			// The branch condition ensures the length is non-empty, but a non-numeric value throws
			// NumberFormatException.
			tv_length.setText(EduTools.getVoicetimeDesc(Long.parseLong(workResVo.getSoundLength())));
			
			view.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The animation on the previously active icon is stopped first, so at most one
					// bar animates.
					AnimationDrawable anim = (AnimationDrawable)animImage.getDrawable();
					if(anim.isRunning()){
						anim.stop();
					}
					if(!speech.getAudioTrackRunState()) 
						audioplayerState = PLAYER_STATE_STOP;
					// A click on the bar that is already playing stops it.
					if(audioplayerState == PLAYER_STATE_PLAY && animImage == v.findViewById(R.id.icon_sound)){
						//停止读取音频数据到流设备中
						audioplayerState = PLAYER_STATE_STOP;
						speech.stopAudioTrack();
					}else{
						// A click on a different bar stops the current clip, then falls through to
						// start the new one.
						if (audioplayerState == PLAYER_STATE_PLAY && animImage != v.findViewById(R.id.icon_sound)) {
							//停止读取音频数据到流设备中
							audioplayerState = PLAYER_STATE_STOP;
							speech.stopAudioTrack();
						}
						workMessageItemflag = (WorkMessageItem) v.getTag();
						// From here on, autoPlayListener events animate the clicked bar's icon.
						animImage = (ImageView)v.findViewById(R.id.icon_sound);
						if(!speech.getAudioTrackRunState()) 
							audioplayerState = PLAYER_STATE_STOP;
						if(audioplayerState == PLAYER_STATE_STOP){
							audioplayerState = PLAYER_STATE_PLAY;
							//启动读取音频数据到流设备中
							if(pcmFile == null || pcmFile.equals("") || pcmFile.equals("null"))
							{
								audioplayerState = PLAYER_STATE_STOP;
								Toast.makeText(getApplicationContext(), "正在加载语音，请稍后重试...", Toast.LENGTH_SHORT).show();
								return;
							}							
							//播放pcm音频流文件
							int streamType = EyuPreference.I()
									.getInt("streamType",
											AudioManager.STREAM_MUSIC);
							Log.d(getClass().toString(),
									"read pcm file name:" + pcmFile);
							// A cached file plays at once; otherwise the clip is downloaded to the
							// same path, so later clicks play it locally.
							if(audioFile.exists()){
								iv_read.setVisibility(View.GONE);
								speech.startAudioTrack(audioFile.getPath());
							}else{
								iv_read.setVisibility(View.VISIBLE);
								FinalHttp finalHttp = new FinalHttp();
								finalHttp.download(pcmFile,audioFile.getPath(), new AjaxCallBack<File>() {

									@Override
									public void onSuccess(File t) {
										super.onSuccess(t);
										if(t!=null){
											iv_read.setVisibility(View.GONE);
											speech.startAudioTrack(t.getPath());
										}
									}

									@Override
									public void onFailure(Throwable t, int errorNo,
											String strMsg) {
										super.onFailure(t, errorNo, strMsg);
									}
									
								});
							}
						}else{
							audioplayerState = PLAYER_STATE_STOP;
							//停止读取音频数据到流设备中
							speech.stopAudioTrack();
						}
					}
				}
			});
			// Bar width grows with clip length: the usable width is halved and divided into 60
			// steps. E.g. if width is 1080 px and 24 dp is 72 px, half is 504, one step is 8 px,
			// and a length of 15000 divided by 1000 gives 15 × 8 = 120 px, which the 60 dp minimum
			// (180 px at that density) then raises.
			int imagePadding = DisplayUtil.dip2px(getBaseContext(), 24);
			int imagewidth = (int)Math.floor((width-imagePadding)/2.0);
			long len = Long.parseLong(workResVo.getSoundLength())/1000;
			int perwidth=imagewidth/60;
			int length = (int)(len*perwidth);
			length = Math.max(length, DisplayUtil.dip2px(getBaseContext(), 60));
			Log.i("test", len+"***"+perwidth+"***"+length);
			FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(length,FrameLayout.LayoutParams.WRAP_CONTENT);
			// The left margin of 12 is in pixels, not dp.
			lp.leftMargin = 12;
			extraVoiceLayout.addView(view,lp);
		}else{
			extraPicLayout.setVisibility(View.VISIBLE);
			View view = inflater.inflate(R.layout.app_homework_extra_image_item, null);
			ImageView iv_logo = (ImageView)view.findViewById(R.id.iv_logo);
			int imagePadding = DisplayUtil.dip2px(getBaseContext(), 30);
			
			// Thumbnails are square, at a quarter of the width left after padding; e.g. 1080 px
			// less 90 px gives 247 px.
			int imagewidth = (int)Math.floor((width-imagePadding)/4.0);
			iv_logo.setScaleType(ScaleType.CENTER_CROP);
			iv_logo.setBackgroundColor(Color.parseColor("#e0e0e0"));
			iv_logo.setLayoutParams(new FrameLayout.LayoutParams(imagewidth, imagewidth));
			ImageButton iv_delete = (ImageButton)view.findViewById(R.id.btn_delete);
			iv_delete.setVisibility(View.GONE);
			ImageLoader.getInstance().displayImage(workResVo.getSmallLogoUrl(), iv_logo, EyuApplication.displayOptions(true,true));
			
			// The tag lets the click handler find this item's full-size URL among all picture
			// URLs.
			view.setTag(workResVo);
			view.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Collects the full-size URLs of every non-voice item and opens the previewer
					// at the clicked one; if two items share a URL, the index of the first is
					// used. Any exception is printed and no screen opens.
					try {
						ImagePackage imagesPackage = new ImagePackage();
						List<String> urls = new ArrayList<String>();
						int n = 0;
						for (int i = 0; i < resList.size(); i++) {
							WorkResVo reVo = resList.get(i);
							if (TextUtils.isEmpty(reVo.getSoundLength())) {// 表示不是音频
								String url = reVo.getLargeLogoUrl();
								urls.add(url);
							}
						}
						
						for (int i = 0; i < urls.size(); i++) {
							if(((WorkResVo)v.getTag()).getLargeLogoUrl().equals(urls.get(i))){
								n = i;
								break;
							}
						}
						imagesPackage.setUrls(urls);
						Intent intent = new Intent(AppHomeworkDetailActivity.this, PreImageActivity.class);
						intent.putExtra("imagePackage", imagesPackage);
						intent.putExtra("index", n);
						startActivity(intent);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
			extraPicLayout.addView(view,lp);
		}

	}


	/**
	 * Older confirm path, which verifies the parent state for this notice and user; a result of
	 * "1" counts as success and returns the notice as complete, just as confirm does.
	 */
	private void submit(){
		VerifyParentStateManager manager =new VerifyParentStateManager();
		manager.setOnWebLoadListener(new OnWebLoadListener<String>() {
			@Override
			public void OnStart() {
				showDialog();
			}
			@Override
			public void OnError(String errMsg) {
				if(!TextUtils.isEmpty(errMsg)){
					dismissdialog();
					Toast.makeText(getBaseContext(), errMsg, Toast.LENGTH_SHORT).show();
				}
			}
			@Override
			public void OnEnd(String result) {
				dismissdialog();
				if("1".equals(result)){
					Toast.makeText(getBaseContext(), R.string.app_hw_confirm_success, Toast.LENGTH_SHORT).show();
					layou_confirm.setVisibility(View.GONE);
					appNotice = new AppNotice();
					Intent intent = new Intent();
					appNotice.setNoticeid(id);
					appNotice.setIsread(1);
					appNotice.setConfirmnum(isconfirm);
					appNotice.setIscomplete(1);
					Log.i("sss", appNotice.getIscomplete()+"appNotice.getIscomplete()");
					intent.putExtra("homeWorkItem",(Serializable)appNotice);
					setResult(RESULT_OK, intent);
					finish();
				}else{
					Toast.makeText(getBaseContext(), R.string.app_hw_confirm_fail, Toast.LENGTH_SHORT).show();
				}
			}
		});
		manager.verify(id,jyUser.getPersonid());
	}
	
	@Override
	public void onBackPressed() {
		finishActivity();
	}
	
	/**
	 * Teachers, per the stored preference, close without a result; other users return an AppNotice
	 * marked read, with the current confirm count and completion flag.
	 */
	private void finishActivity(){
		if (UserType.TEACHER.toString().equals(EyuPreference.I().getUserType())) {
			finish();
		}else {
			appNotice = new AppNotice();
			Intent intent = new Intent();
			appNotice.setNoticeid(id);
			appNotice.setIsread(1);
			appNotice.setConfirmnum(isconfirm);
			appNotice.setIscomplete(iscomplete);
			intent.putExtra("homeWorkItem",(Serializable)appNotice);
			setResult(RESULT_OK, intent);
			finish();
		}
	}

	/**
	 * Stops the audio track when a clip is still playing, so sound does not continue after the
	 * screen is gone.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(!speech.getAudioTrackRunState()) 
			audioplayerState = PLAYER_STATE_STOP;
		if(audioplayerState == PLAYER_STATE_PLAY){
			speech.stopAudioTrack();
		}		
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.submit:
			confirm();
			break;
		case R.id.layout_members:
			showMembers();
			break;
		// Opens the parent-confirm list with the detail from the last successful network load.
		case R.id.layout_parent_confirm:
			Intent intent = new Intent(AppHomeworkDetailActivity.this, AppHomeworkParentActivity.class);
			intent.putExtra("appNoticeDetail", appNoticeDetail);
			startActivity(intent);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Sends the confirmation; code "000000" hides the confirm area and returns the notice as read
	 * and complete, while any other response shows the failure toast and keeps the screen open.
	 */
	private void confirm(){
		AppNoticeConfirmManager appNoticeConfirmManager = new AppNoticeConfirmManager();
		appNoticeConfirmManager.setOnWebLoadListener(new OnWebLoadListener<AppResponse>() {
			@Override
			public void OnStart() {
				showDialog();
			}
			@Override
			public void OnError(String errMsg) {
				if(!TextUtils.isEmpty(errMsg)){
					dismissdialog();
					Toast.makeText(getBaseContext(), errMsg, Toast.LENGTH_SHORT).show();
				}
			}
			@Override
			public void OnEnd(AppResponse result) {
				dismissdialog();
				if(result!=null && "000000".equals(result.getCode())){
					Toast.makeText(getBaseContext(), R.string.app_hw_confirm_success, Toast.LENGTH_SHORT).show();
					layou_confirm.setVisibility(View.GONE);
					appNotice = new AppNotice();
					Intent intent = new Intent();
					appNotice.setNoticeid(id);
					appNotice.setIsread(1);
					appNotice.setConfirmnum(isconfirm);
					appNotice.setIscomplete(1);
					Log.i("sss", appNotice.getIscomplete()+"appNotice.getIscomplete()");
					intent.putExtra("homeWorkItem",(Serializable)appNotice);
					setResult(RESULT_OK, intent);
					finish();
				}else{
					Toast.makeText(getBaseContext(), R.string.app_hw_confirm_fail, Toast.LENGTH_SHORT).show();
				}
			}
		});
		appNoticeConfirmManager.confrim(id);
	}
	
	
	/**
	 * Passes the current organizes list, which may be null if no recipients have been loaded yet.
	 */
	private void showMembers(){
		Intent intent = new Intent(this,ShowMemberActivity.class);
		intent.putExtra("organize", organizes);
		startActivity(intent);
	}
}
