/*
 * Shows one notice in one of two modes: a class notice loaded from the server by its id and cached
 * per user, or a school notice whose JSON arrives in the intent. onCreate reads the stored user
 * and the intent extras, picks a layout by user type, wires the views, starts the load and then
 * draws any cached copy. setupAppNoticeDetail turns the response into recipient groups and
 * attachment items, and setExtraResItems builds voice rows and image thumbnails from those items.
 * Voice rows share the speech player, audioplayerState and animImage with voiceHandler, which the
 * playback listener drives to animate the sound icon. Leaving the screen posts an EventBus event
 * marking the notice read.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.WindowManager;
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

import de.greenrobot.event.EventBus;

import java.io.File;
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
import net.cylalix.app.eyu.entity.ClassNotifiDetail;
import net.cylalix.app.eyu.entity.ClassNotifyItem;
import net.cylalix.app.eyu.entity.ImagePackage;
import net.cylalix.app.eyu.entity.JyUser;
import net.cylalix.app.eyu.entity.Organize;
import net.cylalix.app.eyu.entity.OrganizeMember;
import net.cylalix.app.eyu.entity.WorkMessageItem;
import net.cylalix.app.eyu.entity.WorkResVo;
import net.cylalix.app.eyu.http.AjaxCallBack;
import net.cylalix.app.eyu.http.FinalHttp;
import net.cylalix.app.eyu.log.Log;
import net.cylalix.app.eyu.manager.AbstractWebLoadManager.OnWebLoadListener;
import net.cylalix.app.eyu.manager.AppNoticeDetailManager;
import net.cylalix.app.eyu.manager.JyUserPaserManager;
import net.cylalix.app.eyu.manager.SchoolNotifiManager;
import net.cylalix.app.eyu.speech.AutoPlayListener;
import net.cylalix.app.eyu.speech.SpeechManager;
import net.cylalix.app.eyu.ui.loacl.media.MediaUtils;
import net.cylalix.app.eyu.ui.work.WorkExtraUtil;
import net.cylalix.app.eyu.utils.DisplayUtil;
import net.cylalix.app.eyu.utils.EduTools;
import net.cylalix.app.eyu.utils.LocalFileControl;
import net.cylalix.app.eyu.utils.UmengEvent;
import net.cylalix.app.eyu.widget.swipeback.SwipeBackActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class AppClassDetailActivity extends SwipeBackActivity implements
		OnClickListener {

	/**
	 * Notice id from the intent extra "id". When it is empty the screen runs in school-notice
	 * mode, and the id is also part of the cache key.
	 */
	private String id;
	/**
	 * Recipient groups, shown as a summary in tv_members and passed to ShowMemberActivity. Stays
	 * null until getTree or setupAppNoticeDetail fills it.
	 */
	private ArrayList<Organize> organizes;
	/**
	 * Screen width in pixels, read once in onCreate and used to size voice rows and image
	 * thumbnails.
	 */
	private int width;
	private int height;
	private JyUser jyUser;
	private Context mContext;
	private TextView title;
	private ImageButton leftBtn;
	private ClassNotifyItem classNotifyItem;

	private TextView tv_content;
	private LinearLayout extraVoiceLayout;// 音频集合布局
	private TextView tv_theme;
	private TextView tv_people;
	private TextView tv_members;
	private TextView tv_attach;

	private LinearLayout layout_send_classs;
	private LinearLayout layout_send_people;
	private LinearLayout layout_members;
	private LinearLayout extraPicLayout;

	/**
	 * Intent extra "content": the school notice as a JSON string. loadDetail and response2Web both
	 * parse it, after onCreate has filled in the student-name placeholder.
	 */
	private String content;
	
	private static int microphoneState = AppClassDetailActivity.MIC_STATE_DISABLED;// 麦克风管理
	public static final int MIC_STATE_PRESSED = 1;// 麦克风状态：按住说话
	public static final int MIC_STATE_DISABLED = 2;// 麦克风状态：说话已被禁用

	/**
	 * Toggled by voice row clicks. It is checked against speech.getAudioTrackRunState before use,
	 * because playback can end without a click and leave this field at PLAY.
	 */
	private int audioplayerState = PLAYER_STATE_STOP;// 音频
	public static final int PLAYER_STATE_PLAY = 1;// 播放状态：播放中
	public static final int PLAYER_STATE_STOP = 2;// 播放状态：停止播放

	/**
	 * Sound icon of the row most recently built or clicked. voiceHandler starts and stops the
	 * animation of whichever icon this points to.
	 */
	private ImageView animImage;
	private SpeechManager speech = new SpeechManager();
	private Handler mHandler = new Handler();

	/**
	 * Set to false in onCreate when no id is passed. initTitle and loadDetail both branch on it,
	 * so it must be settled before they run.
	 */
	private boolean isClassNotice = true;// 是否为班级通知

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;

		WindowManager wm = getWindowManager();
		width = wm.getDefaultDisplay().getWidth();
		height = wm.getDefaultDisplay().getHeight();
		// Later code calls getUsertype and getPersonid on this without a null check, so a user
		// must already be stored under this key.
		jyUser = (JyUser) EyuApplication.I
				.readObject("eyu.user");
		id = getIntent().getStringExtra("id");

		content = getIntent().getStringExtra("content");// json

		// Replaces the placeholder with the name of the first child parsed from the user's child
		// data. If there are no children or that name is blank, the content is left unchanged.
		if(!TextUtils.isEmpty(content)&&content.contains("{学生姓名}")){
			JyUser jyuser = (JyUser) EyuApplication.I
					.readObject("eyu.user");
			List<JyUser> jyUsers = JyUserPaserManager.parser(jyuser.getChilds());
			if(jyUsers!=null&&jyUsers.size()!=0){
				JyUser childuser = jyUsers.get(0);
				String name = childuser.getName();
				if(!TextUtils.isEmpty(name)){
					content = content.replace("{学生姓名}", name);
				}
			}
		}
		
		if (TextUtils.isEmpty(id)) {
			isClassNotice = false;
		}
		
		// Usertype "1" selects app_class_detail and any other value selects app_class_detail2.
		// Both layouts must contain every id that initView looks up.
		String userType = jyUser.getUsertype();
		if ("1".equals(userType)) {
			setContentView(R.layout.app_class_detail);
		}else{
			setContentView(R.layout.app_class_detail2);
		}

		initTitle();

		initView();

		// loadDetail only starts the server request, so the cached copy below is drawn right after
		// it. A successful server response clears the attachment layouts before drawing again, so
		// cached attachments are not doubled.
		loadDetail();
		
		speech.setPlayListener(autoPlayListener);
		
		//加载缓存数据
		AppNoticeDetail mAppNoticeDetail = (AppNoticeDetail) EyuApplication.I.readObject(jyUser.getPersonid()+".type1." + id,null);
		// Key example: personid "p1" and id "42" give "p1.type1.42", the same key
		// setupAppNoticeDetail saves under.
		if(mAppNoticeDetail!=null){
			setupAppNoticeDetail(mAppNoticeDetail);
		}
		
		HashMap<String, String> map = new HashMap<String,String>();
		map.put("type", "detail");
		UmengEvent.addEvent(this, "action_class", map);
		
	}
	
	/**
	 * Sets the title text for the notice mode. In school mode it also sends the read receipt, so a
	 * receipt goes out every time this screen opens on a school notice.
	 */
	private void initTitle() {
		title = (TextView) findViewById(R.id.title);
		if (isClassNotice) {
			title.setText(R.string.app_class_notify);
		}else{
			title.setText(R.string.app_school_notify);
			response2Web();
		}

		leftBtn = (ImageButton) findViewById(R.id.leftBtn);
		leftBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finishActivity();
			}
		});
		leftBtn.setVisibility(View.VISIBLE);
	}

	/**
	 * Reads schoolnotificationid from the content JSON and sends a receipt only when that field is
	 * non-empty. The listener only logs the result. If content is not valid JSON, the exception is
	 * printed and no receipt is sent.
	 */
	private void response2Web(){
		SchoolNotifiManager mSchoolNotifiManager = new SchoolNotifiManager();
		mSchoolNotifiManager.setOnWebLoadListener(new OnWebLoadListener<String>() {
			
			@Override
			public void OnStart() {}
			
			@Override
			public void OnError(String error) {}
			
			@Override
			public void OnEnd(String result) {
				Log.d("SchoolNotifiManager-->"+result);
			}
		});
		
		try {
			JSONObject jb = new JSONObject(content);
			String schoolNotifiId = jb.optString("schoolnotificationid");
			if(!TextUtils.isEmpty(schoolNotifiId)){
				mSchoolNotifiManager.receipt(schoolNotifiId);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}

	/**
	 * Looks up the shared views. Both layouts must define these ids, or the later setText and
	 * setOnClickListener calls fail.
	 */
	private void initView() {
		tv_theme = (TextView) findViewById(R.id.tv_theme);
		tv_attach = (TextView) findViewById(R.id.tv_attach);
		tv_people = (TextView) findViewById(R.id.tv_people);
		tv_members = (TextView) findViewById(R.id.tv_members);
		tv_content = (TextView) findViewById(R.id.tv_content);
		layout_send_classs = (LinearLayout) findViewById(R.id.layout_send_class);
		layout_send_people = (LinearLayout) findViewById(R.id.layout_send_people);
		layout_members = (LinearLayout) findViewById(R.id.layout_members);
		
		extraVoiceLayout = (LinearLayout) findViewById(R.id.layout_voice_extra);
		extraPicLayout = (LinearLayout) findViewById(R.id.layout_pic_extra);

		// Routes taps through onClick to showMembers. setupView replaces this listener with an
		// inline one that does the same thing.
		layout_members.setOnClickListener(this);
		tv_content.setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				String paramString = tv_content.getText().toString();
				ClipboardManager localClipboardManager;
				if (!TextUtils.isEmpty(paramString)) {
					// Uses the text.ClipboardManager API. Returning true consumes the long press
					// whether or not anything was copied.
					localClipboardManager = (ClipboardManager) getSystemService("clipboard");
					localClipboardManager.setText(paramString);
					Toast.makeText(AppClassDetailActivity.this.getBaseContext(),
							"已复制!", Toast.LENGTH_SHORT).show();
				}
				return true;
			}
		});
	}

	/**
	 * Fills the screen by mode. School mode is synchronous, reading title, senderName and content
	 * from the intent JSON. Class mode loads asynchronously, and its listener draws the result.
	 */
	private void loadDetail() {

		if (!isClassNotice) {	//班级&全校通知
			extraPicLayout.removeAllViews();
			extraVoiceLayout.removeAllViews();
			layout_send_classs.setVisibility(View.GONE);
			try {
				JSONObject jb = new JSONObject(content);
				tv_theme.setText(jb.optString("title"));
				tv_people.setText(jb.optString("senderName"));
				tv_content.setText(jb.optString("content"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else { // 班级通知
			
			AppNoticeDetailManager appNoticeDetailManager = new AppNoticeDetailManager();
			appNoticeDetailManager
					.setOnWebLoadListener(new OnWebLoadListener<AppNoticeDetail>() {
						@Override
						public void OnStart() {
							showDialog();
						}

						@Override
						public void OnError(String error) {
							if (!TextUtils.isEmpty(error)) {
								dismissdialog();
								Toast.makeText(AppClassDetailActivity.this
										.getBaseContext(), error,
										Toast.LENGTH_SHORT).show();
							}
						}

						@Override
						public void OnEnd(AppNoticeDetail result) {
							dismissdialog();
							// Any result that is null or has a code other than this literal is
							// treated as a failure: the user gets a toast and the screen closes.
							if (result != null && "000000".equals(result.getCode())) {
								extraPicLayout.removeAllViews();
								extraVoiceLayout.removeAllViews();
								setupAppNoticeDetail(result);
							} else {
								Toast.makeText(AppClassDetailActivity.this
										.getBaseContext(), "查询失败！",
										Toast.LENGTH_SHORT).show();
								finish();
							}
						}
					});
			appNoticeDetailManager.loadAppNoticeDetail(id);
		}
	}

	/**
	 * Draws a ClassNotifiDetail. Its recipients come as a JSON tree string that getTree parses
	 * into organizes before the summary loop reads them.
	 */
	private void setupView(ClassNotifiDetail mClassNotifiDetail) {
		tv_theme.setText(mClassNotifiDetail.getNotificationName());
		tv_content.setText(mClassNotifiDetail.getNotificationcontent());
		if (jyUser.getUsertype().equals("1")) {
			layout_send_people.setVisibility(View.GONE);
			layout_send_classs.setVisibility(View.VISIBLE);
		} else {
			layout_send_people.setVisibility(View.VISIBLE);
			layout_send_classs.setVisibility(View.GONE);
		}
		String teacenName = mClassNotifiDetail.getTeacherName();
		// Falls back to the literal shown when the detail has no teacher name.
		tv_people
				.setText(TextUtils.isEmpty(teacenName) ? "班主任" : teacenName);

		// 所有通知人
		String getTreeStr = mClassNotifiDetail.getTreeStr();
		getTree(getTreeStr);

		if (organizes != null) {
			// Builds the comma list of recipients. A group with no number shows its name. A group
			// whose number equals its member count also shows its name. Otherwise each member is
			// named. Example: number "3" with 3 members gives the class name, and number "40" with
			// members Ann and Bob gives "Ann,Bob".
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < organizes.size(); i++) {
				Organize organize = organizes.get(i);
				String organizeNumber = organize.getOrganizeNumber();

				if (TextUtils.isEmpty(organizeNumber)) {// 数为null，说明该Organize是一个人,并且只在Organize内保存了name
					sb.append(organize.getOrganizeName());
					sb.append(",");
				} else {
					// Integer.parseInt throws on a non-numeric number string, so the tree must
					// carry digits here.
					int manNumber = Integer.parseInt(organizeNumber);
					List<OrganizeMember> organizemembers = organize.getList();
					if (manNumber == organizemembers.size()) {
						// 如果该OraganizeMember是整个班，则只显示班级名称
						sb.append(organize.getOrganizeName());
						sb.append(",");
					} else {
						for (int j = 0; j < organizemembers.size(); j++) {
							sb.append(organizemembers.get(j).getName());
							sb.append(",");
						}
					}
				}
			}
			// Drops the trailing comma left by the loop.
			tv_members.setText(sb.substring(0, sb.length() - 1));
		}
		layout_members.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(AppClassDetailActivity.this,
						ShowMemberActivity.class);
				intent.putExtra("organize", organizes);
				startActivity(intent);
			}
		});

		setExtraResItems(mClassNotifiDetail.getResList());
	}
	
	/**
	 * Caches the response and draws it. The cache write happens only when data is present, and
	 * this runs for both cached and fresh results.
	 */
	private void setupAppNoticeDetail(AppNoticeDetail result){
		
		AppNoticeData data = result.getData();
		if (data != null) {
			EyuApplication.I.saveObject(result,jyUser.getPersonid()+".type1." + id);
			// 显示消息内容
			tv_theme.setText(data.getTitle());
			tv_content.setText(data.getContent());

			// 如果是老师帐号
			if (jyUser.getUsertype().equals("1")) {
				layout_send_people.setVisibility(View.GONE);
				layout_send_classs.setVisibility(View.VISIBLE);
			} else { // 学生帐号
				layout_send_people.setVisibility(View.VISIBLE);
				layout_send_classs.setVisibility(View.GONE);
			}
			tv_people.setText(data.getPublishername());

			List<AppNoticeAttach> attachs = data.getAttach();
			if (attachs != null) {
				List<WorkResVo> resvos = new ArrayList<WorkResVo>();
				// Only "pcm" attachments become voice items, carrying a URL and a length, and only
				// types MediaUtils accepts become images, carrying thumb and full URLs. Any other
				// type is dropped.
				for (AppNoticeAttach attach : attachs) {
					String type = attach.getType();
					WorkResVo vo = new WorkResVo();
					if("pcm".equals(type)){
						vo.setSoundFileUrl(attach.getUrl());
						vo.setSoundLength(attach.getLength());
						resvos.add(vo);
					}else if(MediaUtils.isSupportPic(type)){
						vo.setSmallLogoUrl(attach.getThumbUrl());
						vo.setLargeLogoUrl(attach.getUrl());
						resvos.add(vo);
					}
				}
				setExtraResItems(resvos);
			}

			List<AppNoticeObjectsList> objects = data.getObjects();
			if (objects != null) {
				ArrayList<Organize> orgs = new ArrayList<Organize>();
				// Each class in the response becomes one Organize whose members use the object id
				// as both account and personid. No organizeNumber is set here, so the summary
				// below takes its empty-number branch unless Organize supplies a default.
				for (AppNoticeObjectsList appNoticeObjectsList : objects) {
					Organize org = new Organize();
					org.setOrganizeId(appNoticeObjectsList.getClassid());
					org.setOrganizeName(appNoticeObjectsList.getClassname());
					List<AppNoticeObjects> apList = appNoticeObjectsList
							.getObject();
					List<OrganizeMember> members = new ArrayList<OrganizeMember>();
					for (AppNoticeObjects appNoticeObjects : apList) {
						OrganizeMember member = new OrganizeMember();
						member.setAccount(appNoticeObjects.getId());
						member.setName(appNoticeObjects.getName());
						member.setName(appNoticeObjects.getName());
						member.setPersonid(appNoticeObjects.getId());
						members.add(member);
					}
					org.setList(members);
					orgs.add(org);
				}
				organizes = orgs;
			}
		}		
		// Same summary rule as in setupView. It runs even when data is null, and then reuses
		// whatever organizes already held.
		if (organizes != null) {
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < organizes.size(); i++) {
				Organize organize = organizes.get(i);
				String organizeNumber = organize.getOrganizeNumber();

				if (TextUtils.isEmpty(organizeNumber)) {// 数为null，说明该Organize是一个人,并且只在Organize内保存了name
					sb.append(organize.getOrganizeName());
					sb.append(",");
				} else {
					int manNumber = Integer.parseInt(organizeNumber);
					List<OrganizeMember> organizemembers = organize.getList();
					if (manNumber == organizemembers.size()) {
						// 如果该OraganizeMember是整个班，则只显示班级名称
						sb.append(organize.getOrganizeName());
						sb.append(",");
					} else {
						for (int j = 0; j < organizemembers.size(); j++) {
							sb.append(organizemembers.get(j).getName());
							sb.append(",");
						}
					}
				}
			}
			// The length check keeps an empty summary from calling substring with an end of -1.
			tv_members.setText(sb.length() > 0 ? sb.substring(0, sb.length() - 1) : "");
		}
	
	}

	/**
	 * Gson parses the JSON array into a list. For a List type it builds an ArrayList, which makes
	 * the cast hold. An empty string leaves the previous organizes in place.
	 */
	private void getTree(String TreeStr) {
		if (!TextUtils.isEmpty(TreeStr)) {
			Gson gson = new Gson();
			Type type = new TypeToken<List<Organize>>() {
			}.getType();
			organizes = (ArrayList<Organize>) gson.fromJson(TreeStr, type);
		}
	}

	/**
	 * Shows the attachment count in tv_attach, or hides it for a null or empty list. Each item
	 * also receives the whole list so image clicks can build a gallery.
	 */
	private void setExtraResItems(final List<WorkResVo> resList) {
		if (resList == null || resList.size() == 0) {
			tv_attach.setVisibility(View.INVISIBLE);
			return;
		}
		tv_attach.setText(""+resList.size());
		tv_attach.setVisibility(View.VISIBLE);
		
		for (int i = 0; i < resList.size(); i++) {
			setExtraResItem(resList.get(i),resList);
		}
	}

	/**
	 * A non-empty soundLength makes a voice row; anything else is shown as an image thumbnail. New
	 * views are appended, so callers clear the layouts before drawing again.
	 */
	private void setExtraResItem(final WorkResVo vo,final List<WorkResVo> resVos) {
		LayoutInflater inflater = LayoutInflater.from(this);
		if (!TextUtils.isEmpty(vo.soundLength)) {// 显示语音
			extraVoiceLayout.setVisibility(View.VISIBLE);
			View itemView =  inflater.inflate(R.layout.app_class_ntf_voice_item, null);
			animImage = (ImageView) itemView.findViewById(R.id.icon_sound);
			// The layout's icon drawable must be an AnimationDrawable, or this cast throws. The
			// animation is stopped so a new row starts idle.
			AnimationDrawable anim = (AnimationDrawable)animImage.getDrawable();	//获取声音图标
			if (anim.isRunning()) {
				anim.stop();
			}
			
			final ImageView iv_read = (ImageView) itemView.findViewById(R.id.icon_sound_no_read);
			TextView tv_length = (TextView) itemView.findViewById(R.id.tv_time_length);
			ImageButton iv_delete = (ImageButton) itemView.findViewById(R.id.btn_delete);
			iv_delete.setVisibility(View.GONE);
			
			final String pcmFile = vo.getSoundFileUrl();
			// The local name is the URL hash as eight hex digits. Example: hash 255 gives
			// "000000ff.pcm", and -1 gives "ffffffff.pcm". A null URL gives "00000000.pcm".
			final String localName = String.format("%08x.pcm", pcmFile == null ? 0 : pcmFile.hashCode());
			final File audioFile = new File(LocalFileControl.getInstance(this).getAudioPath(), localName);
			// An already downloaded file counts as heard, so the unread marker is hidden.
			if(audioFile.exists()){
				iv_read.setVisibility(View.GONE);
			}else{
				iv_read.setVisibility(View.VISIBLE);
			}
			// The length must be a numeric string; otherwise Long.parseLong throws and the row is
			// never added.
			tv_length.setText(EduTools.getVoicetimeDesc(Long.parseLong(vo.getSoundLength())));
			
			itemView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Stops the icon of the previously active row before deciding whether to start
					// or stop playback.
					AnimationDrawable anim = (AnimationDrawable)animImage.getDrawable();	//获取声音图标
					if (anim.isRunning()) {
						anim.stop();
					}
					
					if (!speech.getAudioTrackRunState()) {
						audioplayerState = PLAYER_STATE_STOP;
					}
					// A click on the row that is already playing only stops it.
					if (audioplayerState == PLAYER_STATE_PLAY
							&& animImage == v.findViewById(R.id.icon_sound)) {
						audioplayerState = PLAYER_STATE_STOP;
						speech.stopAudioTrack();
					} else {
						// A click on a different row while audio plays stops the old track first,
						// so one track plays at a time.
						if (audioplayerState == PLAYER_STATE_PLAY
								&& animImage != v.findViewById(R.id.icon_sound)) {
							audioplayerState = PLAYER_STATE_STOP;
							speech.stopAudioTrack();
						}

						workMessageItemflag = (WorkMessageItem) v.getTag();
						// From here on, handler messages animate this row's icon.
						animImage = (ImageView) v.findViewById(R.id.icon_sound);
						if (!speech.getAudioTrackRunState()) {
							audioplayerState = PLAYER_STATE_STOP;
						}
						if (audioplayerState == PLAYER_STATE_STOP) {
							audioplayerState = PLAYER_STATE_PLAY;
							// An empty URL, or the literal "null", resets the state and asks the
							// user to retry instead of playing.
							if (pcmFile == null
									|| pcmFile.equals("")
									|| pcmFile
											.equals("null")) {
								audioplayerState = PLAYER_STATE_STOP;
								Toast.makeText(
										AppClassDetailActivity.this
												.getApplicationContext(),
										"正在加载语音，请稍后重试...",
										Toast.LENGTH_SHORT).show();
							} else {
								EyuPreference.I().getInt(
										"streamType", AudioManager.STREAM_MUSIC);
								android.util.Log.d(getClass().toString(), "read pcm file name:"
										+ pcmFile);
								// Plays the local copy when present. Otherwise it downloads to the
								// same path and plays once the download succeeds, so the next
								// click plays locally.
								if(audioFile.exists()){
									iv_read.setVisibility(View.GONE);
									speech.startAudioTrack(audioFile.getPath());
								}else{
									iv_read.setVisibility(View.VISIBLE);
									FinalHttp finalHttp = new FinalHttp();
									finalHttp.download(pcmFile, audioFile.getPath(), new AjaxCallBack<File>(){
										@Override
										public void onSuccess(File t) {
											super.onSuccess(t);
											if(t!=null){
												iv_read.setVisibility(View.GONE);
												speech.startAudioTrack(t.getPath());
											}
										}

										@Override
										public void onFailure(Throwable t, int errorNo, String strMsg) {
											super.onFailure(t, errorNo, strMsg);
										}
										
									});
								}
							}
						} else {
							audioplayerState = PLAYER_STATE_STOP;
							speech.stopAudioTrack();
						}
					}
				}
			});
			// Row width grows with the sound length. Example: width 1080 and padding 72 give
			// aloneWidth 504 and 8 px per unit. A length of 15000 gives 15 units, so 120 px, which
			// is then raised to the 60dp minimum.
			int padding = DisplayUtil.dip2px(getBaseContext(), 8 * 3);
			int aloneWidth =  (int) Math.floor((width - padding) / 2.0);
			long voiceTime = Long.parseLong(vo.getSoundLength())/1000;
			int oneSecondWidth = aloneWidth / 60;
			int voiceWidth = (int) (voiceTime * oneSecondWidth); 
			voiceWidth = Math.max(voiceWidth, DisplayUtil.dip2px(getBaseContext(), 60));
			
			android.util.Log.i("test", voiceTime+"***"+oneSecondWidth+"***"+voiceWidth);
			FrameLayout.LayoutParams llp = new FrameLayout.LayoutParams(
					voiceWidth, FrameLayout.LayoutParams.WRAP_CONTENT);
			// Left margin is in raw pixels, not dp.
			llp.leftMargin = 12;
			extraVoiceLayout.addView(itemView,llp);
		} else {// 显示图片
			extraPicLayout.setVisibility(View.VISIBLE);
			View itemView = inflater.inflate(R.layout.app_homework_extra_image_item, null);
			ImageView iv_logo = (ImageView) itemView.findViewById(R.id.iv_logo);
			// Four thumbnails per row. Example: width 1080 with padding 90 gives floor(990 / 4) =
			// 247 px squares.
			int padding = DisplayUtil.dip2px(getBaseContext(), 30);
			int aloneWidth =  (int) Math.floor((width - padding) / 4.0);

			iv_logo.setScaleType(ScaleType.CENTER_CROP);
			iv_logo.setBackgroundColor(Color.parseColor("#e0e0e0"));
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
					aloneWidth, aloneWidth);
			iv_logo.setLayoutParams(params);
			ImageButton iv_delete = (ImageButton) itemView.findViewById(R.id.btn_delete);
			iv_delete.setVisibility(View.GONE);
			ImageLoader.getInstance().displayImage(vo.getSmallLogoUrl(),
					iv_logo, EyuApplication.displayOptions(true, true));
			// The tag lets the click handler find this item's large URL.
			itemView.setTag(vo);
			itemView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					
					ImagePackage resPackage = new ImagePackage();
					List<String> imageList = new ArrayList<String>();
					// The gallery holds the large URLs of every non-voice item, in list order.
					// flag becomes the clicked image's index and stays 0 if no match is found or
					// the lookup throws.
					for (int i = 0; i < resVos.size(); i++) {
						WorkResVo reVo = resVos.get(i);
						String soundLength = reVo.getSoundLength();
						if(TextUtils.isEmpty(soundLength)){
							String imageUrl = reVo.getLargeLogoUrl();
							imageList.add(imageUrl);
						}
					}
					
					int flag = 0;

					try {
						for (int i = 0; i < imageList.size(); i++) {
							if (((WorkResVo) v.getTag()).getLargeLogoUrl().equals(
									imageList.get(i))) {
								flag = i;
								break;
							}
						}
					}catch (Exception e) {
						e.printStackTrace();
					}
					
					resPackage.setUrls(imageList);
					WorkExtraUtil.openPic(mContext,resPackage, flag);

				}
			});
			LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			extraPicLayout.addView(itemView,llp);
		}
	}

	private void finishActivity() {

		finish();
	}

	/**
	 * Posts the read event before tearing down. It then stops audio only if the player still
	 * reports running and the state is PLAY.
	 */
	@Override
	protected void onDestroy() {
		
		//发送消息，改变列表中为已读状态
		sendEvent();
		
		super.onDestroy();
		if (!speech.getAudioTrackRunState()) {
			audioplayerState = PLAYER_STATE_STOP;
		}
		if (audioplayerState == PLAYER_STATE_PLAY) {
			speech.stopAudioTrack();
		}
	}

	/**
	 * Only the members row is handled here.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_members:
			showMembers();
			break;
		}
	}

	/**
	 * 查询人
	 */
	private void showMembers() {
		Intent intent = new Intent(this, ShowMemberActivity.class);
		intent.putExtra("organize", organizes);
		startActivity(intent);
	}

	@Override
	protected void onPause() {

		super.onPause();
	}

	/**
	 * Queues a stop message so the icon animation halts, then stops the track. Any exception from
	 * either step is printed and ignored.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		try {
			Message message = voiceHandler.obtainMessage();
			message.what = PLAYER_STATE_STOP;
			voiceHandler.sendMessage(message);
			
			speech.stopAudioTrack();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Set from a voice row's tag on each play click.
	 */
	public WorkMessageItem workMessageItemflag = null;

	/**
	 * Created when the activity is constructed, so it handles messages on the main thread, and
	 * playback callbacks reach the views through it. STOP halts the icon animation, while PLAY and
	 * any other code start it.
	 */
	private Handler voiceHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case PLAYER_STATE_STOP:
				if (animImage != null) {
					 AnimationDrawable anim=(AnimationDrawable)
					 animImage.getDrawable();
					 if (anim.isRunning()) {
					 anim.stop();
					 }
				}
				break;
			case PLAYER_STATE_PLAY:
			default:
				if (animImage != null) {
					AnimationDrawable anim = (AnimationDrawable) animImage
							.getDrawable();
					anim.start();
				}
				break;
			}
		}
	};
	
	/** 监听播放状态的 */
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
	public void onBackPressed() {
		finishActivity();
	}
	
	private AppNotice appNotice;
	/**
	 * Posts a Bundle holding the broadcast name and an AppNotice with this id and isread 1.
	 * Subscribers to Bundle events receive it, and in school mode the id is null.
	 */
	private void sendEvent() {
		Bundle bundle = new Bundle();
		bundle.putString("broadcast", "net.cylalix.app.eyu.broadcast.AppClassList");
		appNotice = new AppNotice();
		appNotice.setNoticeid(id);
		appNotice.setIsread(1); // 设置为已读
		bundle.putSerializable("notice_class", appNotice);
		EventBus.getDefault().post(bundle);
	}

}
