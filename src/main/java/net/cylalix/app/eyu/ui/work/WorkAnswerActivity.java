/*
 * Runs the screen where a student, or a parent acting for their first listed child, writes an
 * answer to a guidance task or a homework, attaches audio, video or pictures, and submits it.
 * Attachments are produced by other screens started through action intents. Their upload results
 * come back as EventBus events and are appended to two parallel lists: one of server resource JSON
 * and one of grid beans. On submit, the text and resource list go to one of two endpoints chosen
 * by the launch mode. A successful submit posts a success Bundle on EventBus and finishes.
 */
package net.cylalix.app.eyu.ui.work;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.cylalix.app.eyu.EyuApplication;
import net.cylalix.app.eyu.R;
import net.cylalix.app.eyu.entity.ImagePackage;
import net.cylalix.app.eyu.entity.JyUser;
import net.cylalix.app.eyu.manager.AbstractWebLoadManager;
import net.cylalix.app.eyu.manager.BaseWebLoadManager;
import net.cylalix.app.eyu.manager.JyUserPaserManager;
import net.cylalix.app.eyu.ui.BaseActivity;
import net.cylalix.app.eyu.ui.UseCameraActivity;
import net.cylalix.app.eyu.ui.UserType;
import net.cylalix.app.eyu.ui.archives.utils.ImageLoader;
import net.cylalix.app.eyu.ui.dialog.lib.NiftyDialogBuilder;
import net.cylalix.app.eyu.ui.loacl.media.Constant;
import net.cylalix.app.eyu.ui.loacl.media.audio.AudioRecordActivity;
import net.cylalix.app.eyu.ui.work.bean.WorkBean;
import net.cylalix.app.eyu.ui.work.bean.WorkResponse;
import net.cylalix.app.eyu.ui.work.manager.WorkGuidanceDetailAnswerManager;
import net.cylalix.app.eyu.util.Utils;
import net.cylalix.app.eyu.utils.DisplayUtil;
import net.cylalix.app.eyu.utils.HttpActions;
import net.cylalix.app.eyu.utils.ToastUtil;
import net.cylalix.app.eyu.utils.UmengEvent;
import net.cylalix.app.eyu.widget.SimpleViewHolder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WorkAnswerActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
	/**
	 * Launch mode values carried in the "WorkType" extra; they pick both the extra that holds the
	 * target id and the submit path.
	 */
	private static final int WORK_TYPE_GUIDANCE = 0;//辅导
	private static final int WORK_TYPE_HOMEWORK = 1;//作业
	/**
	 * Text length allowed on submit; the text watcher only warns, and the submit methods reject
	 * anything longer.
	 */
	private static final int MAX_CONTENT_LIMIT = 1000;
	/**
	 * Attachment cap checked against mExtraList before any picker or recorder is opened.
	 */
	private static final int MAX_ATTACHS = 9;
	
	private GridView showSelectedPhotosGv;
	private EditText et_content;
	private ImageView mAudioBtn;
	private ImageView mVideoBtn;
    private ImageView mPicBtn;
    private ImageLoader mImageLoader;
    
    /**
     * Beans backing the attachment grid. An entry is added only when its resource has a non-empty
     * resourceId, so this list can be shorter than mResourceList.
     */
    private List<WorkBean> mExtraList = new ArrayList<WorkBean>();
    /**
     * Resource JSON objects built by newResourceObject from upload results; this is what is sent
     * on submit and what decides whether the screen counts as holding attachments.
     */
    private List<JSONObject> mResourceList = new ArrayList<JSONObject>();
	/**
	 * Square side in pixels for every grid tile, computed once in initParams.
	 */
	private int mExtraImgwidth;
	private ExtraAdapter mExtraAdapter;
	private LinearLayout mLimitLayout;
	private TextView tv_count;
	private Button mSendBtn;
	private JyUser mJyUser;
	private String mUserId;
	private String mUserName;
	private String mUserType;
	private String mChildId;
	private String mChildName;
	
	/**
	 * Stays -1 when the activity is started without the "WorkType" extra, in which case the submit
	 * button does nothing.
	 */
	private int mWorkType = -1;
	/**
	 * Decides which attach buttons are shown and whether text alone may be submitted: "1" allows
	 * all three kinds plus text-only, "2", "3" and "4" each allow only one kind.
	 */
	private String mAnswerType = "-1";
	/**
	 * Holds the guidance id in guidance mode and the homework id ("hwId") in homework mode; both
	 * submit paths send it as the target.
	 */
	private String mGuidanceId;

	/**
	 * Opens this screen in guidance mode; answerType must be non-null because it is later compared
	 * with equals.
	 */
	public static void launchByGuidance(Context context, String answerType, String guidanceId) {
		Intent intent = new Intent(context, WorkAnswerActivity.class);
		intent.putExtra("WorkType", WORK_TYPE_GUIDANCE);
		intent.putExtra("AnswerType", answerType);
		intent.putExtra("GuidanceId", guidanceId);
		context.startActivity(intent);
	}
	
	/**
	 * Opens this screen in homework mode; the id travels under "hwId" and ends up in mGuidanceId.
	 */
	public static void launchByHomeWork(Context context, String answerType, String hwId) {
		Intent intent = new Intent(context, WorkAnswerActivity.class);
		intent.putExtra("WorkType", WORK_TYPE_HOMEWORK);
		intent.putExtra("AnswerType", answerType);
		intent.putExtra("hwId", hwId);
		context.startActivity(intent);
	}
	
//	填写辅导任务答案 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.work_answer_activity);
		// Registration must happen before any picker or recorder is launched, because their upload
		// results only arrive through the onEventMainThread handlers below.
		EventBus.getDefault().register(this);
		
		// initParams must run first: it sets the user fields and tile width that the later setup
		// and adapter rely on. initData must run before initView, because setAnswerViewVisible
		// reads mAnswerType.
		initParams();
		initData();
		initTitleView();
		initView();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}
	
	/**
	 * Computes the grid tile size and loads the logged-in user from app storage. For a parent
	 * account, it also picks the first child parsed from the user's child data as the person
	 * answers are made for.
	 */
	private void initParams() {
		mImageLoader = ImageLoader.getInstance();
	    int width = DisplayUtil.getScreenWidth(this);
	    int margin = DisplayUtil.dip2px(this,5.0f);
		int offset = DisplayUtil.dip2px(this,10.0f);
		// Room taken by three gaps between four columns plus two outer margins. For example, on a
		// 1080px-wide screen at 3x density, margin=15 and offset=30, so totalOffset=120 and each
		// tile is floor(960/4)=240px.
		int totalOffset = offset * 3 + margin * 2;
		mExtraImgwidth = (int) Math.floor((width-totalOffset) / 4.0);
		
		mJyUser = (JyUser) EyuApplication.I.readObject("eyu.user");
		mUserType = mJyUser.getUsertype();
		mUserId = mJyUser.getPersonid();
		mUserName = mJyUser.getName();
		Log.e("peng", "initParams, mUserId="+mUserId);
		// If the parent has no parsable children, mChildId and mChildName stay null and are then
		// sent as the answering user.
		if(mUserType.equals(UserType.PARENT.toString())) {
			List<JyUser> jyUsers = JyUserPaserManager.parser(mJyUser.getChilds());
			if(jyUsers != null && jyUsers.size() != 0) {
				JyUser childJyUser = jyUsers.get(0);
				mChildId = childJyUser.getPersonid();
				mChildName = childJyUser.getName();
			}
		}
	}

	/**
	 * Reads the launch mode and answer type from the intent. The target id is taken from a
	 * different extra depending on the mode; an unknown mode leaves mGuidanceId null.
	 */
	private void initData() {
		Intent intent = getIntent();
		if(intent != null) {
			mWorkType = intent.getIntExtra("WorkType", -1);
			mAnswerType = intent.getStringExtra("AnswerType");
			if(mWorkType == WORK_TYPE_GUIDANCE) {
				mGuidanceId = intent.getStringExtra("GuidanceId");
			} else if(mWorkType == WORK_TYPE_HOMEWORK) {
				mGuidanceId = intent.getStringExtra("hwId");
			}
		}
	}

	/**
	 * The submit button starts disabled and grey; it is enabled by the text watcher or by
	 * updateExtraGridView once there is text or an attachment.
	 */
	private void initTitleView() {
		ImageButton backBtn = (ImageButton) findViewById(R.id.leftBtn);
		TextView title = (TextView) findViewById(R.id.title);
		mSendBtn = (Button) findViewById(R.id.rightBtn2);
		backBtn.setVisibility(View.VISIBLE);
		mSendBtn.setVisibility(View.VISIBLE);
		mSendBtn.setTextColor(getResources().getColor(R.color.font_gray));
		
		title.setText("写作业");
		mSendBtn.setText("提交");
		
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doBack();
			}
		});
		mSendBtn.setEnabled(false);
		mSendBtn.setTextColor(getResources().getColor(R.color.font_gray));
		mSendBtn.setOnClickListener(this);
	}

	/**
	 * Binds the attach buttons and the grid. The grid shares mExtraList with the adapter, so any
	 * change to the list shows up after notifyDataSetChanged.
	 */
	private void initView() {
		mAudioBtn = (ImageView) findViewById(R.id.btn_audio);
		mVideoBtn = (ImageView) findViewById(R.id.btn_video);
		mPicBtn = (ImageView) findViewById(R.id.btn_camera);
		et_content = (EditText) findViewById(R.id.editText1);
		mLimitLayout = (LinearLayout) findViewById(R.id.tv_limit_layout);
		tv_count = (TextView) findViewById(R.id.tv_count);
		
		mAudioBtn.setOnClickListener(this);
		mVideoBtn.setOnClickListener(this);
		mPicBtn.setOnClickListener(this);
		
		showSelectedPhotosGv = (GridView) findViewById(R.id.gv_input_extra);
		// A transparent selector hides the default press highlight; taps are handled by listeners
		// on each tile view instead.
		showSelectedPhotosGv.setSelector(new ColorDrawable(0));
		showSelectedPhotosGv.setOnItemClickListener(this);
		mExtraAdapter = new ExtraAdapter(mExtraList); 
		showSelectedPhotosGv.setAdapter(mExtraAdapter);
		
		et_content.addTextChangedListener(mTextWatcher);
		// setFilters replaces any filters defined in the layout, so emojiFilter is the only input
		// filter; length is not capped while typing.
		et_content.setFilters(new InputFilter[]{emojiFilter});
		
		setAnswerViewVisible();
		setGridViewVisible();
	}
	
	//根据答案类型设定不同按钮的显示
	private void setAnswerViewVisible() {
		// Any value other than "1" to "4" hides all three attach buttons, leaving text as the only
		// input.
		if(mAnswerType.equals("3")) {
			mAudioBtn.setVisibility(View.VISIBLE);
			mVideoBtn.setVisibility(View.GONE);
			mPicBtn.setVisibility(View.GONE);
		} else if(mAnswerType.equals("4")) {
			mAudioBtn.setVisibility(View.GONE);
			mVideoBtn.setVisibility(View.VISIBLE);
			mPicBtn.setVisibility(View.GONE);
		} else if(mAnswerType.equals("2")) {
			mAudioBtn.setVisibility(View.GONE);
			mVideoBtn.setVisibility(View.GONE);
			mPicBtn.setVisibility(View.VISIBLE);
		} else if(mAnswerType.equals("1")) {
			mAudioBtn.setVisibility(View.VISIBLE);
			mVideoBtn.setVisibility(View.VISIBLE);
			mPicBtn.setVisibility(View.VISIBLE);
		} else {
			mAudioBtn.setVisibility(View.GONE);
			mVideoBtn.setVisibility(View.GONE);
			mPicBtn.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Leaves at once when nothing was typed or uploaded; otherwise it asks for confirmation, since
	 * leaving discards the text and the uploaded resource list.
	 */
	private void doBack() {
		String content = et_content.getText().toString();
		// Checks mResourceList, not mExtraList, so an uploaded resource with an empty resourceId
		// still triggers the confirmation.
		if(TextUtils.isEmpty(content) && mResourceList.isEmpty()) {
			finish();
		} else {
			final NiftyDialogBuilder dialogBuilder=NiftyDialogBuilder.getInstance(this);
	        dialogBuilder
	                .withTitle("确定放弃正在编辑的作业内容？")
	                .withMessage(null);
	        dialogBuilder
	                .withDividerColor(null)
	                .withButtonLeftText("确定")
	                .withButtonRightText("取消")
	                .setButtonLeftClick(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dialogBuilder.dismiss();
							finish();
						}
	                }).setButtonRightClick(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dialogBuilder.dismiss();
						}
	                }).show();
		}
	}
	
	@Override 
	public void onBackPressed() { 
        doBack();
	}
	
	//提交辅导任务答案
	private void addAnswer() {
		// Disabled up front so a second tap cannot send twice. Each exit path below (validation
		// failure, error callback, end callback) turns it back on.
		mSendBtn.setEnabled(false);
		WorkGuidanceDetailAnswerManager manager = new WorkGuidanceDetailAnswerManager();
		// The listener is set before the request starts. On success it posts the guidance success
		// event, shows a toast and closes; any other result code only shows a failure toast.
		manager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<WorkResponse>() {
			@Override
			public void OnStart() {
				showDialog("请稍候");
			}

			@Override
			public void OnError(String error) {
				// The progress dialog is dismissed only when an error text is present. An empty
				// error leaves the dialog showing, though the button is re-enabled.
				mSendBtn.setEnabled(true);
				if (!TextUtils.isEmpty(error)) {
					if (!isFinishing()) {
						Toast.makeText(WorkAnswerActivity.this, error, Toast.LENGTH_SHORT).show();
						dismissdialog();
					}
				}
			}
			
			@Override
			public void OnEnd(WorkResponse result) {
				if(!isFinishing()) {
					dismissdialog();
				}
				mSendBtn.setEnabled(true);
				if (result != null) {
					// "000000" is the result string this screen treats as a successful submit.
					if (!TextUtils.isEmpty(result.getResult()) && "000000".equals(result.getResult())) {
						sendCommitGuidanceSuccessMsg();
						Toast.makeText(WorkAnswerActivity.this, "提交成功", Toast.LENGTH_SHORT).show();;
						finish();
					} else {
						Toast.makeText(WorkAnswerActivity.this, "提交失败", Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
		
		String content = et_content.getText().toString();
		String userId = mUserId;
		String userName = mUserName;
		// A parent submits as the selected child, so the child's id and name replace the account's
		// own.
		if(mUserType.equals(UserType.PARENT.toString())) {
			userId = mChildId;
			userName = mChildName;
		}
		// The guidance endpoint receives the resource objects exactly as built by
		// newResourceObject, unlike the homework path, which reshapes each one.
		JSONArray fileList = new JSONArray();
		for (int i = 0; i < mResourceList.size(); i++) {
			fileList.put(mResourceList.get(i));
		}
		// Repeats the empty check here because addAnswer can be reached by a tap on the submit
		// button whenever mAnswerType is "1", even with no content.
		if(TextUtils.isEmpty(content) && mResourceList.isEmpty()) {
			Toast.makeText(this, "发送内容不能为空", Toast.LENGTH_SHORT).show();
			mSendBtn.setEnabled(true);
		} else {
			// Compares against the literal 1000, the same value as MAX_CONTENT_LIMIT. For example,
			// 1001 characters shows the limit toast and sends nothing.
			if(content.length() > 1000) {
				Toast.makeText(this, "输入内容不能超过1000字符", Toast.LENGTH_SHORT).show();
				mSendBtn.setEnabled(true);
			} else {
				// The analytics event is logged when the request is issued, not when it succeeds.
				manager.addAnswer(mGuidanceId, userId, userName, content, fileList);
				
				HashMap<String, String> map=new HashMap<String, String>();
				map.put("type", "work_commit_guidance");
				UmengEvent.addEvent(this, "action_work_detail", map);
			}
		}
    }
	
	//提交混合作业答案
	private void commitBlendHomeWork() {
		// Homework submit. It follows the same flow as addAnswer, but builds a JSON body itself
		// and posts it to COMMIT_BLEND_HOMEWORK, parsing the raw string reply.
		mSendBtn.setEnabled(false);
		BaseWebLoadManager manager = new BaseWebLoadManager();
		manager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<String>() {
			@Override
			public void OnStart() {
				showDialog("请稍候");
			}

			@Override
			public void OnError(String error) {
				mSendBtn.setEnabled(true);
				if (!TextUtils.isEmpty(error)) {
					if (!isFinishing()) {
						Toast.makeText(WorkAnswerActivity.this, error, Toast.LENGTH_SHORT).show();
						dismissdialog();
					}
				}
			}
			
			@Override
			public void OnEnd(String result) {
				if(!isFinishing()) {
					dismissdialog();
				}
				mSendBtn.setEnabled(true);
				// A null reply does nothing beyond re-enabling the button. A non-JSON reply shows
				// the network failure toast, and a JSON reply with another result shows the
				// server's "desc" text.
				if (result != null) {
					if (!TextUtils.isEmpty(result)) {
						try {
							JSONObject jsonObject = new JSONObject(result);
							if (jsonObject.optString("result").equals("000000")) {
								sendCommitHomeworkSuccessMsg();
								Toast.makeText(WorkAnswerActivity.this, "提交成功", Toast.LENGTH_SHORT).show();;
								finish();
							} else {
								ToastUtil.showLongToast(WorkAnswerActivity.this,
										jsonObject.optString("desc"));
							}
						} catch (JSONException e) {
							ToastUtil.showLongToast(WorkAnswerActivity.this,
									"提交失败，请检查您的网络状况");
							e.printStackTrace();
						}
					} else {
						Toast.makeText(WorkAnswerActivity.this, "提交失败", Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
		
		String content = et_content.getText().toString();
		String userId = mUserId;
		String userName = mUserName;
		if(mUserType.equals(UserType.PARENT.toString())) {
			userId = mChildId;
			userName = mChildName;
		}
		JSONArray fileList = new JSONArray();
		for (int i = 0; i < mResourceList.size(); i++) {
			// Each resource is converted to the homework field names by newHwResourceObject before
			// being added.
			fileList.put(newHwResourceObject(mResourceList.get(i)));
		}
		if(TextUtils.isEmpty(content) && mResourceList.isEmpty()) {
			Toast.makeText(this, "发送内容不能为空", Toast.LENGTH_SHORT).show();
			mSendBtn.setEnabled(true);
		} else {
			if(content.length() > 1000) {
				Toast.makeText(this, "输入内容不能超过1000字符", Toast.LENGTH_SHORT).show();
				mSendBtn.setEnabled(true);
			} else {
				// "descriptions" is always present (empty string when there is no text), while
				// "fileResource" is added only when at least one file exists.
				JSONObject json = new JSONObject();
				try {
					json.put("userId", userId);
					json.put("hwId", mGuidanceId);
					json.put("userName", userName);
					if(!TextUtils.isEmpty(content)) {
						json.put("descriptions", content);
					} else {
						json.put("descriptions", "");
					}
					if(fileList != null && fileList.length() > 0 ){
					    json.put("fileResource", fileList);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				// The request is started after the listener is attached, so OnStart shows the wait
				// dialog for this call.
				manager.startWorkJSONObjectLoad(HttpActions.COMMIT_BLEND_HOMEWORK, json);
				HashMap<String, String> map=new HashMap<String, String>();
				map.put("type", "work_commit_homework");
				UmengEvent.addEvent(this, "action_work_detail", map);
			}
		}
    }
	
	/**
	 * Renames fields from the shape made by newResourceObject into the homework shape:
	 * resourceName becomes resourceOldName, ext becomes resourceExt, length becomes resourceSize,
	 * and fid and md5 are copied. Missing fields become empty strings through optString.
	 */
	private JSONObject newHwResourceObject(JSONObject extraObject) {
		JSONObject resourceObject = new JSONObject();
		try {
			resourceObject.put("resourceOldName", extraObject.optString("resourceName"));
			resourceObject.put("resourceExt", extraObject.optString("ext"));
			resourceObject.put("resourceSize", extraObject.optString("length"));
			// Every file is sent with fileType "2", whatever kind the attachment is.
			resourceObject.put("fileType","2");
			resourceObject.put("fid", extraObject.optString("fid"));
			resourceObject.put("md5", extraObject.optString("md5"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return resourceObject;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_audio:
			// With MAX_ATTACHS at 9, the recorder opens only while fewer than 9 tiles exist. The
			// count uses grid beans, so resources without a resourceId are not counted.
			if(mExtraList != null && mExtraList.size() < MAX_ATTACHS) {
				String userId = mUserId;
				if(mUserType.equals(UserType.PARENT.toString())) {
					userId = mChildId;
				}
				// The recorder receives the answering user's id (the child's for a parent) and the
				// target id. Its upload result returns through onEventMainThread(Bundle).
				AudioRecordActivity.launchToStudentCommitWorkAnswer(this, userId, mGuidanceId);
			} else {
				Toast.makeText(this, "最多只能上传9个附件", Toast.LENGTH_LONG).show();
			}
			break;
		case R.id.btn_video:
			if(mExtraList != null && mExtraList.size() < MAX_ATTACHS) {
				String userId = mUserId;
				if(mUserType.equals(UserType.PARENT.toString())) {
					userId = mChildId;
				}
				openLoaclVideo(userId);
			} else {
				Toast.makeText(this, "最多只能上传9个附件", Toast.LENGTH_LONG).show();
			}
			break;
		case R.id.rightBtn2:
			// Answer type "1" allows a text-only submit. Every other type needs at least one
			// uploaded resource. For example, type "3" with no resources shows a toast asking for
			// audio.
			if(mAnswerType.equals("1") || !mResourceList.isEmpty()) {
				if(mWorkType == WORK_TYPE_GUIDANCE) {
					addAnswer();
				} else if(mWorkType == WORK_TYPE_HOMEWORK) {
					commitBlendHomeWork();
				}
			} else {
				// getTypeStr gives an empty word for type "1" or unknown types, though type "1"
				// never reaches this branch.
				Toast.makeText(this, "必须添加" + getTypeStr() + "附件后才能提交作业", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.btn_camera:
			if(mExtraList != null && mExtraList.size() < MAX_ATTACHS) {
				String userId = mUserId;
				if(mUserType.equals(UserType.PARENT.toString())) {
					userId = mChildId;
				}
				openCustomGallery(userId);
			} else {
				Toast.makeText(this, "最多只能上传9个附件", Toast.LENGTH_LONG).show();
			}
			break;
		}
	}
	
	/**
	 * Maps the answer type to the attachment kind named in the submit toast: "2" picture, "3"
	 * audio, "4" video, anything else empty.
	 */
	private String getTypeStr() {
		String str = "";
		if(mAnswerType.equals("2")) {
			str = "图片";
		} else if(mAnswerType.equals("3")) {
			str = "音频";
		} else if(mAnswerType.equals("4")) {
			str = "视频";
		}
		return str;
	}
	
	/**
	 * Opens the multi-picture picker by action name. The "limit" extra is the remaining room, for
	 * example 9 - 3 existing tiles = 6 more pictures.
	 */
	private void openCustomGallery(String userId) {
		Intent intent = new Intent("net.cylalix.app.eyu.ACTION_MULTIPLE_PICK_TO_STUDENT_WORK_ANSWER_UPLOAD_JIAXIAOBANG");
	    intent.putExtra("limit", 9-mExtraList.size());
	    intent.putExtra("UserId", userId);
		startActivity(intent);
	}
	
	/**
	 * Opens the video picker by action name with no count limit; its upload result arrives as a
	 * Bundle event with answer_type "4".
	 */
	private void openLoaclVideo(String userId) {
		Intent intent = new Intent("net.cylalix.app.eyu.ACTION_VIDEO_PICK_TO_STUDENT_WORK_ANSWER_UPLOAD_JIAXIAOBANG");
		intent.putExtra("UserId", userId);
		startActivity(intent);
    }
	
	/**
	 * Starts the camera screen for a result tagged PICK_FROM_CAMERA; no click path in this class
	 * calls it.
	 */
	protected void openImageCaptureMenu() {
		Intent intent = new Intent(this,UseCameraActivity.class);
		startActivityForResult(intent, PICK_FROM_CAMERA);
	}
	private static final int PICK_FROM_CAMERA = 1;
	
	/**
	 * Asks the media scanner to index the file at filePath as a JPEG. Both callbacks are empty, so
	 * the outcome is not observed.
	 */
	public void insertImage(String filePath){
		MediaScannerConnection.scanFile(this,new String[] { filePath }, new String[] { "image/jpeg" }, new MediaScannerConnection.MediaScannerConnectionClient() {
			@Override
			public void onMediaScannerConnected() {
				
			}
			@Override
			public void onScanCompleted(String path, Uri uri) {
				
			}
		});
	}
	
	/**
	 * Builds the resource record kept in mResourceList from the upload's extra_info. The upload's
	 * resourceUrl is stored as "fid", and resourceExt and resourceSize are stored as "ext" and
	 * "length". The answering user and the platform code are attached, and missing upload fields
	 * become empty strings.
	 */
	private JSONObject newResourceObject(JSONObject extraObject) {
		JSONObject resourceObject = new JSONObject();
		try {
			String userId = mUserId;
			String userName = mUserName;
			if(mUserType.equals(UserType.PARENT.toString())) {
				userId = mChildId;
				userName = mChildName;
			}
			resourceObject.put("resourceId", extraObject.optString("resourceId"));
			resourceObject.put("resourceName", extraObject.optString("resourceName"));
			resourceObject.put("userId", userId);
			resourceObject.put("userName", userName);
			resourceObject.put("platformCode", mJyUser.getPlatformCode());
			resourceObject.put("ext", extraObject.optString("resourceExt"));
			resourceObject.put("length", extraObject.optString("resourceSize"));
			resourceObject.put("fid", extraObject.optString("resourceUrl"));
			resourceObject.put("md5", extraObject.optString("md5"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return resourceObject;
	}
	
	/**
	 * Records an uploaded audio: the resource always joins mResourceList, but the grid tile is
	 * added only when resourceId is non-empty. resourceObject is never null when called from the
	 * Bundle handler, so the failure toast is not reached from there.
	 */
	private void createVoiceExtra(Bundle bundle, JSONObject resourceObject) {
		String path = bundle.getString("path");
		if(resourceObject != null) {
			mResourceList.add(resourceObject);
			WorkBean voice = new WorkBean();
			voice.setExtraTypeStr("3");
			voice.setResourceId(resourceObject.optString("resourceId"));
			voice.setUrl(path);
			if(!TextUtils.isEmpty(resourceObject.optString("resourceId"))) {
				mExtraList.add(voice);
			}
		} else {
			Toast.makeText(this, "上传附件失败", Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * Same rule as createVoiceExtra for a picture; the bundle's "path" is the local file shown in
	 * the tile.
	 */
	private void createPicExtra(Bundle bundle, JSONObject resourceObject) {
		String imgPath = bundle.getString("path");
		if(resourceObject != null) {
			mResourceList.add(resourceObject);
			WorkBean pic = new WorkBean();
			pic.setExtraTypeStr("2");
			pic.setResourceId(resourceObject.optString("resourceId"));
			pic.setUrl(imgPath);
			if(!TextUtils.isEmpty(resourceObject.optString("resourceId"))) {
				mExtraList.add(pic);
			}
		} else {
			Toast.makeText(this, "上传附件失败", Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * Same rule as createVoiceExtra for a video; the local path is later used for the thumbnail
	 * and playback.
	 */
	private void createVideoExtra(Bundle bundle, JSONObject resourceObject) {
		String path = bundle.getString("path");
		if(resourceObject != null) {
			mResourceList.add(resourceObject);
			WorkBean video = new WorkBean();
			video.setExtraTypeStr("4");
			video.setResourceId(resourceObject.optString("resourceId"));
			video.setUrl(path);
			if(!TextUtils.isEmpty(resourceObject.optString("resourceId"))) {
				mExtraList.add(video);
			}
		} else {
			Toast.makeText(this, "上传附件失败", Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * Refreshes the grid after any add or delete and re-derives the submit button. It is enabled
	 * in green when there is a tile or text, otherwise disabled in grey; the text length is not
	 * checked here.
	 */
	private void updateExtraGridView() {
		if(mExtraList != null) {
			mExtraAdapter.setExtraList(mExtraList);
			String content = et_content.getText().toString();
			if(mExtraList.isEmpty() && TextUtils.isEmpty(content)) {
				mSendBtn.setEnabled(false);
				mSendBtn.setTextColor(getResources().getColor(R.color.font_gray));
			} else {
				mSendBtn.setEnabled(true);
				mSendBtn.setTextColor(getResources().getColor(R.color.green_d));
			}
		}
		setGridViewVisible();
	}
	
	private void setGridViewVisible() {
		if(mExtraList.isEmpty()) {
			showSelectedPhotosGv.setVisibility(View.GONE);
		} else {
			showSelectedPhotosGv.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Removes the tile and then the first resource whose resourceId matches it. Returning right
	 * after the removal avoids continuing the index loop over a list that just shrank.
	 */
	private void deleteExtra(WorkBean workExtraUIBean) {
		mExtraList.remove(workExtraUIBean);
		if(!mResourceList.isEmpty()) {
			for(int i=0;i<mResourceList.size();i++){
				JSONObject extraObject = mResourceList.get(i);
				String resourceUrl = extraObject.optString("resourceId");
				if(resourceUrl.equals(workExtraUIBean.getResourceId())) {
					mResourceList.remove(extraObject);
					return;
				}
			}
		}
	}
	
	/**
	 * Reads an audio file's length on a worker thread by preparing a MediaPlayer on the local
	 * path. The milliseconds are stashed in the TextView's tag, then formatted on the UI thread
	 * and cached in the bean, so rebinding the tile skips the probe.
	 */
	private void setAudioDuration(final TextView tv, final String url,
			final WorkBean workExtraUIBean) {
		new Thread() {
			public void run() {
				super.run();
				MediaPlayer player = new MediaPlayer();
				try {
					player.setDataSource(url);
					player.prepare();
					int duration = player.getDuration();
					// If setDataSource or prepare throws, the tag is left as it was, and the UI
					// step returns early when it is null.
					tv.setTag(duration);
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					try {
						player.stop();
					} catch (IllegalStateException e) {
						e.printStackTrace();
					}
					player.release();
				}

				WorkAnswerActivity.this.runOnUiThread(new Runnable() {
					public void run() {
						Object object = tv.getTag();

						if (tv == null || object == null)
							return;
						int time = (Integer) object;
						// The "mm:ss" pattern turns the millisecond duration into minutes and
						// seconds. For example, 65000 ms is shown as "01:05".
						SimpleDateFormat sdf = new SimpleDateFormat("mm:ss");
						String durStr = sdf.format(new Date(time));

						if (!TextUtils.isEmpty(durStr)) {
							tv.setText(durStr);
						}
						workExtraUIBean.setVoice_lenght(durStr);
					}
				});

			}
		}.start();
	}
	
	/**
	 * Builds a video thumbnail off the UI thread at the tile size and sets it when ready; an empty
	 * url or a null bitmap leaves the image view unchanged.
	 */
	private void loadVideoThumb(final String url, final ImageView imgView, final int width, final int height) {
		new AsyncTask<Void, Void, Bitmap>() {
			@Override
            protected Bitmap doInBackground(Void... params) {
            	return TextUtils.isEmpty(url) ? null : Utils.createVideoThumbnail(url, width, height);
            }
			
			@Override
			protected void onPostExecute(Bitmap bm) {
				if(bm != null ) {
					int w = bm.getWidth();
					int h = bm.getHeight();
					Log.e("peng", "loadVideoThumb, w="+w+", h="+h);
					imgView.setImageBitmap(bm);
				}
			}
        }.execute();
	}
	
	/**
	 * Left empty because each tile's own click listener, set in the adapter, opens the picture,
	 * audio or video.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) { }

	/**
	 * Keeps the submit button and the counter in step with the text. Lengths 1..899 enable the
	 * button and hide the counter. Lengths 900..1000 show the count in grey. Lengths above 1000
	 * still enable the button but show the count in red, since addAnswer and commitBlendHomeWork
	 * reject it.
	 */
	private TextWatcher mTextWatcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            if (s != null) {
                int length = s.length();
                if (length > 0 && length <= MAX_CONTENT_LIMIT) {
                	mSendBtn.setEnabled(true);
                	mSendBtn.setTextColor(getResources().getColor(R.color.green_d));
                	// For example, typing the 900th character makes the counter visible with
                	// "900".
                	if(length > 899) {
                		mLimitLayout.setVisibility(View.VISIBLE);
                		tv_count.setText(String.valueOf(length));
                		tv_count.setTextColor(Color.parseColor("#888888"));
                	} else {
                		mLimitLayout.setVisibility(View.INVISIBLE);
                	}
                } else if (length != 0) {
                	mSendBtn.setEnabled(true);
                	mSendBtn.setTextColor(getResources().getColor(R.color.green_d));
                	mLimitLayout.setVisibility(View.VISIBLE);
                	tv_count.setText(String.valueOf(length));
                	tv_count.setTextColor(Color.parseColor("#E14326"));
                } else {
                	// With the text cleared, the button state falls back to whether any attachment
                	// tile exists.
                	if(mExtraList.isEmpty()) {
                		mSendBtn.setEnabled(false);
                    	mSendBtn.setTextColor(getResources().getColor(R.color.font_gray));
                	} else {
                		mSendBtn.setEnabled(true);
                    	mSendBtn.setTextColor(getResources().getColor(R.color.green_d));
                	}
                	mLimitLayout.setVisibility(View.INVISIBLE);
                }
            }
        }
    };
    
    /**
     * Tells other EventBus subscribers that a guidance answer was submitted. This bundle has no
     * "student_work_answer" key, so this activity's own Bundle handler ignores it.
     */
    private void sendCommitGuidanceSuccessMsg() {
    	Bundle bundle = new Bundle();
    	bundle.putBoolean("CommitGuidanceSuccess", true);
    	EventBus.getDefault().post(bundle);
    }
    
    /**
     * Homework counterpart of sendCommitGuidanceSuccessMsg, flagged with "CommitHomeworkSuccess".
     */
    private void sendCommitHomeworkSuccessMsg() {
    	Bundle bundle = new Bundle();
    	bundle.putBoolean("CommitHomeworkSuccess", true);
    	EventBus.getDefault().post(bundle);
    }
    
    /**
     * Handles picker events as Intents. Only a picture-picker event flagged as a camera shot is
     * acted on, and it opens the image preview for the answering user, which then uploads the
     * picture.
     */
    public void onEventMainThread(Intent intent) {
    	if(intent != null) {
    		String action = intent.getStringExtra("action");
    		boolean useCameraFlag = intent.getBooleanExtra("Use_Camera_flag", false);
    		if (!TextUtils.isEmpty(action) && action.equals("net.cylalix.app.eyu.ACTION_MULTIPLE_PICK_TO_STUDENT_WORK_ANSWER_UPLOAD_JIAXIAOBANG")) {
    			if(useCameraFlag) {
	    			String path = intent.getStringExtra("image_path");
	    			if(mUserType.equals(UserType.PARENT.toString())) {
	    				ImagePreviewActivity.launchToStudentCommitWorkAnswer(this, path, mChildId);
	    			} else {
	    				ImagePreviewActivity.launchToStudentCommitWorkAnswer(this, path, mUserId);
	    			}
    			}
    		}
    	}
	}
    
    //附件上传至服务器返回的结果
 	public void onEventMainThread(Bundle bundle) {
 		// Handles upload results. A bundle counts only when "student_work_answer" equals
 		// Constant.UPLOAD_SUCCESS; its "extra_info" JSON becomes a resource, and "answer_type"
 		// picks the kind of tile. Malformed extra_info is printed and dropped without a toast.
 		if (bundle != null) {
 			String status = bundle.getString("student_work_answer");
 			if (Constant.UPLOAD_SUCCESS.equals(status)) {
 				String extraInfo = bundle.getString("extra_info");
 				try {
					JSONObject extraObject = new JSONObject(extraInfo);
					String answer_type = bundle.getString("answer_type");
					if (answer_type != null) {
						// The resource is built before the type check, so an answer_type other
						// than "2", "3" or "4" adds nothing, but the grid and button are still
						// refreshed.
						JSONObject resourceObject = newResourceObject(extraObject);
						if (answer_type.equals("3")) {//录音完毕返回
							createVoiceExtra(bundle, resourceObject);
						} else if (answer_type.equals("4")) {//录制视频完毕返回
							createVideoExtra(bundle, resourceObject);
						} else if (answer_type.equals("2")) {//拍照或选择图片完毕返回
							Log.e("peng", "WorkAnswerActivity---------->ANSWER_PIC, extraObject = " +  extraObject);
							createPicExtra(bundle, resourceObject);
						}
						updateExtraGridView();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
 			}
 		}
 	}
    
    /**
     * Adapter for the attachment grid, choosing one of three tile layouts from each bean's type
     * string and wiring delete and open actions on each tile.
     */
    private class ExtraAdapter extends BaseAdapter {
		List<WorkBean> extraList;
		
		public ExtraAdapter(List<WorkBean> extraList) {
			this.extraList = extraList;
		}

		@Override
		public int getCount() {
			return extraList.size();
		}

		@Override
		public WorkBean getItem(int position) {
			return extraList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public int getItemViewType(int position) {
			// getExtraType() minus one must land in 0..2 to match the three view types declared
			// below, which lets convertView recycling keep layouts of the same kind.
			return extraList.get(position).getExtraType() - 1;
		}
		
		@Override
		public int getViewTypeCount() {
			return 3;
		}
		
		/**
		 * Called with the same mExtraList object the adapter already holds, so the call mainly
		 * serves to trigger notifyDataSetChanged.
		 */
		public void setExtraList(List<WorkBean> list) {
			this.extraList = list;
			notifyDataSetChanged();
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Dispatches on the type string, not on getItemViewType, to choose the layout and the
			// binder.
			String typeStr = extraList.get(position).getExtraTypeStr();
			SimpleViewHolder viewHolder = null;
			if(typeStr.equals("3")) {
				viewHolder = SimpleViewHolder.get(WorkAnswerActivity.this, convertView, parent, R.layout.work_detail_extra_audio_item);
				initExtraAudioView(extraList.get(position), viewHolder);
			} else if(typeStr.equals("4")) {
				viewHolder = SimpleViewHolder.get(WorkAnswerActivity.this, convertView, parent, R.layout.work_detail_extra_video_item);
				initExtraVideoView(extraList.get(position), viewHolder);
			} else if(typeStr.equals("2")) {
				viewHolder = SimpleViewHolder.get(WorkAnswerActivity.this, convertView, parent, R.layout.work_detail_extra_image_item);
				initExtraPicView(extraList.get(position), viewHolder);
			}
			return viewHolder.getConvertView();
		}

		private void initExtraPicView(final WorkBean workExtraUIBean,
				SimpleViewHolder viewHolder) {
			ImageView iv_logo = (ImageView) viewHolder.getView(R.id.iv_logo);
			ImageView delete = (ImageView) viewHolder.getView(R.id.btn_delete);
			delete.setVisibility(View.VISIBLE);
			iv_logo.setScaleType(ImageView.ScaleType.CENTER_CROP);
			iv_logo.setLayoutParams(new FrameLayout.LayoutParams(mExtraImgwidth,
					mExtraImgwidth));
			com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage("file://"+workExtraUIBean.getUrl(),
					iv_logo, EyuApplication.displayOptions(true, true));
			delete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					deleteExtra(workExtraUIBean);
					updateExtraGridView();
				}
			});
			viewHolder.getConvertView().setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ImagePackage imagePackage = new ImagePackage();
					List<String> urls = new ArrayList<String>();
					for(int i = 0; i < extraList.size(); i++) {
						WorkBean workExtraUIBean = extraList.get(i);
						if(workExtraUIBean.getExtraTypeStr().equals("2")) {
							urls.add(workExtraUIBean.getUrl());						
						}
					}
					// Finds the tapped picture's position among picture tiles only. For example,
					// with tiles [audio, pic A, pic B], tapping B gives index 1. A path that
					// occurs twice resolves to its first occurrence.
					int index = 0;
					for(int i=0; i<urls.size(); i++) {
						if(workExtraUIBean.getUrl().equals(urls.get(i))) {
							index = i;
							break;
						}
					}
					imagePackage.setUrls(urls);
					WorkExtraUtil.openPic(WorkAnswerActivity.this, imagePackage, index);
				}
			});
		}
		
		/**
		 * Binds an audio tile. The duration comes from the bean if it is cached, otherwise it is
		 * probed in the background by setAudioDuration; tapping plays the local file.
		 */
		private void initExtraAudioView(final WorkBean workExtraUIBean, SimpleViewHolder viewHolder) {
			LinearLayout lay = (LinearLayout) viewHolder.getView(R.id.lay);
			lay.setLayoutParams(new RelativeLayout.LayoutParams(mExtraImgwidth, mExtraImgwidth));
			ImageView delete = (ImageView) viewHolder.getView(R.id.btn_delete);
			delete.setVisibility(View.VISIBLE);
			delete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					deleteExtra(workExtraUIBean);
					updateExtraGridView();
				}
			});
			TextView timeView = (TextView) viewHolder.getView(R.id.tv_time_length);
			String time_lenght = workExtraUIBean.getVoice_lenght();
			if (TextUtils.isEmpty(time_lenght)) {
				String voice_path = workExtraUIBean.getUrl();
				setAudioDuration(timeView, voice_path, workExtraUIBean);
			} else {
				timeView.setText(time_lenght);
			}
			viewHolder.getConvertView().setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					WorkExtraUtil.openLocalAudio(WorkAnswerActivity.this,
							workExtraUIBean.getUrl());
				}
			});
		}
		
		/**
		 * Binds a video tile with an overlay sized like the thumbnail. The thumbnail is loaded
		 * asynchronously at every bind; exceptions from opening the video are printed and
		 * swallowed.
		 */
		private void initExtraVideoView(final WorkBean workExtraUIBean, SimpleViewHolder viewHolder) {
			ImageView iv_logo = (ImageView) viewHolder.getView(R.id.iv_logo);
			iv_logo.setScaleType(ImageView.ScaleType.CENTER_CROP);
			iv_logo.setLayoutParams(new FrameLayout.LayoutParams(mExtraImgwidth,
					mExtraImgwidth));
			ImageView iv_logo_cover = (ImageView) viewHolder.getView(R.id.iv_logo_cover);
			iv_logo_cover.setLayoutParams(new FrameLayout.LayoutParams(mExtraImgwidth, mExtraImgwidth));
			ImageView delete = (ImageView) viewHolder.getView(R.id.btn_delete);
			delete.setVisibility(View.VISIBLE);
			delete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					deleteExtra(workExtraUIBean);
					updateExtraGridView();
				}
			});
			loadVideoThumb(workExtraUIBean.getUrl(), iv_logo, mExtraImgwidth, mExtraImgwidth);
			viewHolder.getConvertView().setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						WorkExtraUtil.openVideo(WorkAnswerActivity.this,workExtraUIBean.getUrl());
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		}
	}
    
    /**
     * Rejects any inserted text containing a character in the pattern's ranges. Returning an empty
     * string drops the whole inserted chunk, including other characters pasted with it, while
     * returning null keeps the input as typed.
     */
    InputFilter emojiFilter = new InputFilter() {
        // The first two ranges are written as surrogate pairs because those characters lie outside
        // the 16-bit range; the case flags have no effect on these symbols.
        Pattern emoji = Pattern.compile(
            "[\uD83C\uDC00-\uD83C\uDFFF]|[\uD83D\uDC00-\uD83D\uDFFF]|[\u2600-\u27ff]",
            Pattern.UNICODE_CASE | Pattern.CASE_INSENSITIVE);

        @Override
        public CharSequence filter(CharSequence source, int start, int end,
            Spanned dest, int dstart, int dend) {
            Matcher emojiMatcher = emoji.matcher(source);
            if (emojiMatcher.find()) {
                return "";
            }
            return null;
        }
    };
}
