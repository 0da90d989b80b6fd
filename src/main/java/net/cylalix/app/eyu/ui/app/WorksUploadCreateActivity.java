/*
 * Screen for submitting a piece of work: the user types a title and content, adds pictures, audio,
 * video or chosen resources, and posts everything as one JSON form field. Resource picks come back
 * through onActivityResult and uploaded media arrive as EventBus Bundle events; each is turned
 * into a WorkBean in mExtraList plus a JSON entry in mResourceList. ExtraAdapter holds the same
 * mExtraList instance and draws it as a grid, choosing a layout per attachment type, and every
 * delete button removes an item from both lists and refreshes the grid. The submit button calls
 * sendClassNotifyMessage, which builds the request from the text fields and mExtraList and posts
 * it to works_upload_url, whose session parameter is set in onCreate or by getUserSession.
 * onCreate registers with EventBus so events can arrive, and onDestroy unregisters.
 */
package net.cylalix.app.eyu.ui.app;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;

import de.greenrobot.event.EventBus;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.cylalix.app.eyu.EyuApplication;
import net.cylalix.app.eyu.EyuPreference;
import net.cylalix.app.eyu.R;
import net.cylalix.app.eyu.entity.ChooseItemBean;
import net.cylalix.app.eyu.entity.ContactSelectedBean;
import net.cylalix.app.eyu.entity.Grade;
import net.cylalix.app.eyu.entity.GradeInfo;
import net.cylalix.app.eyu.entity.ImagePackage;
import net.cylalix.app.eyu.entity.JyUser;
import net.cylalix.app.eyu.entity.Organize;
import net.cylalix.app.eyu.entity.ResInfo;
import net.cylalix.app.eyu.http.AjaxCallBack;
import net.cylalix.app.eyu.http.AjaxParams;
import net.cylalix.app.eyu.http.FinalHttp;
import net.cylalix.app.eyu.ui.BaseActivity;
import net.cylalix.app.eyu.ui.UseCameraActivity;
import net.cylalix.app.eyu.ui.loacl.media.Constant;
import net.cylalix.app.eyu.ui.loacl.media.MediaUtils;
import net.cylalix.app.eyu.ui.loacl.media.audio.AudioRecordActivity;
import net.cylalix.app.eyu.ui.resources.WorkChooseResourcesActivity;
import net.cylalix.app.eyu.ui.resources.WorkExtraResourcesDetailActivity;
import net.cylalix.app.eyu.ui.work.ImagePreviewActivity;
import net.cylalix.app.eyu.ui.work.WorkExtraUtil;
import net.cylalix.app.eyu.ui.work.bean.WorkBean;
import net.cylalix.app.eyu.ui.work.bean.WorkClassBean;
import net.cylalix.app.eyu.util.Utils;
import net.cylalix.app.eyu.utils.DisplayUtil;
import net.cylalix.app.eyu.utils.HttpActions;
import net.cylalix.app.eyu.utils.InputMethodUtil;
import net.cylalix.app.eyu.utils.NetWorkUtil;
import net.cylalix.app.eyu.utils.ToastUtil;
import net.cylalix.app.eyu.utils.UmengEvent;
import net.cylalix.app.eyu.widget.GridViewForScrollView;
import net.cylalix.app.eyu.widget.SimpleViewHolder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WorksUploadCreateActivity extends BaseActivity implements
		OnClickListener {
	/**
	 * Upper bound on attachments. Each add button compares mExtraList.size() against it (the
	 * camera button uses the literal 9), and pickers receive the remaining slots, e.g. 4 attached
	 * leaves 5.
	 */
	public static final int MAX_ATTACHS = 9; // 最大9个附件
	private static final String DEFAULT_NEED_ANSWER = "1"; // 需要回复
	private static final String DEFAULT_ANSWER_TYPE = "1"; // 开放
	/**
	 * Attachment type codes stored in WorkBean.getExtraType(); ExtraAdapter switches on them to
	 * pick a layout and buildAttachAssco sends them as "ext".
	 */
	private static final int HOMEWORK_TYPE_FOR_WORK = 0;
	private static final int HOMEWORK_TYPE_FOR_PIC = 1;
	private static final int HOMEWORK_TYPE_FOR_AUDIO = 2;
	private static final int HOMEWORK_TYPE_FOR_VIDEO = 3;
	private static final int HOMEWORK_TYPE_FOR_QUESTION = 4;
	private static final int HOMEWORK_TYPE_FOR_RESOURCES = 5;
	/**
	 * Request codes for startActivityForResult; onActivityResult handles the camera and resources
	 * codes, and the gallery code falls to its default branch.
	 */
	private static final int PICK_FROM_CAMERA = 0X1;
	private static final int PICK_FROM_GALLARY = 0X2;
	private static final int PICK_FROM_RESOURCES = 3;
	/**
	 * Logged-in user read from application storage in initParams; many methods call getPersonid()
	 * on it, so it must be loaded before any click handler runs.
	 */
	private JyUser mJyUser;
	private String mUserId;
	private ImageButton mClearBtn;
	private TextView mSendNotifyTv;
	private EditText mTitleEditText;
	private EditText mContentEditText;
	private Button mDialogPublishBtn;
	private String mChapterId;
	private String mChapterName;
	private String mGuidanceId;
	private String mSubjectId;
	private String mSubjectName;
	private String mTextbookId;
	private String mTextbookName;
	// 详细信息
	private String mTitle = "";
	private String mContent = "";
	private String mNeedAnswer = DEFAULT_NEED_ANSWER;
	private String mAnswerType = DEFAULT_ANSWER_TYPE;

	private String mSendNames;
	private String mSendIds;
	private List<WorkClassBean> mClassBeans = new ArrayList<WorkClassBean>();
	private ArrayList<ContactSelectedBean> mDisplayList = new ArrayList<ContactSelectedBean>();
	private ArrayList<Organize> organizes = new ArrayList<Organize>();
	private ArrayList<ChooseItemBean> chooseItemBeanList = new ArrayList<ChooseItemBean>();

	private int workType = HOMEWORK_TYPE_FOR_WORK;

	// 附件
	private List<WorkBean> mExtraList = new ArrayList<WorkBean>();
	private List<WorkBean> mTempExtraList = new ArrayList<WorkBean>();
	/**
	 * Edge length in pixels of each grid cell, computed once in initParams and used by every cell
	 * binder.
	 */
	private int extraImgwidth;
	private ExtraAdapter mExtraAdapter;
	// 资源列表
	private List<JSONObject> mResourceList = new ArrayList<JSONObject>();

	private ArrayList<Grade> mAllGradeList = new ArrayList<Grade>();
	private ArrayList<Grade> mGradeList = new ArrayList<Grade>(); // 默认年级列表
	private ArrayList<ArrayList<GradeInfo>> mGradeInfoList = new ArrayList<ArrayList<GradeInfo>>();
	private ArrayList<GradeInfo> mSelectGradeList = new ArrayList<GradeInfo>(); // 默认班级列表

	/**
	 * Upload endpoint with the session id appended as "&u="; it stays empty until onCreate or
	 * getUserSession fills it, and sendClassNotifyMessage posts to it.
	 */
	private String works_upload_url = "";
	private int mNeedConfirm;
	/**
	 * Id of the work being answered, read from the "workid" extra and sent as "id" in the request
	 * body.
	 */
	private String workid = "";
	private TextView tipTextView;
	/**
	 * Submission note from the "tips" extra; initViews shows it only when it is non-null and
	 * non-empty.
	 */
	private String tips = "";
	/**
	 * Extra that limits which media buttons initViews shows: "1", "2" or "3"; any other value, or
	 * null, leaves all of them visible.
	 */
	private String extTypes = "";

	/**
	 * Keeps getIntent() in step with the newest launch and drops attachments and chapter/title
	 * state; workid, tips and extTypes, read in onCreate, are not re-read here.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		clearCacheData();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.works_upload_create_activity);
		// Extras must be read before initViews, which decides tip and button visibility from tips
		// and extTypes.
		workid = getIntent().getStringExtra("workid");
		tips = getIntent().getStringExtra("tips");
		extTypes = getIntent().getStringExtra("extTypes");
		// Registration makes both onEventMainThread methods receive events; it pairs with the
		// unregister call in onDestroy.
		EventBus.getDefault().register(this);
		// initParams loads mJyUser and extraImgwidth, which later views and click handlers depend
		// on.
		initParams();
		initTitleViews();
		initViews();
		// usessionid starts empty, so the session id stored in preferences (default "") is
		// appended to the upload endpoint.
		String usessionid = "";
		if (TextUtils.isEmpty(usessionid)) {
			usessionid = EyuPreference.I().getString("usessionid", "");
			works_upload_url = HttpActions.AMS_WORKS_UPLOAD + "&u="
					+ usessionid;
		} else {
			getUserSession();
		}

	}

	/**
	 * Logs in again with the saved account to get a fresh session id. On a "000000" result it
	 * stores the id in preferences and rebuilds works_upload_url; any other result, a JSON error
	 * or a request failure leaves works_upload_url unchanged. Nothing is sent when no user object
	 * is stored.
	 */
	private void getUserSession() {
		JyUser jyUser = (JyUser) EyuApplication.I.readObject("eyu.user");
		if (jyUser != null) {
			FinalHttp http = new FinalHttp();
			// The password goes in the form body, not in the address.
			AjaxParams params = new AjaxParams();
			params.put("loginPlatformCode", jyUser.getLoginPlatformCode());
			params.put("username", jyUser.getAccount());
			params.put("password", EyuPreference.I().getPwd());
			http.post(HttpActions.GET_USESSIONID, params, new AjaxCallBack<String>() {

				@Override
				public void onSuccess(String str) {
					super.onSuccess(str);
					Log.d("T9", " settings getUserSession");
					if (!TextUtils.isEmpty(str)) {
						try {
							JSONObject jsonObject = new JSONObject(str);
							String result = jsonObject.getString("result");
							if (!TextUtils.isEmpty(result)
									&& result.equals("000000")) {
								// The new id is persisted so later readers of "usessionid" get it
								// too.
								String usessionid = jsonObject
										.getString("usessionid");
								EyuPreference.I().putString("usessionid",
										usessionid);
								works_upload_url = HttpActions.AMS_WORKS_UPLOAD
										+ "&u=" + usessionid;
							}
						} catch (Exception e) {
						}
					}
				}

				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
				}
			});
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// Unregistering before super.onDestroy stops event delivery to an activity that is being
		// destroyed.
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	/**
	 * Reads the user and sizes grid cells so four fit in a row after three 10dp gaps and two 5dp
	 * margins. E.g. on a 1080px screen where dip2px returns 15 and 30, totalOffset is 3*30 + 2*15
	 * = 120 and each cell is floor(960 / 4.0) = 240px.
	 */
	private void initParams() {
		mJyUser = (JyUser) EyuApplication.I.readObject("eyu.user");
		mUserId = mJyUser.getPersonid();
		int mWidth = DisplayUtil.getScreenWidth(this);
		int margin = DisplayUtil.dip2px(this, 5);
		int offset = DisplayUtil.dip2px(this, 10);
		int totalOffset = offset * 3 + margin * 2;
		extraImgwidth = (int) Math.floor((mWidth - totalOffset) / 4.0);
	}

	/**
	 * In the title bar, rightBtn6 acts as the submit button and leftBtn closes the screen; both
	 * are routed through onClick.
	 */
	private void initTitleViews() {
		TextView titleTv = (TextView) findViewById(R.id.title);
		mSendNotifyTv = (TextView) findViewById(R.id.rightBtn6);
		ImageButton backBtn = (ImageButton) findViewById(R.id.leftBtn);

		mSendNotifyTv.setVisibility(View.VISIBLE);
		backBtn.setVisibility(View.VISIBLE);

		titleTv.setText("上传作品");
		mSendNotifyTv.setText("提交");
		// 0xff45c01a is an ARGB int with full alpha.
		mSendNotifyTv.setTextColor(0xff45c01a);
		mSendNotifyTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);

		mSendNotifyTv.setOnClickListener(this);
		backBtn.setOnClickListener(this);
	}

	/**
	 * Wires buttons to onClick, applies the extTypes button rules, installs the length and
	 * character filters on both text fields, and attaches ExtraAdapter to the grid.
	 */
	private void initViews() {
		mTitleEditText = (EditText) findViewById(R.id.et_title);
		mContentEditText = (EditText) findViewById(R.id.et_content);
		mClearBtn = (ImageButton) findViewById(R.id.iv_clear);

		mClearBtn.setOnClickListener(this);

		findViewById(R.id.btn_camera).setOnClickListener(this);

		findViewById(R.id.btn_voice).setOnClickListener(this);
		findViewById(R.id.btn_video).setOnClickListener(this);
		findViewById(R.id.btn_resources).setOnClickListener(this);
		findViewById(R.id.btn_question).setOnClickListener(this);
		findViewById(R.id.all_lyt).setOnClickListener(this);
		tipTextView = (TextView) findViewById(R.id.tips_title);
		if (tips == null || tips.equals("")) {
			tipTextView.setVisibility(View.GONE);
		} else {
			tipTextView.setVisibility(View.VISIBLE);
			tipTextView.setText("作品提交说明：" + tips);
		}

		// Each code keeps one media button: "1" keeps camera, "2" keeps voice, "3" keeps video.
		// The resources and question buttons are not hidden here whatever the value.
		if (extTypes != null) {
			if (extTypes.equals("1")) {
				findViewById(R.id.btn_voice).setVisibility(View.GONE);
				findViewById(R.id.btn_video).setVisibility(View.GONE);
			} else if (extTypes.equals("2")) {
				findViewById(R.id.btn_camera).setVisibility(View.GONE);
				findViewById(R.id.btn_video).setVisibility(View.GONE);
			} else if (extTypes.equals("3")) {
				findViewById(R.id.btn_camera).setVisibility(View.GONE);
				findViewById(R.id.btn_voice).setVisibility(View.GONE);
			}
		}

		// Shows the clear button whenever the title has text and hides it when empty;
		// setVisibility is only called when the state actually changes.
		mTitleEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (!TextUtils.isEmpty(s.toString())) {
					if (mClearBtn.getVisibility() == View.GONE) {
						mClearBtn.setVisibility(View.VISIBLE);
					}
				} else {
					if (mClearBtn.getVisibility() == View.VISIBLE) {
						mClearBtn.setVisibility(View.GONE);
					}
				}
			}

			@SuppressLint("ShowToast")
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				// start + after is the index just past the inserted text, e.g. typing one
				// character at position 100 gives 101 and shows the over-limit toast. This only
				// warns; the input filter below is what drops text.
				int splitLen = start + after;
				if (splitLen > 100) {
					Toast.makeText(WorksUploadCreateActivity.this, "已超过最大字数限制",
							0).show();
				}

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		// Title filter: returning "" drops the incoming text and returning null accepts it
		// unchanged. Any inserted text containing a character from the listed ranges is dropped
		// whole. The length test looks at dest, the text already present, so with 100 or more
		// characters present any insertion is dropped with a toast.
		InputFilter emojiFilter = new InputFilter() {
			@Override
			public CharSequence filter(CharSequence source, int start, int end,
					Spanned dest, int dstart, int dend) {
				Pattern emoji = Pattern
						.compile(
								"[\uD83C\uDC00-\uD83C\uDFFF]|[\uD83D\uDC00-\uD83D\uDFFF]|[\u2600-\u27ff]",
								Pattern.UNICODE_CASE | Pattern.CASE_INSENSITIVE);
				Matcher emojiMatcher = emoji.matcher(source);
				if (emojiMatcher.find()) {
					return "";
				}
				if (dest.length() > 99) {
					Toast.makeText(WorksUploadCreateActivity.this, "已超过最大字数限制",
							0).show();
					return "";
				}
				return null;
			}
		};
		// Same rules for the content field, with the cut-off at 200 characters already present
		// (dest.length() > 199).
		InputFilter emojiFilterContent = new InputFilter() {
			@Override
			public CharSequence filter(CharSequence source, int start, int end,
					Spanned dest, int dstart, int dend) {
				Pattern emoji = Pattern
						.compile(
								"[\uD83C\uDC00-\uD83C\uDFFF]|[\uD83D\uDC00-\uD83D\uDFFF]|[\u2600-\u27ff]",
								Pattern.UNICODE_CASE | Pattern.CASE_INSENSITIVE);
				Matcher emojiMatcher = emoji.matcher(source);
				if (emojiMatcher.find()) {
					return "";
				}
				if (dest.length() > 199) {
					Toast.makeText(WorksUploadCreateActivity.this, "已超过最大字数限制",
							0).show();
					return "";
				}
				return null;
			}
		};

		mTitleEditText.setFilters(new InputFilter[] { emojiFilter });
		mContentEditText.setFilters(new InputFilter[] { emojiFilterContent });

		// The adapter receives the mExtraList object itself, so later adds and removes only need a
		// notify through updateExtraGridView.
		GridViewForScrollView gridView = (GridViewForScrollView) findViewById(R.id.gv_input_extra);
		mExtraAdapter = new ExtraAdapter(mExtraList);
		gridView.setAdapter(mExtraAdapter);

	}

	/**
	 * Empties attachments and forgets chapter, textbook, subject, title and content; the answer
	 * settings keep their values.
	 */
	private void clearCacheData() {
		mExtraList.clear();
		mChapterId = null;
		mChapterName = null;
		mTextbookId = null;
		mTextbookName = null;
		mSubjectId = null;
		mSubjectName = null;
		mTitle = "";
		mContent = "";
	}

	/**
	 * Unlike clearCacheData, keeps the chapter fields, uses the chapter name as the title and
	 * restores the default answer settings.
	 */
	private void resetCacheData() {
		mExtraList.clear();
		mTitle = mChapterName;
		mContent = "";
		mNeedAnswer = DEFAULT_NEED_ANSWER;
		mAnswerType = DEFAULT_ANSWER_TYPE;
	}

	/**
	 * Enables the publish button only when at least one class is selected; the null check covers
	 * the case where the button has not been created.
	 */
	private void setDialogPublishEnable() {
		if (mDialogPublishBtn != null) {
			if (mClassBeans.isEmpty()) {
				mDialogPublishBtn.setEnabled(false);
			} else {
				mDialogPublishBtn.setEnabled(true);
			}
		}
	}

	/**
	 * 作业创建成功后,发送通知
	 */
	private void sendSuccessWorkMsg() {
		// While this activity is registered, the Bundle also reaches its own
		// onEventMainThread(Bundle), where it is ignored because it carries no "upload_status".
		Bundle mbBundle = new Bundle();
		mbBundle.putString("work_create_success", "success");
		EventBus.getDefault().post(mbBundle);
	}

	/**
	 * The camera result returns to onActivityResult under PICK_FROM_CAMERA with an "image_path"
	 * extra.
	 */
	private void openImageCaptureMenu() {
		Intent intent = new Intent(this, UseCameraActivity.class);
		startActivityForResult(intent, PICK_FROM_CAMERA);
	}

	/**
	 * 本地图片
	 */
	private void openCustomGallery() {
		Intent i = new Intent(
				"net.cylalix.app.eyu.ACTION_MULTIPLE_PICK_TO_AMS_JIAXIAOBANG");
		// The picker limit is the remaining slots, e.g. 7 attachments give 2.
		i.putExtra("limit", MAX_ATTACHS - mExtraList.size());
		i.putExtra("UserId", mJyUser.getPersonid());
		startActivityForResult(i, PICK_FROM_GALLARY);
	}

	/**
	 * 本地选择视频
	 */
	private void openLoaclVideo() {
		// 视频
		Intent intent = new Intent(
				"net.cylalix.app.eyu.ACTION_VIDEO_PICK_TO_AMS_JIAXIAOBANG");
		intent.putExtra("UserId", mJyUser.getPersonid());
		// Started without a request code, so no result comes back through onActivityResult.
		startActivity(intent);
	}

	/**
	 * Builds the JSON for a picked resource. resId falls back to the first entry of resIdList when
	 * empty; "resourceUrl" is taken from fid, and createResourcesExtra later requires it to be
	 * non-empty. A JSON error is logged and the partly filled object is still returned.
	 */
	private JSONObject newResourceObject(ResInfo res) {
		JSONObject resourceObject = new JSONObject();
		try {

			String resId = res.resId;
			if (TextUtils.isEmpty(resId)) {
				if (res.resIdList != null && res.resIdList.size() > 0) {
					resId = res.resIdList.get(0);
				}
			}

			resourceObject.put("resourceId", resId);
			resourceObject.put("resourceName", res.title);
			resourceObject.put("resourceSize", res.fileSize);
			resourceObject.put("resourceExt", res.fileExt);
			resourceObject.put("resourceUrl", res.fid);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return resourceObject;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Cancelled or failed results are ignored for every request code.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case PICK_FROM_CAMERA: {
				// The camera route only opens a preview of the captured path; no attachment is
				// added here.
				String path = data.getStringExtra("image_path");
				ImagePreviewActivity.launchToPublishGuidance(this, path,
						mJyUser.getPersonid());
				break;
			}
			case PICK_FROM_RESOURCES: {
				// Each selected ResInfo becomes one attachment and the grid is refreshed once
				// after the loop. The count was capped by the "LimitNum" extra passed when the
				// picker was opened.
				ArrayList<ResInfo> list = (ArrayList<ResInfo>) data
						.getSerializableExtra("ResourcesList");
				for (ResInfo res : list) {
					createResourcesExtra(res, newResourceObject(res));
				}
				updateExtraGridView();
				break;
			}
			default:
				break;
			}
		}
	}

	/**
	 * True only when both lists have the same size and equal elements at each index, so order
	 * matters; two empty lists compare true.
	 */
	public boolean compareResourceList(List<WorkBean> list1,
			List<WorkBean> list2) {
		if (list1.size() == list2.size()) {
			for (int i = 0; i < list1.size(); i++) {
				if (!list1.get(i).equals(list2.get(i))) {
					return false;
				}
			}
		} else {

			return false;
		}

		return true;
	}

	@Override
	public void onClick(View v) {
		// Add buttons check the remaining slots first and show the limit toast when mExtraList
		// already holds MAX_ATTACHS items.
		int id = v.getId();
		switch (id) {
		case R.id.btn_video:
			if (mExtraList != null && mExtraList.size() < MAX_ATTACHS) {
				openLoaclVideo();
			} else {
				Toast.makeText(this, "最多只能上传" + MAX_ATTACHS + "个附件",
						Toast.LENGTH_LONG).show();
			}
			break;
		case R.id.leftBtn:
			finish();
			break;
		// Only checks that the content is non-empty, showing a toast and returning when it is.
		case R.id.btn_publish:
			String content = mContentEditText.getText().toString();
			if (TextUtils.isEmpty(content)) {
				Toast.makeText(this, "作品不能为空", Toast.LENGTH_SHORT).show();
				return;
			}
			break;
		case R.id.btn_voice: {
			if (mExtraList != null && mExtraList.size() < MAX_ATTACHS) {
				AudioRecordActivity.launch2AMS(WorksUploadCreateActivity.this,
						mJyUser.getPersonid());
			} else {
				Toast.makeText(this, "最多只能上传" + MAX_ATTACHS + "个附件",
						Toast.LENGTH_LONG).show();
			}
		}
			break;
		// The camera button opens the multi-picture gallery picker; 9 equals MAX_ATTACHS.
		case R.id.btn_camera:
			if (mExtraList != null && mExtraList.size() < 9) {

				openCustomGallery();
			} else {
				Toast.makeText(this, "最多只能上传" + MAX_ATTACHS + "个附件",
						Toast.LENGTH_LONG).show();
			}

			break;
		case R.id.iv_clear:
			mTitleEditText.setText("");
			break;
		case R.id.rightBtn6:
			// Disabled before sending to stop a second submit while the request runs;
			// sendClassNotifyMessage re-enables it on its offline, no-attachment, error-code,
			// parse-error and request-failure paths.
			mSendNotifyTv.setEnabled(false);
			sendClassNotifyMessage();
			break;
		case R.id.tv_edit_title:
			mTitleEditText.setVisibility(View.VISIBLE);
			mTitleEditText.requestFocus();
			mTitleEditText.setSelection(mTitleEditText.getText().toString()
					.length());
			InputMethodUtil.showInputMethod(this, mTitleEditText, 200);
			break;
		case R.id.btn_resources: {
			if (mExtraList != null && mExtraList.size() < MAX_ATTACHS) {
				Intent intentChooseResources = new Intent(
						WorksUploadCreateActivity.this,
						WorkChooseResourcesActivity.class);
				// mChapterId may be null here, e.g. after clearCacheData.
				intentChooseResources.putExtra("ChapterId", mChapterId);
				intentChooseResources.putExtra("LimitNum", MAX_ATTACHS
						- mExtraList.size()); // 可添加的附件数
				startActivityForResult(intentChooseResources,
						PICK_FROM_RESOURCES);
				// The analytics event is recorded only when the picker is actually opened.
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("type", "work_add_extra_res_guidance");
				UmengEvent.addEvent(this, "action_work_detail", map);
			} else {
				Toast.makeText(this, "最多只能上传" + MAX_ATTACHS + "个附件",
						Toast.LENGTH_LONG).show();
			}
		}
			break;
		}
	}

	/**
	 * Turns an upload success into an audio attachment. The "path" from the event bundle becomes
	 * the local url used for playback and duration, while "resourceUrl" becomes the resource id
	 * that deleteExtra and buildAttachAssco use. A null object only shows a failure toast;
	 * onEventMainThread always passes a non-null one.
	 */
	private void createVoiceExtra(Bundle bundle, JSONObject extraObject) {
		String path = bundle.getString("path");
		if (extraObject != null) {
			mResourceList.add(extraObject);
			WorkBean voice = new WorkBean();
			voice.setExtraType(HOMEWORK_TYPE_FOR_AUDIO);

			voice.setResourceId(extraObject.optString("resourceUrl"));
			voice.setUrl(path);
			voice.setDownload_url(extraObject.optString("downUrl"));
			voice.setResourceName(extraObject.optString("resourceName"));
			voice.setResourceExt(extraObject.optString("resourceExt"));
			voice.setResourceSize(extraObject.optString("resourceSize"));

			mExtraList.add(voice);

		} else {
			Toast.makeText(this, "上传附件失败", Toast.LENGTH_LONG).show();
		}
	}

	private void createPicExtra(Bundle bundle, JSONObject extraObject) {
		String imgPath = bundle.getString("path");

		if (extraObject != null) {
			mResourceList.add(extraObject);

			WorkBean pic = new WorkBean();

			pic.setExtraType(HOMEWORK_TYPE_FOR_PIC);

			pic.setResourceId(extraObject.optString("resourceUrl"));
			pic.setUrl(imgPath);
			pic.setDownload_url(extraObject.optString("downUrl"));
			pic.setResourceName(extraObject.optString("resourceName"));
			pic.setResourceExt(extraObject.optString("resourceExt"));
			pic.setResourceSize(extraObject.optString("resourceSize"));

			mExtraList.add(pic);

		} else {
			Toast.makeText(this, "上传附件失败", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Same steps for video; the local path feeds loadVideoThumb and the video player.
	 */
	private void createVideoExtra(Bundle bundle, JSONObject extraObject) {
		String path = bundle.getString("path");

		if (extraObject != null) {
			mResourceList.add(extraObject);
			WorkBean video = new WorkBean();
			video.setExtraType(HOMEWORK_TYPE_FOR_VIDEO);

			video.setResourceId(extraObject.optString("resourceUrl"));
			video.setUrl(path);
			video.setDownload_url(extraObject.optString("downUrl"));
			video.setResourceName(extraObject.optString("resourceName"));
			video.setResourceExt(extraObject.optString("resourceExt"));
			video.setResourceSize(extraObject.optString("resourceSize"));

			mExtraList.add(video);
		} else {
			Toast.makeText(this, "上传附件失败", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * The type comes from the file extension and the url is the resource's downUrl. The JSON joins
	 * mResourceList before the check, while the bean joins mExtraList only when "resourceUrl"
	 * (fid) is non-empty.
	 */
	private void createResourcesExtra(ResInfo resInfo, JSONObject extraObject) {

		if (extraObject != null) {
			mResourceList.add(extraObject);
			WorkBean workBean = new WorkBean();

			workBean.setExtraType(getResourcesType(resInfo.fileExt));

			workBean.setResourceId(extraObject.optString("resourceUrl"));
			workBean.setUrl(resInfo.downUrl);
			workBean.setResInfo(resInfo);

			if (!TextUtils.isEmpty(extraObject.optString("resourceUrl"))) {
				mExtraList.add(workBean);
			}

		} else {
			Toast.makeText(this, "上传附件失败", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * A null extension is treated as "". Checks run picture, audio, video in that order, and an
	 * extension none of them accepts gives HOMEWORK_TYPE_FOR_RESOURCES. Because
	 * createResourcesExtra stores this type, a picked picture resource is drawn through the
	 * picture branch of ExtraAdapter.getView using its downUrl.
	 */
	private int getResourcesType(String ext) {
		ext = ext == null ? "" : ext;

		if (MediaUtils.isSupportPic(ext)) {
			return HOMEWORK_TYPE_FOR_PIC;
		} else if (MediaUtils.isSupportAudio(ext)) {
			return HOMEWORK_TYPE_FOR_AUDIO;
		} else if (MediaUtils.isSupportVideo(ext)) {
			return HOMEWORK_TYPE_FOR_VIDEO;
		} else {
			return HOMEWORK_TYPE_FOR_RESOURCES;
		}
	}

	/**
	 * 每次改变附件之后需要更新grid_view视图;
	 */
	private void updateExtraGridView() {
		// The adapter already holds this list, so the call mainly triggers notifyDataSetChanged.
		if (mExtraList != null) {
			mExtraAdapter.setExtraList(mExtraList);
		}
	}

	/**
	 * Video cell for resource items: the thumbnail is built from getUrl() on a background task,
	 * delete removes the item from both lists, and tapping opens the resource detail screen with
	 * its ResInfo.
	 */
	private void initExtraVideoViewResources(final WorkBean workExtraUIBean,
			SimpleViewHolder viewHolder) {
		ImageView iv_logo = viewHolder.getView(R.id.iv_logo);
		iv_logo.setScaleType(ScaleType.CENTER_CROP);
		iv_logo.setLayoutParams(new FrameLayout.LayoutParams(extraImgwidth,
				extraImgwidth));
		// The cover is sized like the thumbnail so it overlays it exactly.
		ImageView iv_logo_cover = viewHolder.getView(R.id.iv_logo_cover);
		iv_logo_cover.setLayoutParams(new FrameLayout.LayoutParams(
				extraImgwidth, extraImgwidth));
		ImageView delete = viewHolder.getView(R.id.btn_delete);
		delete.setVisibility(View.VISIBLE);
		delete.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				deleteExtra(workExtraUIBean);
				updateExtraGridView();
			}
		});

		loadVideoThumb(workExtraUIBean.getUrl(), iv_logo, extraImgwidth,
				extraImgwidth);

		viewHolder.getConvertView().setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				WorkExtraResourcesDetailActivity.launchActivity(
						WorksUploadCreateActivity.this,
						workExtraUIBean.getResInfo());
			}
		});
	}

	/**
	 * Picture cell for resource items; the image is loaded from the ResInfo downUrl through
	 * ImageLoader.
	 */
	private void initExtraPicViewResources(final WorkBean workExtraUIBean,
			SimpleViewHolder viewHolder) {
		ImageView iv_logo = viewHolder.getView(R.id.iv_logo);
		ImageView delete = viewHolder.getView(R.id.btn_delete);
		delete.setVisibility(View.VISIBLE);
		iv_logo.setScaleType(ScaleType.CENTER_CROP);
		iv_logo.setLayoutParams(new FrameLayout.LayoutParams(extraImgwidth,
				extraImgwidth));

		ImageLoader.getInstance().displayImage(
				workExtraUIBean.getResInfo().downUrl, iv_logo,
				EyuApplication.displayOptions(true, true));

		delete.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				deleteExtra(workExtraUIBean);
				updateExtraGridView();
			}
		});

		viewHolder.getConvertView().setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				WorkExtraResourcesDetailActivity.launchActivity(
						WorksUploadCreateActivity.this,
						workExtraUIBean.getResInfo());
			}
		});
	}

	/**
	 * Audio cell for resource items; the duration is measured from the ResInfo downUrl only when
	 * the bean has no cached length.
	 */
	private void initExtraAudioViewResources(final WorkBean workExtraUIBean,
			SimpleViewHolder viewHolder) {
		LinearLayout lay = viewHolder.getView(R.id.lay);
		lay.setLayoutParams(new RelativeLayout.LayoutParams(extraImgwidth,
				extraImgwidth));
		ImageView delete = viewHolder.getView(R.id.btn_delete);
		delete.setVisibility(View.VISIBLE);
		delete.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				deleteExtra(workExtraUIBean);
				updateExtraGridView();
			}
		});
		TextView timeView = viewHolder.getView(R.id.tv_time_length);
		String time_lenght = workExtraUIBean.getVoice_lenght();
		if (TextUtils.isEmpty(time_lenght)) {
			String voice_path = workExtraUIBean.getResInfo().downUrl;
			setAudioDuration(timeView, voice_path, workExtraUIBean);
		} else {
			timeView.setText(time_lenght);
		}

		viewHolder.getConvertView().setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				WorkExtraResourcesDetailActivity.launchActivity(
						WorksUploadCreateActivity.this,
						workExtraUIBean.getResInfo());
			}
		});
	}

	/**
	 * 获取录音时长
	 */
	private void setAudioDuration(final TextView tv, final String url,
			final WorkBean workExtraUIBean) {
		new Thread() {
			@Override
			public void run() {
				super.run();
				MediaPlayer player = new MediaPlayer();
				try {
					player.setDataSource(url);
					player.prepare();
					int duration = player.getDuration();
					// The tag carries the value across threads for the runOnUiThread block to
					// read.
					tv.setTag(duration);
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					try {
						// stop() can throw IllegalStateException in some player states; catching
						// it lets release() still run.
						player.stop();
					} catch (IllegalStateException e) {
						e.printStackTrace();
					}
					player.release();
				}

				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (tv != null && tv.getTag() instanceof Integer) {
							// If prepare() failed, the tag was never set, so nothing is shown.
							int time = (Integer) tv.getTag();
							String timelong = (int) Math.ceil(time / 1000)
									+ "''";
							tv.setText(timelong);
							workExtraUIBean.setVoice_lenght(timelong);
						}
					}
				});
			}
		}.start();
	}

	/**
	 * 异步加载视频缩略图
	 */
	private void loadVideoThumb(final String url, final ImageView imgView,
			final int width, final int height) {
		new AsyncTask<Void, Void, Bitmap>() {
			@Override
			protected Bitmap doInBackground(Void... arg0) {
				if (TextUtils.isEmpty(url)) {
					return null;
				}

				return Utils.createVideoThumbnail(url, width, height);
			}

			protected void onPostExecute(Bitmap bm) {
				if (bm != null) {
					int w = bm.getWidth();
					int h = bm.getHeight();
					Log.e("peng", "loadVideoThumb, w=" + w + ", h=" + h);
					imgView.setImageBitmap(bm);
				}
			};
		}.execute();
	}

	/**
	 * Copies the six known keys from an upload's "extra_info" JSON; optString turns a missing key
	 * into "", so every key is present in the result.
	 */
	private JSONObject newResourceObject(JSONObject extraObject) {
		JSONObject resourceObject = new JSONObject();
		try {

			resourceObject.put("resourceId", extraObject.optString("resourceId"));
			resourceObject.put("resourceName",
					extraObject.optString("resourceName"));
			resourceObject.put("resourceSize",
					extraObject.optString("resourceSize"));
			resourceObject
					.put("resourceExt", extraObject.optString("resourceExt"));
			resourceObject
					.put("resourceUrl", extraObject.optString("resourceUrl"));
			resourceObject.put("downUrl", extraObject.optString("downUrl"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return resourceObject;
	}

	/**
	 * 附件上传成功的回调
	 */
	public void onEventMainThread(Bundle bundle) {
		// Only bundles marked as a successful upload are handled; others, including the one posted
		// by sendSuccessWorkMsg, are ignored.
		if (bundle != null
				&& Constant.UPLOAD_SUCCESS.equals(bundle
						.getString("upload_status"))) {
			String extraInfo = bundle.getString("extra_info");
			Log.d("T9", "extraInfo = " + extraInfo);
			try {
				// A malformed extra_info throws JSONException, which is logged, and no attachment
				// is added.
				JSONObject extraObject = new JSONObject(extraInfo);
				JSONObject resourceObject = newResourceObject(extraObject);
				// A missing "extra_type" reads as 0. Types other than audio, picture and video add
				// nothing, though the grid is still refreshed.
				int extra_type = bundle.getInt("extra_type");

				if (HOMEWORK_TYPE_FOR_AUDIO == extra_type) {
					createVoiceExtra(bundle, resourceObject);
				} else if (HOMEWORK_TYPE_FOR_PIC == extra_type) {
					createPicExtra(bundle, resourceObject);
				} else if (HOMEWORK_TYPE_FOR_VIDEO == extra_type) {
					createVideoExtra(bundle, resourceObject);
				}

				updateExtraGridView();
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * 拍照返回后预览图片
	 */
	public void onEventMainThread(Intent intent) {
		if (intent != null
				&& intent.getBooleanExtra("Use_Camera_flag", false) == true) {

			String action = intent.getStringExtra("action");
			boolean useCameraFlag = intent.getBooleanExtra("Use_Camera_flag",
					false);
			if (!TextUtils.isEmpty(action)
					&& "net.cylalix.app.eyu.ACTION_MULTIPLE_PICK_TO_AMS_JIAXIAOBANG"
							.equals(action) && useCameraFlag) {

				String path = intent.getStringExtra("image_path");
				ImagePreviewActivity.launchDefault(this, path,
						mJyUser.getPersonid());

			}

		}
	}

	/**
	 * 提交作品
	 */
	private void sendClassNotifyMessage() {
		int networkStatusCode = NetWorkUtil.networkType(this);
		if (networkStatusCode == -1) {
			Toast.makeText(WorksUploadCreateActivity.this,
					R.string.network_offline, Toast.LENGTH_SHORT).show();
			mSendNotifyTv.setEnabled(true);
		} else {
			// 标题
			String title = mTitleEditText.getText().toString().trim();

			String content = mContentEditText.getText().toString().trim();
			if (mExtraList == null || mExtraList.size() < 1) {
				Toast.makeText(WorksUploadCreateActivity.this, "请上传作品后重试",
						Toast.LENGTH_SHORT).show();
				mSendNotifyTv.setEnabled(true);
				return;
			}
			JSONObject paramss = buildParams(title, content);

			FinalHttp http = new FinalHttp();
			// 60 * 1000 = 60000 ms timeout for this request.
			http.configTimeout(60 * 1000);
			AjaxParams params = new AjaxParams();

			params.put("course", paramss.toString());

			http.post(works_upload_url, params, new AjaxCallBack<String>() {

				@Override
				public void onStart() {

				}

				@Override
				public void onSuccess(String t) {
					Log.d("T9", " WorksUpload onSuccess +  " + t);
					if (!TextUtils.isEmpty(t)) {
						try {
							JSONObject object = new JSONObject(t);
							// A missing "code" or "message" throws, and the catch below re-enables
							// the button and shows the exception text.
							String resultCode = object.get("code").toString();
							String resultDsc = object.get("message").toString();

							if (resultCode.equals("000000")) {
								ToastUtil.showLongToast(
										WorksUploadCreateActivity.this, "上传成功！");
								Intent intent = new Intent();
								intent.putExtra("onSuccess", true);
								setResult(RESULT_OK, intent);
								finish();
							} else {
								mSendNotifyTv.setEnabled(true);
								ToastUtil.showLongToast(
										WorksUploadCreateActivity.this,
										resultDsc);
							}
						} catch (Exception e) {
							mSendNotifyTv.setEnabled(true);

							ToastUtil.showLongToast(
									WorksUploadCreateActivity.this,
									e.toString());

						}
					}

				}

				public void onFailure(Throwable t, int errorNo, String strMsg) {
					Log.d("T9", " WorksUpload ");
					mSendNotifyTv.setEnabled(true);
					ToastUtil.showLongToast(WorksUploadCreateActivity.this,
							"上传失败");
				}

			});
		}
	}

	/**
	 * Request body: "id" from workid, "userid", title and content as typed in the edit texts, and
	 * "attachmentJson" from buildAttachAssco. Exceptions are swallowed, returning whatever was
	 * filled so far.
	 */
	private JSONObject buildParams(String title, String des) {

		JSONObject jsonObject = new JSONObject();
		try {

			jsonObject.put("id", workid);
			jsonObject.put("userid", mJyUser.getPersonid());
			jsonObject.put("title", mTitleEditText.getText().toString());
			jsonObject.put("content", mContentEditText.getText().toString());

			JSONArray attachArray = buildAttachAssco();
			jsonObject.putOpt("attachmentJson", attachArray);

		} catch (Exception e) {
		}
		return jsonObject;

	}

	/**
	 * 构建作业附件的关联关系,即关联id和资源类型Type;
	 * **/
	private JSONArray buildAttachAssco() {
		JSONArray attachArray = new JSONArray();
		try {
			if (mExtraList != null && mExtraList.size() > 0) {
				for (int i = 0; i < mExtraList.size(); i++) {
					WorkBean workBean = mExtraList.get(i);
					int fileType = workBean.getExtraType();
					if (fileType == HOMEWORK_TYPE_FOR_PIC) {
						fileType = HOMEWORK_TYPE_FOR_PIC;
					} else if (fileType == HOMEWORK_TYPE_FOR_AUDIO) {
						fileType = HOMEWORK_TYPE_FOR_AUDIO;
					} else {
						fileType = HOMEWORK_TYPE_FOR_VIDEO;
					}
					JSONObject attachObj = new JSONObject();

					attachObj.put("ext", fileType);
					attachObj.put("fid", workBean.getResourceId());
					attachObj.put("urlPre", workBean.getDownload_url());
					attachObj.put("imageUrl", "");

					attachArray.put(attachObj);
				}

				Log.d("T9", " attachArray = " + attachArray.toString());
			}
		} catch (Exception e) {
		}

		return attachArray;
	}

	/**
	 * MD5 digest of password.getBytes() (platform default charset) as lowercase hex. Each byte is
	 * masked with 0xff to get 0..255 and padded to two digits, e.g. byte 10 gives "a" then "0a",
	 * byte -1 gives 255 then "ff", so a successful result has 32 characters. Any exception,
	 * including a null password, is caught and null is returned.
	 */
	public static String encode(String password) {
		String algorithm = null;
		String resultString = null;
		try {
			algorithm = "MD5";
			MessageDigest messageDigest = MessageDigest.getInstance(algorithm);
			byte[] result = messageDigest.digest(password.getBytes());
			StringBuffer sb = new StringBuffer();
			for (byte b : result) {
				int number = b & 0xff;
				String numS = Integer.toHexString(number);
				if (numS.length() == 1) {
					sb.append(0);
				}
				sb.append(numS);
			}
			resultString = sb.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return resultString;
	}

	/**
	 * Grid adapter over the attachment list; getItemViewType and getView must agree on layouts so
	 * recycled views are only reused for the same layout.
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

		/**
		 * Maps attachment types to four view types: 0 picture, 1 audio, 2 video, 3 other resource.
		 * A resource is mapped by its file extension, so a resource picture shares recycled views
		 * with the picture layout. Any other type code returns 0.
		 */
		@Override
		public int getItemViewType(int position) {
			int type = 0;
			switch (extraList.get(position).getExtraType()) {
			case HOMEWORK_TYPE_FOR_PIC:
				type = 0;
				break;
			case HOMEWORK_TYPE_FOR_AUDIO:
				type = 1;
				break;
			case HOMEWORK_TYPE_FOR_VIDEO:
				type = 2;
				break;
			case HOMEWORK_TYPE_FOR_RESOURCES:
				String ext = extraList.get(position).getResInfo().fileExt;
				ext = ext == null ? "" : ext;

				if (MediaUtils.isSupportPic(ext)) {
					type = 0;
				} else if (MediaUtils.isSupportAudio(ext)) {
					type = 1;
				} else if (MediaUtils.isSupportVideo(ext)) {
					type = 2;
				} else {
					type = 3;
				}
				break;
			}
			return type;
		}

		/**
		 * Must match the count of distinct values getItemViewType returns, 0 to 3.
		 */
		@Override
		public int getViewTypeCount() {
			return 4;
		}

		/**
		 * Replaces the list reference and redraws; updateExtraGridView passes the same mExtraList,
		 * so the reference stays the same in practice.
		 */
		public void setExtraList(List<WorkBean> extraList) {
			this.extraList = extraList;
			notifyDataSetChanged();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// The type decides the layout and the binder; SimpleViewHolder.get reuses convertView
			// or inflates the named layout.
			int type = extraList.get(position).getExtraType();
			SimpleViewHolder viewHolder = null;
			switch (type) {
			case HOMEWORK_TYPE_FOR_PIC:
				viewHolder = SimpleViewHolder.get(
						WorksUploadCreateActivity.this, convertView, parent,
						R.layout.work_detail_extra_image_item);
				initExtraPicView(extraList.get(position), viewHolder);
				break;
			case HOMEWORK_TYPE_FOR_AUDIO:
				viewHolder = SimpleViewHolder.get(
						WorksUploadCreateActivity.this, convertView, parent,
						R.layout.work_detail_extra_audio_item);
				initExtraAudioView(extraList.get(position), viewHolder);
				break;
			case HOMEWORK_TYPE_FOR_VIDEO:
				viewHolder = SimpleViewHolder.get(
						WorksUploadCreateActivity.this, convertView, parent,
						R.layout.work_detail_extra_video_item);
				initExtraVideoView(extraList.get(position), viewHolder);
				break;
			// Resource items are drawn by extension with the same layouts as local media, or with
			// a generic resource cell when no media check matches.
			case HOMEWORK_TYPE_FOR_RESOURCES:

				String ext = extraList.get(position).getResInfo().fileExt;
				ext = ext == null ? "" : ext;

				if (MediaUtils.isSupportPic(ext)) {
					viewHolder = SimpleViewHolder.get(
							WorksUploadCreateActivity.this, convertView,
							parent, R.layout.work_detail_extra_image_item);
					initExtraPicViewResources(extraList.get(position),
							viewHolder);
				} else if (MediaUtils.isSupportAudio(ext)) {
					viewHolder = SimpleViewHolder.get(
							WorksUploadCreateActivity.this, convertView,
							parent, R.layout.work_detail_extra_audio_item);
					initExtraAudioViewResources(extraList.get(position),
							viewHolder);
				} else if (MediaUtils.isSupportVideo(ext)) {
					viewHolder = SimpleViewHolder.get(
							WorksUploadCreateActivity.this, convertView,
							parent, R.layout.work_detail_extra_video_item);
					initExtraVideoViewResources(extraList.get(position),
							viewHolder);
				} else {
					viewHolder = SimpleViewHolder
							.get(WorksUploadCreateActivity.this, convertView,
									parent,
									R.layout.work_create_duidance_extra_resources_item);
					initExtraResourcesView(extraList.get(position), viewHolder);
				}

				break;
			}
			return viewHolder.getConvertView();
		}

		private void initExtraPicView(final WorkBean workExtraUIBean,
				SimpleViewHolder viewHolder) {
			ImageView iv_logo = viewHolder.getView(R.id.iv_logo);
			ImageView delete = viewHolder.getView(R.id.btn_delete);
			delete.setVisibility(View.VISIBLE);
			iv_logo.setScaleType(ScaleType.CENTER_CROP);
			iv_logo.setLayoutParams(new FrameLayout.LayoutParams(extraImgwidth,
					extraImgwidth));

			if (workExtraUIBean.getResInfo() != null) {
				ImageLoader.getInstance().displayImage(
						workExtraUIBean.getUrl(), iv_logo,
						EyuApplication.displayOptions(true, true));
			} else {
				ImageLoader.getInstance().displayImage(
						"file://" + workExtraUIBean.getUrl(), iv_logo,
						EyuApplication.displayOptions(true, true));
			}

			delete.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					deleteExtra(workExtraUIBean);
					updateExtraGridView();
				}
			});

			viewHolder.getConvertView().setOnClickListener(
					new OnClickListener() {
						@Override
						public void onClick(View v) {
							// Tapping opens a viewer over all picture attachments in list order,
							// starting at this one: with [picture A, audio, picture B], tapping B
							// gives urls [A, B] and index 1. If no url matches, index stays 0.
							ImagePackage imagePackage = new ImagePackage();
							List<String> urls = new ArrayList<String>();
							for (int i = 0; i < extraList.size(); i++) {
								WorkBean workExtraUIBean = extraList.get(i);
								switch (workExtraUIBean.getExtraType()) {
								case HOMEWORK_TYPE_FOR_PIC:
									urls.add(workExtraUIBean.getUrl());
									break;
								}
							}

							int index = 0;
							for (int i = 0; i < urls.size(); i++) {
								if (workExtraUIBean.getUrl().equals(
										urls.get(i))) {
									index = i;
									break;
								}
							}
							imagePackage.setUrls(urls);
							WorkExtraUtil.openPic(
									WorksUploadCreateActivity.this,
									imagePackage, index);
						}
					});
		}

		/**
		 * Local audio cell: shows the cached duration or measures it from the local path, and
		 * tapping plays the local file.
		 */
		private void initExtraAudioView(final WorkBean workExtraUIBean,
				SimpleViewHolder viewHolder) {
			LinearLayout lay = viewHolder.getView(R.id.lay);
			lay.setLayoutParams(new RelativeLayout.LayoutParams(extraImgwidth,
					extraImgwidth));
			ImageView delete = viewHolder.getView(R.id.btn_delete);
			delete.setVisibility(View.VISIBLE);
			delete.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					deleteExtra(workExtraUIBean);
					updateExtraGridView();
				}
			});

			TextView timeView = viewHolder.getView(R.id.tv_time_length);
			String time_lenght = workExtraUIBean.getVoice_lenght();
			if (TextUtils.isEmpty(time_lenght)) {
				String voice_path = workExtraUIBean.getUrl();
				setAudioDuration(timeView, voice_path, workExtraUIBean);
			} else {
				timeView.setText(time_lenght);
			}

			viewHolder.getConvertView().setOnClickListener(
					new OnClickListener() {
						@Override
						public void onClick(View v) {
							WorkExtraUtil.openLocalAudio(
									WorksUploadCreateActivity.this,
									workExtraUIBean.getUrl());
						}
					});
		}

		/**
		 * Local video cell: the thumbnail comes from the local path and tapping opens the video;
		 * errors from openVideo are logged.
		 */
		private void initExtraVideoView(final WorkBean workExtraUIBean,
				SimpleViewHolder viewHolder) {
			ImageView iv_logo = viewHolder.getView(R.id.iv_logo);
			iv_logo.setScaleType(ScaleType.CENTER_CROP);
			iv_logo.setLayoutParams(new FrameLayout.LayoutParams(extraImgwidth,
					extraImgwidth));
			ImageView iv_logo_cover = viewHolder.getView(R.id.iv_logo_cover);
			iv_logo_cover.setLayoutParams(new FrameLayout.LayoutParams(
					extraImgwidth, extraImgwidth));
			ImageView delete = viewHolder.getView(R.id.btn_delete);
			delete.setVisibility(View.VISIBLE);
			delete.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					deleteExtra(workExtraUIBean);
					updateExtraGridView();
				}
			});

			loadVideoThumb(workExtraUIBean.getUrl(), iv_logo, extraImgwidth,
					extraImgwidth);

			viewHolder.getConvertView().setOnClickListener(
					new OnClickListener() {

						public void onClick(View v) {
							try {
								WorkExtraUtil
										.openVideo(
												WorksUploadCreateActivity.this,
												workExtraUIBean.getUrl());
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
		}

		/**
		 * Generic resource cell with the icon chosen by ResInfo.getWorkExtraIcon and the resource
		 * title; tapping opens the resource detail screen.
		 */
		private void initExtraResourcesView(final WorkBean workExtraUIBean,
				SimpleViewHolder viewHolder) {
			ImageView iv_logo = viewHolder.getView(R.id.iv_logo);
			iv_logo.setScaleType(ScaleType.CENTER_CROP);
			iv_logo.setLayoutParams(new FrameLayout.LayoutParams(extraImgwidth,
					extraImgwidth));
			iv_logo.setBackgroundResource(workExtraUIBean.getResInfo()
					.getWorkExtraIcon());

			TextView tv_title = viewHolder.getView(R.id.tv_title);
			tv_title.setText(workExtraUIBean.getResInfo().title);

			ImageView delete = viewHolder.getView(R.id.btn_delete);
			delete.setVisibility(View.VISIBLE);
			delete.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					deleteExtra(workExtraUIBean);
					updateExtraGridView();
				}
			});

			viewHolder.getConvertView().setOnClickListener(
					new OnClickListener() {
						@Override
						public void onClick(View v) {
							WorkExtraResourcesDetailActivity.launchActivity(
									WorksUploadCreateActivity.this,
									workExtraUIBean.getResInfo());
						}
					});
		}
	}

	/**
	 * Removes the bean from mExtraList by equals, then the first mResourceList entry whose
	 * "resourceUrl" equals the bean's resource id. The pairing holds because the create methods
	 * set the resource id from "resourceUrl". Callers refresh the grid afterwards. When two
	 * attachments share a resource id, each call removes only one JSON entry.
	 */
	private void deleteExtra(WorkBean workExtraUIBean) {
		mExtraList.remove(workExtraUIBean);

		if (!mResourceList.isEmpty()) {

			for (int i = 0; i < mResourceList.size(); i++) {

				JSONObject extraObject = mResourceList.get(i);
				String resourceUrl = extraObject.optString("resourceUrl");

				if (resourceUrl.equals(workExtraUIBean.getResourceId())) {

					mResourceList.remove(extraObject);
					break;
				}

			}
		}

	}
}
