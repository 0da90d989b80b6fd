/*
 * Shows one class notice in full: title, sender, time, a body as plain text or HTML, picture and
 * file attachments, read and confirm counts, optional per-group statistics and a comment thread,
 * and lets the reader confirm the notice and post comments. onCreate picks the data source from
 * the launch intent. A message-box launch carries a serializable list item that is rendered at
 * once; a message-center launch carries only an id, and the detail is fetched and rendered when
 * the reply arrives. Each server call builds a fresh MessageBoxManager whose listener parses the
 * JSON reply and updates views, so replies land in whatever order they return. Shared fields such
 * as mId, mMsgId, mBoxType and isSelfSender decide which id each request uses and which panels
 * appear.
 */
package net.cylalix.app.eyu.ui.message;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ZoomButtonsController;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.cylalix.app.ui.BaseActivity;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import net.cylalix.app.eyu.EyuApplication;
import net.cylalix.app.eyu.R;
import net.cylalix.app.eyu.entity.AppNoticeAttach;
import net.cylalix.app.eyu.entity.ClassNotifyCommentBean;
import net.cylalix.app.eyu.entity.ClassNotifyStatisticsBean;
import net.cylalix.app.eyu.entity.GuidanceExtraBean;
import net.cylalix.app.eyu.entity.ImagePackage;
import net.cylalix.app.eyu.entity.JyUser;
import net.cylalix.app.eyu.entity.MessageBoxBean;
import net.cylalix.app.eyu.manager.AbstractWebLoadManager;
import net.cylalix.app.eyu.manager.MessageBoxManager;
import net.cylalix.app.eyu.speech.SpeechManager;
import net.cylalix.app.eyu.ui.loacl.media.MediaUtils;
import net.cylalix.app.eyu.ui.message.adapter.ClassNotifyCommentAdapter;
import net.cylalix.app.eyu.ui.netdisk.ResourcesDetailDefaultActivity;
import net.cylalix.app.eyu.ui.netdisk.bean.ResourcesBean;
import net.cylalix.app.eyu.ui.work.GuidancePreviewActivity;
import net.cylalix.app.eyu.ui.work.WorkDateUtil;
import net.cylalix.app.eyu.ui.work.WorkExtraUtil;
import net.cylalix.app.eyu.utils.CustomLengthFilter;
import net.cylalix.app.eyu.utils.FileUtil;
import net.cylalix.app.eyu.utils.HTMLUtil;
import net.cylalix.app.eyu.utils.ToastUtil;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One click handler serves back, confirm, the read and unread counts, the statistics row and the
 * send-comment button; initView registers this activity on each of those views.
 */
public class ClassNotifyBoxDetailActivity extends BaseActivity implements
		View.OnClickListener {

	private static final long EXPIRED_TIME = 7200000L;

	private static final int MAX_TITLE_LENGTH = 140;

	public static final int PLAYER_STATE_PLAY = 1;
	public static final int PLAYER_STATE_STOP = 2;

	private TextView mTitle;
	private ImageButton mBack;

	private LayoutInflater mInflater;

	/**
	 * 发送方title
	 */
	private TextView mSendTitle;
	/**
	 * 发送方name
	 */
	private TextView mSendName;
	/**
	 * 已读
	 */
	private TextView mReadCount;

	/**
	 * Second count line, used only for orgType 4 notices: there the main read layout is hidden and
	 * the done count is written here instead.
	 */
	private TextView mReadCount2;
	/**
	 * 未读
	 */
	private TextView mUnReadCount;

	/**
	 * 发送的时间
	 */
	private TextView mSendTime;

	/**
	 * 文本内容
	 */
	private TextView mContent;

	/**
	 * 团体图片
	 */
	private LinearLayout mPicLayout;

	/**
	 * Gets one row per entry of mVoiceAttachs, rebuilt by buildAttachData.
	 */
	private LinearLayout mVoiceLayout;

	private LinearLayout mExtraLayout;

	/**
	 * Used instead of mContent when formatText judges the body to be HTML; initView turns off
	 * JavaScript, file access and plugins on it.
	 */
	private WebView mWebview;

	// 附件提示
	private TextView mExtraTips;

	/**
	 * Inflated once in initView and added as the list header, so the whole notice scrolls above
	 * the comments; most views are looked up inside it rather than in the activity layout.
	 */
	private View mDetailView;

	/**
	 * getAttachData sorts attachments by exact file extension: image extensions go to mPicAttachs
	 * and everything else to mAllAttachs. The lists are only appended to, so every parse call adds
	 * entries.
	 */
	private List<AppNoticeAttach> mPicAttachs = new ArrayList<AppNoticeAttach>();
	private List<AppNoticeAttach> mVoiceAttachs = new ArrayList<AppNoticeAttach>();
	private List<AppNoticeAttach> mAllAttachs = new ArrayList<AppNoticeAttach>();

	/**
	 * Replaced by the parsed statistics reply; the whole list is passed to the statistics info
	 * screen.
	 */
	private ArrayList<ClassNotifyStatisticsBean> mStatisticsList = new ArrayList<ClassNotifyStatisticsBean>();
	/**
	 * Handed to the adapter at construction; getCommentList later replaces this reference and
	 * gives the new list to the adapter through setList.
	 */
	private ArrayList<ClassNotifyCommentBean> mCommentList = new ArrayList<ClassNotifyCommentBean>();

	/**
	 * Set only on FROM_BOX launches; on the message-center path it stays null and rendering reads
	 * the fetched JSON instead.
	 */
	private MessageBoxBean.DataBean mDataBean;

	private SpeechManager speech = new SpeechManager();

	/**
	 * Overwritten by every createChildVoice call, so it refers to the last voice row built.
	 */
	private ImageView mAnimImage;

	private TextView mOkbtn;

	/**
	 * Record id, taken from the box bean or from the "id" field of the fetched detail. Used as the
	 * comment id for senders, for statistics and as the id passed to the receiver and statistics
	 * screens.
	 */
	private int mId;

	/**
	 * Message id. Both read-status requests (opening and confirming) use it, and so do comment ids
	 * for viewers who are not the sender.
	 */
	private int mMsgId;

	/**
	 * Starts as the raw content JSON and is replaced by its "text" field once parsing reaches that
	 * step; forwarded to the receiver and statistics screens.
	 */
	private String mDes;

	/**
	 * 0 hides the confirm column of the statistics and turns count requests into read counts
	 * through getConfirmType; other values show the confirm data.
	 */
	private int mNeedConfig;

	/**
	 * 1 shows the comment area and loads comments; any other value hides it.
	 */
	private int mComment;

	private EditText mCommentContent;

	public static final int FROM_BOX = 1;
	public static final int FROM_MESSAGE_CENTER = 2;
	/**
	 * Read from the "from_into" extra, defaulting to FROM_BOX; selects the list-bean path or the
	 * network-detail path and the rule in getCommentId.
	 */
	private int mComeFrom;

	/**
	 * Latest not-done and done counts from the count requests, forwarded as extras when a sender
	 * taps the counts; they stay 0 until a reply arrives.
	 */
	private int mReadNum;
	private int mUnReadNum;

	private LinearLayout mStatistics_layout;

	private TextView mStatistics_count;

	private TextView mStatistics_read;

	private TextView mStatistics_confirm;

	/**
	 * Running totals added up over all statistics rows in buildStatisticeData; they start at 0 and
	 * are only ever added to.
	 */
	private int mNotifyCount;
	private int mNotifyConfirmCount;
	private int mNotifyReadCount;

	private TextView mStatistics_confirm_name;

	/**
	 * Synthetic total row built from the sums and passed to the statistics info screen; null until
	 * a statistics reply has been rendered.
	 */
	private ClassNotifyStatisticsBean mCountBean;

	/**
	 * Publisher id from the fetched detail; set only on the message-center path, so isDel is false
	 * for box launches.
	 */
	private String mPushlisherId;

	/**
	 * Current user read from the application's object store in initView; its level drives the
	 * statistics grouping and isSchoolManager.
	 */
	private JyUser mUser;
	private ListView mCommentListview;
	private ClassNotifyCommentAdapter mCommentAdapter;
	private RelativeLayout mReadLayout;
	private RelativeLayout mReadLayout2;
	private TextView mCommentSend;
	private LinearLayout mStatistics_info_layout;
	private RelativeLayout mCommentLayout;

	/**
	 * Box kinds from the "type" extra; outbox views color the counts with the highlight color and
	 * may open the receiver list.
	 */
	public static final int TYPE_INBOX = 1;
	public static final int TYPE_OUTBOX = 2;

	/**
	 * Values sent as dateType to the count requests and used to pick the label; getConfirmType
	 * maps needConfirm 0 to TYPE_READ and every other value to TYPE_CONFIRM.
	 */
	public static final int TYPE_CONFIRM = 1; // 需要确认
	public static final int TYPE_READ = 2; // 已读状态

	/**
	 * Defaults to inbox; the message-center path also forces inbox and relies on isSelfSender for
	 * the sender cases.
	 */
	private int mBoxType = TYPE_INBOX;

	/**
	 * True when the message-center launch says the current user sent the notice; it then takes the
	 * outbox role for ids, colors, statistics and tap handling.
	 */
	private boolean isSelfSender = false;

	/**
	 * initView must run first because both data paths write into the views it looks up.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.class_notify_detail_new);
		initView();

		if (getIntent() != null) {
			mComeFrom = getIntent().getIntExtra("from_into", FROM_BOX);

			// mBoxType is read from the intent before buildDataWhitList, which branches on it.
			if (mComeFrom == FROM_BOX) {
				mDataBean = (MessageBoxBean.DataBean) getIntent()
						.getSerializableExtra("boxBean");

				mMsgId = mDataBean.getMsgId();
				mId = mDataBean.getId();
				mComment = mDataBean.getIsComment();
				mDes = mDataBean.getContent();
				mNeedConfig = mDataBean.getNeedConfirm();
				mBoxType = getIntent().getIntExtra("type", TYPE_INBOX);

				buildDataWhitList();
				int client = mDataBean.getClient();

				// 发件箱且具有统计权限的可以查看统计的内容
				if (mBoxType == TYPE_OUTBOX && isSchoolManager()) {
					// Statistics are requested only for clients 1 and 4; for other clients in this
					// branch the statistics layout keeps its inflated visibility.
					if (client == 1 || client == 4) {
						getStatisticsDetail();
					}
				} else {
					// 否则隐藏
					mStatistics_layout.setVisibility(View.GONE);
				}
				displayComment();
			} else if (mComeFrom == FROM_MESSAGE_CENTER) {
				// A message-center launch is always treated as inbox; whether the viewer sent it
				// comes from the "self_sender" extra instead.
				mBoxType = TYPE_INBOX;
				mMsgId = getIntent().getIntExtra("id", 0);
				isSelfSender = Boolean.valueOf(getIntent().getBooleanExtra(
						"self_sender", false));
				// The detail arrives asynchronously; comments, statistics and counts for this path
				// are started from buildDataWhitDetail once it does.
				getMessageDetail();
			}
			// Runs on both paths immediately with mMsgId, which on the message-center path has
			// already been set from the "id" extra.
			changeMsgReadStatus();
		}
	}

	/**
	 * Looks up every view, wires click listeners and the comment length limit, restricts the web
	 * view and attaches the comment adapter; any data binding must come after it.
	 */
	private void initView() {

		mInflater = LayoutInflater.from(this);

		mDetailView = mInflater.inflate(R.layout.class_notify_box_detail, null);
		mCommentListview = (ListView) findViewById(R.id.list);
		// On devices of one brand, matched case-insensitively by Build.BRAND, the comment list's
		// over-scroll effect is turned off.
		if (android.os.Build.BRAND.equalsIgnoreCase("meizu")) {
			mCommentListview
					.setOverScrollMode(View.OVER_SCROLL_NEVER);
		}
		// The header is added before setAdapter, which older ListView versions require.
		mCommentListview.addHeaderView(mDetailView);

		mUser = (JyUser) EyuApplication.I.readObject("eyu.user");
		mBack = (ImageButton) findViewById(R.id.leftBtn);
		mBack.setVisibility(View.VISIBLE);
		mBack.setOnClickListener(this);
		mTitle = (TextView) findViewById(R.id.title);
		mTitle.setText("详情");

		mCommentSend = (TextView) mDetailView.findViewById(R.id.send_comment);
		mCommentSend.setOnClickListener(this);
		mCommentContent = (EditText) mDetailView.findViewById(R.id.et_comment);
		// Limits comment input with CustomLengthFilter set to 280; its isFull callback shows a
		// toast when input would pass the limit, and keep is ignored.
		CustomLengthFilter content_filter = new CustomLengthFilter(280);
		mCommentContent.setFilters(new InputFilter[] { content_filter });
		content_filter.setOnFullListener(new CustomLengthFilter.onFullListener() {

			@Override
			public void keep(int keep) {

			}

			@Override
			public void isFull() {
				ToastUtil.showToast(ClassNotifyBoxDetailActivity.this,
						"评论内容已超过最大字数限制");
			}
		});
		mExtraTips = (TextView) mDetailView.findViewById(R.id.extra_name);
		mSendTitle = (TextView) mDetailView.findViewById(R.id.send_title);
		mSendName = (TextView) mDetailView.findViewById(R.id.send_name);
		mReadCount = (TextView) mDetailView.findViewById(R.id.read);

		mReadCount2 = (TextView) mDetailView.findViewById(R.id.read2);

		mUnReadCount = (TextView) mDetailView.findViewById(R.id.un_read);
		mSendTime = (TextView) mDetailView.findViewById(R.id.tv_time);
		mContent = (TextView) mDetailView.findViewById(R.id.content);
		// The confirm button, back button and title belong to the activity layout, not to the list
		// header.
		mOkbtn = (TextView) findViewById(R.id.okBtn);
		mStatistics_count = (TextView) mDetailView.findViewById(R.id.count);
		mStatistics_read = (TextView) mDetailView.findViewById(R.id.isread);
		mStatistics_confirm = (TextView) mDetailView
				.findViewById(R.id.isconfirm);

		mStatistics_confirm_name = (TextView) mDetailView.findViewById(R.id.isconfirm_name);

		mOkbtn.setOnClickListener(this);
		mSendName.setOnClickListener(this);
		mUnReadCount.setOnClickListener(this);
		mReadCount.setOnClickListener(this);
		// 声明 加载图片布局
		mPicLayout = (LinearLayout) mDetailView.findViewById(R.id.pic_layout);
		mVoiceLayout = (LinearLayout) mDetailView
				.findViewById(R.id.voice_layout);
		mExtraLayout = (LinearLayout) mDetailView
				.findViewById(R.id.extra_layout);
		mReadLayout = (RelativeLayout) mDetailView
				.findViewById(R.id.read_layout);

		mReadLayout2 = (RelativeLayout) mDetailView
				.findViewById(R.id.read_layout2);

		mStatistics_layout = (LinearLayout) mDetailView
				.findViewById(R.id.statistics_layout);
		mStatistics_info_layout = (LinearLayout) mDetailView
				.findViewById(R.id.statistics_info);
		mCommentLayout = (RelativeLayout) mDetailView
				.findViewById(R.id.comment_layout);
		mStatistics_info_layout.setOnClickListener(this);

		// 内容文字 or webview的形式显示
		mWebview = (WebView) mDetailView.findViewById(R.id.web_header_desc);

		// The notice body is server-supplied HTML, so scripts, file access and plugins are turned
		// off for this view.
		mWebview.getSettings().setJavaScriptEnabled(false);
		mWebview.getSettings().setAllowFileAccess(false);
		mWebview.getSettings().setPluginState(WebSettings.PluginState.OFF);

		mCommentAdapter = new ClassNotifyCommentAdapter(this, mCommentList);
		mCommentListview.setAdapter(mCommentAdapter);
	}

	/**
	 * Static helper that sets 16-point default text, JavaScript on, no zoom and text autosizing on
	 * the given WebView.
	 */
	@SuppressLint({ "JavascriptInterface", "SetJavaScriptEnabled" })
	public static void initWebView(WebView mWebView) {
		WebSettings settings = mWebView.getSettings();
		settings.setDefaultFontSize(16);
		settings.setJavaScriptEnabled(true);
		settings.setSupportZoom(false);
		settings.setBuiltInZoomControls(false);
		settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING);
		// setDisplayZoomControls exists from API 11; earlier versions hide the controls through a
		// ZoomButtonsController instead.
		if (Build.VERSION.SDK_INT >= 11) {
			settings.setDisplayZoomControls(false);
		} else {
			ZoomButtonsController zbc = new ZoomButtonsController(mWebView);
			zbc.getZoomControls().setVisibility(View.GONE);
		}
	}

	/**
	 * Requests per-group read and confirm statistics for mId, grouped by the user's level, and on
	 * success stores the list and renders the totals; errors and failed parses leave the section
	 * as it was.
	 */
	private void getStatisticsDetail() {

		MessageBoxManager boxManager = new MessageBoxManager();
		boxManager
				.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<String>() {

					@Override
					public void OnStart() {

					}

					@Override
					public void OnError(String error) {

					}

					@Override
					public void OnEnd(String result) {
						Log.d("T9", " School StatisticsDetail result = "
								+ result);
						if (!TextUtils.isEmpty(result)) {
							try {
								JSONObject json = new JSONObject(result);
								String code = json.getString("code");
								if (code.equals("000000")) {
									mStatisticsList = MessageBoxManager
											.getClassNotifyStatisticsList(result);
									buildStatisticeData();
								}
							} catch (Exception e) {
							}
						}
					}
				});
		// Level 3 groups by class with an empty area code, level 2 by school and level 1 by area
		// code, both within the user's area code; any other level sends two empty strings.
		int level = mUser.getLevel();
		String groupField = "";
		String areaCode = "";
		if (level == 3) {
			groupField = "classId";
		} else if (level == 2) {
			groupField = "schoolId";
			areaCode = mUser.getAreaCode();
		} else if (level == 1) {
			groupField = "areaCode";
			areaCode = mUser.getAreaCode();
		}

		boxManager.getStatisticsData(mId, areaCode, groupField);
	}
	
	/**
	 * Fetches comments for getCommentId() and pushes them to the adapter with the box type and the
	 * delete flag; called when comments are displayed and again after each successful send.
	 */
	private void getCommentList(){

		MessageBoxManager boxManager = new MessageBoxManager();
		boxManager
				.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<String>() {

					@Override
					public void OnStart() {

					}

					@Override
					public void OnError(String error) {

					}

					@Override
					public void OnEnd(String result) {
						Log.d("T9", " Comment result = " + result);
						if (!TextUtils.isEmpty(result)) {
							try {
								JSONObject json = new JSONObject(result);
								String code = json.getString("code");
								if (code.equals("000000")) {
									mCommentList = ClassNotifyCommentBean.getCommentList(result);
									mCommentAdapter.setBoxType(mBoxType);
									mCommentAdapter.setIsDel(isDel());
									mCommentAdapter.setList(mCommentList);
									mCommentAdapter.notifyDataSetChanged();
								}
							} catch (Exception e) {
							}
						}
					}
				});

		boxManager.getComment(getCommentId());
	}
	
	/**
	 * True only when a publisher id was fetched and equals the current user's person id; the value
	 * goes to the adapter through setIsDel.
	 */
	public boolean isDel(){
		return !TextUtils.isEmpty(mPushlisherId) && mPushlisherId.equals(mUser.getPersonid());
	}
	
	/**
	 * Comments attach to the record id when the viewer is the sender (outbox, or self-sent from
	 * the message center) and to the message id otherwise. Example: an item with id 12 and msgId
	 * 34 gives 34 in the inbox and 12 in the outbox.
	 */
	public int getCommentId(){
		int id;
		if (mComeFrom == FROM_BOX) {
			if (mBoxType == TYPE_OUTBOX) {
				id = mId;
			} else {
				id = mMsgId;
			}
		} else {
			if(isSelfSender){
				id = mId;
			}else{
				id = mMsgId;
			}
			
		}
		return id;
	}
	
	// 构建统计的数据
	private void buildStatisticeData() {
		// Adds confirm, read and count over every row to the totals, then shows them with
		// percentages. Example: rows with counts 30 and 20 and reads 15 and 5 give a total of 50
		// and a read label of "20(40.0%)".
		if (mStatisticsList != null && mStatisticsList.size() > 0) {
			mStatistics_layout.setVisibility(View.VISIBLE);
			for (int i = 0; i < mStatisticsList.size(); i++) {
				ClassNotifyStatisticsBean bean = mStatisticsList.get(i);
				mNotifyConfirmCount += bean.getConfirm();
				mNotifyReadCount += bean.getRead();
				mNotifyCount += bean.getCount();
			}

			// A negative total hides the section again; otherwise the total row is built for the
			// info screen.
			if (mNotifyCount < 0) {
				mStatistics_layout.setVisibility(View.GONE);
			} else {
				mStatistics_layout.setVisibility(View.VISIBLE);
				mCountBean = new ClassNotifyStatisticsBean();
				mCountBean.setClassName("总计");
				mCountBean.setAreaName("总计");
				mCountBean.setConfirm(mNotifyConfirmCount);
				mCountBean.setRead(mNotifyReadCount);
				mCountBean.setCount(mNotifyCount);
				Log.d("T9", " mNotifyConfirmCount =" + mNotifyConfirmCount
						+ " mNotifyReadCount = " + mNotifyReadCount
						+ " mNotifyCount = " + mNotifyCount);
				// When no confirmation is required the confirm label and value are hidden and only
				// count and read are shown.
				if (mNeedConfig == 0) {
					mStatistics_confirm_name.setVisibility(View.GONE);
					mStatistics_confirm.setVisibility(View.GONE);
				}
				else{
					mStatistics_confirm_name.setVisibility(View.VISIBLE);
					mStatistics_confirm.setVisibility(View.VISIBLE);
					mStatistics_confirm.setText(mNotifyConfirmCount + "("
							+ division(mNotifyConfirmCount, mNotifyCount)
							+ "%)");
				}
				
				mStatistics_count.setText(mNotifyCount + "");
				
				mStatistics_read.setText(mNotifyReadCount + "("
						+ division(mNotifyReadCount, mNotifyCount) + "%)");
			}

		}
	}

	/**
	 * Returns a as a percentage of b with one decimal place; the float cast keeps the fraction, so
	 * division(7, 40) gives 7/40 = 0.175, times 100 = "17.5".
	 */
	public String division(int a, int b) {
		float d;
		d = ((float) a / b) * 100;
		DecimalFormat df = new DecimalFormat("0.0");
		return df.format(d);
	}

	// 通过网络请求获取数据
	private void getMessageDetail() {

		// Fetches the full notice for mMsgId, passing isSelfSender along, and hands the "data"
		// object to buildDataWhitDetail on the success branch; errors are only logged.
		MessageBoxManager boxManager = new MessageBoxManager();
		boxManager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<String>() {

			@Override
			public void OnStart() {

			}

			@Override
			public void OnError(String error) {
				Log.d("T9", "  detail error = " + error);
			}

			@Override
			public void OnEnd(String result) {
				Log.d("T9", " get detail result = " + result);
				if (!TextUtils.isEmpty(result)) {
					try {
						JSONObject json = new JSONObject(result);
						String code = json.getString("code");
						if (code.equals("000000")) {
							JSONObject data = json.getJSONObject("data");
							buildDataWhitDetail(data);
						}

					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
		boxManager.getMessageDetail(mMsgId, isSelfSender);
	}

	/**
	 * 处理附件数据
	 * 
	 * @param attachData
	 */
	private void getAttachData(String attachData) {

		// Expects a JSON array of objects with fileExt, fileSize, fileName, fileId, fileType and a
		// fileExtra object. A missing key throws, and the single silent catch drops that item and
		// every later one while keeping those already added.
		if (!TextUtils.isEmpty(attachData)) {
			try {
				JSONArray classData = new JSONArray(attachData);

				if (classData.length() > 0) {
					new StringBuffer();
					for (int i = 0; i < classData.length(); i++) {
						JSONObject js = classData.getJSONObject(i);
						String suffix = js.getString("fileExt");
						String fileSize = js.getString("fileSize");
						String fileName = js.getString("fileName");
						String fileId = js.getString("fileId");
						js.getString("fileType");
						JSONObject extraJson = js.getJSONObject("fileExtra");
						String filePath = "";
						// The path comes from the first URL key in fileExtra and falls back to
						// localUrl only when that yields an empty string; with neither present the
						// path stays empty.
						if (extraJson.has("baiduYunUrl")) {
							filePath = extraJson.getString("baiduYunUrl");
						}

						if (TextUtils.isEmpty(filePath)
								&& extraJson.has("localUrl")) {
							filePath = extraJson.getString("localUrl");
						}
						Log.d("T9", " filePath " + filePath);
						AppNoticeAttach noticeAttach = new AppNoticeAttach();
						noticeAttach.setThumbUrl(filePath);
						noticeAttach.setLength(fileSize);
						noticeAttach.setRealName(fileName);
						noticeAttach.setType(suffix);
						noticeAttach.setAttachId(fileId);
						// Extension matching is exact and case-sensitive, so "JPG" is filed with
						// the other attachments rather than the pictures.
						if (suffix.equals("png") || suffix.equals("bmp")
								|| suffix.equals("gif") || suffix.equals("jpg")
								|| suffix.equals("jpeg") || suffix.equals("tiff")) {
							mPicAttachs.add(noticeAttach);
						} else {
							mAllAttachs.add(noticeAttach);
						}
					}
				}
			} catch (Exception e) {
			}
		}
	}

	// 根据不同的附件类型重新布局
	private void buildAttachData() {

		// removeAllViews runs before each rebuild, so calling this again after more data arrives
		// does not duplicate rows.
		if (mPicAttachs != null) {
			mPicLayout.removeAllViews();
			View view;
			int size = mPicAttachs.size();
			Log.d("T9", "attach pic size = " + size);
			for (int i = 0; i < size; i++) {
				view = createChildPic(mPicAttachs.get(i), mPicAttachs);
				mPicLayout.addView(view);
			}
		}

		if (mVoiceAttachs != null) {
			mVoiceLayout.removeAllViews();
			View view;
			int size = mVoiceAttachs.size();
			Log.d("T9", "attach voc size = " + size);
			for (int i = 0; i < size; i++) {
				view = createChildVoice(mVoiceAttachs.get(i));
				mVoiceLayout.addView(view);
			}
		}

		// The file section and its caption are shown only when at least one non-image attachment
		// exists; otherwise both are hidden.
		if (mAllAttachs != null) {
			mExtraLayout.setVisibility(View.VISIBLE);
			mExtraLayout.removeAllViews();
			View view;
			int size = mAllAttachs.size();
			Log.d("T9", "attach office size = " + size);
			if (size > 0) {
				mExtraTips.setVisibility(View.VISIBLE);
				for (int i = 0; i < size; i++) {
					view = createChildExtraVerticalView(mAllAttachs.get(i),
							mAllAttachs);
					mExtraLayout.addView(view);
				}
			} else {
				mExtraLayout.setVisibility(View.GONE);
				mExtraTips.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * 从list收件箱获取的数据
	 * */
	private void buildDataWhitList() {

		// Renders the list bean; any exception stops rendering at that point, and the silent catch
		// leaves later views, counts and attachments unset.
		try {
			// Id for the count requests: inbox uses msgId, outbox uses the record id; any other
			// box type leaves -1.
			int id = -1;
			// 确认的id
			if (mBoxType == TYPE_INBOX) {
				id = mDataBean.getMsgId();
			} else if (mBoxType == TYPE_OUTBOX) {
				id = mDataBean.getId();
			}
			int needConfirm = mDataBean.getNeedConfirm();
			int isConfirm = mDataBean.getIsConfirm();

			// 附件处理
			String attachData = mDataBean.getAttach();
			getAttachData(attachData);
			// 设置title
			mSendTitle
					.setText(HTMLUtil.rollbackReplaceTag(mDataBean.getTitle()));
			// Content is itself a JSON object and only its "text" field is displayed; a non-JSON
			// content throws here and ends rendering.
			String content = new JSONObject(mDataBean.getContent())
					.getString("text");
			mDes = content;

			// Renders the text body; the publish date set next is in seconds and is scaled by 1000
			// for the formatter.
			formatText(content);
			// 时间的转变
			mSendTime.setText(WorkDateUtil.formatDate(
					mDataBean.getPublishDate() * 1000L, WorkDateUtil.format5));
			// 发送人
			mSendName.setText(mDataBean.getPublisherName());

			// The confirm button shows only for an inbox item not published by the current user
			// that needs confirmation and is still unconfirmed.
			if (mBoxType == TYPE_INBOX
					&& !mUser.getPersonid().equals(mDataBean.getPublisherId())
					&& needConfirm == 1 && isConfirm == 0) {
				mOkbtn.setVisibility(View.VISIBLE);
			} else {
				mOkbtn.setVisibility(View.GONE);
			}

			// Managers viewing their outbox see statistics instead of the count row. Otherwise
			// orgType 4 hides the main row and shows only the done count in the second row, while
			// other types request both the not-done count (isConfirm 0) and the done count
			// (isConfirm 1).
			if (mBoxType == TYPE_OUTBOX && isSchoolManager()) {
				mReadLayout.setVisibility(View.GONE);
			} else {
				if (mDataBean.getOrgType() == 4) {
					mReadLayout.setVisibility(View.GONE);
					getConfirmDoneNum(id, getConfirmType(needConfirm),
							1, true);
				} else {
					mReadLayout.setVisibility(View.VISIBLE);
					getConfirmOnDoneNum(id, getConfirmType(needConfirm),
							0);
					getConfirmDoneNum(id, getConfirmType(needConfirm),
							1, false);
				}
			}

			buildAttachData();

		} catch (Exception e) {
		}
	}

	/**
	 * Called from onCreate for box launches and from buildDataWhitDetail after isComment has been
	 * read.
	 */
	private void displayComment() {
		if (mComment == 1) {
			mCommentLayout.setVisibility(View.VISIBLE);
			getCommentList();
		} else {
			mCommentLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * HTML is wrapped in a small document whose CSS caps image width at 90%, breaks long words and
	 * draws table borders; plain text goes to mContent and the web view is hidden.
	 */
	private void formatText(String des) {
		if (contentIsHtml(des)) {
			mWebview.setVisibility(View.VISIBLE);
			mContent.setVisibility(View.GONE);
			String css = "<style type=\"text/css\"> img {max-width:90%;height:auto;}"
					+ "body {word-wrap:break-word;}"
					+ "table tr td { border: 1px solid #dcdcdc; border-left: 0; border-top: 0; padding: 5px; }"
					+ "table {border: 1px solid #dcdcdc;border-right: 0;border-bottom: 0;width: 100%;}</style>";
			String s = "<html><header>" + css + "</header>" + des + "</html>";
			mWebview.loadDataWithBaseURL(null, s, "text/html", "charset=UTF-8",
					null);
		} else {
			mWebview.setVisibility(View.GONE);
			mContent.setVisibility(View.VISIBLE);
			mContent.setText(des);
		}
	}

	// 通过网络请求回来的数据
	private void buildDataWhitDetail(JSONObject data) {
		// Mirrors buildDataWhitList but reads the fetched JSON; getInt and getString throw on
		// missing keys, and the outer silent catch stops rendering at the first one.
		try {

			mId = data.getInt("id");
			mDes = data.getString("content");
			mNeedConfig = data.getInt("needConfirm");

			// isComment is optional: when it is missing, mComment keeps its previous value, 0 by
			// default, so the comment area is hidden.
			try {
				mComment = data.getInt("isComment");
			} catch (Exception e) {
				Log.e("buildDataWhitDetail", "isComment is null");
			}
			displayComment();
			mPushlisherId = data.getString("publisherId");

			data.getInt("id");
			int mNeedConfirm = data.getInt("needConfirm");
			int isConfirm = -1;
			// isConfirm falls back to -1 when absent, which keeps the confirm button hidden
			// because it needs exactly 0.
			if (data.has("isConfirm")) {
				isConfirm = data.getInt("isConfirm");
			}

			// Unlike the box path, the statistics request here is made before the title, body and
			// attachments are rendered.
			int client = data.getInt("client");
			// 自己发送且具有统计权限的可以查看统计的内容
			if (isSelfSender && isSchoolManager()) {
				if (client == 1 || client == 4) {
					getStatisticsDetail();
				}
			} else {
				// 否则隐藏
				mStatistics_layout.setVisibility(View.GONE);
			}

			// 附件处理
			String attachData = data.getString("attach");
			Log.d("T9", " mNeedConfirm = " + mNeedConfirm);

			getAttachData(attachData);
			// 设置title
			mSendTitle.setText(HTMLUtil.rollbackReplaceTag(data
					.getString("title")));
			String content = new JSONObject(data.getString("content"))
					.getString("text");
			mDes = content;
			formatText(content);
			// 时间的转变
			mSendTime.setText(WorkDateUtil.formatDate(
					data.getInt("publishDate") * 1000L, WorkDateUtil.format5));
			// 发送人
			mSendName.setText(data.getString("publisherName"));

			if (isSelfSender) {
				mOkbtn.setVisibility(View.GONE);
			} else {
				if (mNeedConfirm == 1 && isConfirm == 0) {
					mOkbtn.setVisibility(View.VISIBLE);
				} else {
					mOkbtn.setVisibility(View.GONE);
				}
			}

			int mOrgType = data.getInt("orgType");
			// For self-sent views of managers, the count row is hidden only for clients 1 and 4;
			// in every other branch the counts use mMsgId rather than a box-type dependent id.
			if (isSelfSender && isSchoolManager()) {
				if (client == 1 || client == 4) {
					mReadLayout.setVisibility(View.GONE);
				}
			} else {
				if (mOrgType == 4) {
					mReadLayout.setVisibility(View.GONE);
					getConfirmDoneNum(mMsgId,
							getConfirmType(mNeedConfirm), 1,
							true);
				} else {
					mReadLayout.setVisibility(View.VISIBLE);
					getConfirmOnDoneNum(mMsgId,
							getConfirmType(mNeedConfirm), 0);
					getConfirmDoneNum(mMsgId,
							getConfirmType(mNeedConfirm), 1,
							false);
				}
			}

			buildAttachData();
		} catch (Exception e) {
		}
	}

	/**
	 * Treats text as HTML only when it is non-empty and contains both "<" and "</". Example: "a <
	 * b" stays plain text, while "<p>x</p>" is HTML.
	 */
	private boolean contentIsHtml(String string) {
		if (TextUtils.isEmpty(string) || !string.contains("<")
				|| !string.contains("</")) {
			return false;
		}
		return true;
	}

	/**
	 * Builds one voice row: stops the animation, hides the delete and unread markers, fills in the
	 * duration later from a background thread, and on tap opens the audio at the attachment's
	 * path.
	 */
	private View createChildVoice(final AppNoticeAttach extraBean) {

		View item = mInflater.inflate(R.layout.app_class_ntf_voice_item, null);

		mAnimImage = (ImageView) item.findViewById(R.id.icon_sound);

		// The icon's drawable must be an AnimationDrawable in the row layout, or this cast throws.
		AnimationDrawable anim = (AnimationDrawable) mAnimImage.getDrawable();

		if (anim.isRunning()) {
			anim.stop();
		}

		ImageView iv_read = (ImageView) item
				.findViewById(R.id.icon_sound_no_read);
		TextView tv_length = (TextView) item.findViewById(R.id.tv_time_length);
		ImageButton iv_delete = (ImageButton) item.findViewById(R.id.btn_delete);
		iv_delete.setVisibility(View.GONE);

		final String pcmFile = extraBean.getThumbUrl();
		iv_read.setVisibility(View.GONE);
		setAudioDuration(tv_length, extraBean.getThumbUrl());
		item.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				WorkExtraUtil
						.openAudio(ClassNotifyBoxDetailActivity.this, pcmFile);
			}
		});
		return item;
	}

	/**
	 * Builds a file row with an icon chosen by extension, the name and a formatted size. A tap
	 * opens videos in the resource detail screen and mp3 in the audio player; anything else goes
	 * to the guidance preview along with whether a cached copy exists.
	 */
	private View createChildExtraVerticalView(final AppNoticeAttach extraBean,
			final List<AppNoticeAttach> extraList) {
		View headerExtraVerticalItem = mInflater.inflate(
				R.layout.work_detail_extra_vertical_item, null);
		ImageView extraIcon = (ImageView) headerExtraVerticalItem
				.findViewById(R.id.iv_extra_icon);
		TextView extraName = (TextView) headerExtraVerticalItem
				.findViewById(R.id.tv_extra_name);
		TextView extraSize = (TextView) headerExtraVerticalItem
				.findViewById(R.id.tv_extra_size);
		headerExtraVerticalItem.findViewById(R.id.view_line).setVisibility(
				View.GONE);

		String extName = extraBean.getType();

		// Extension checks are exact and case-sensitive; anything unmatched gets the generic icon.
		if ("ppt".equals(extName) || "pptx".equals(extName)) {
			extraIcon.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.icon_work_extra_ppt));
		} else if ("doc".equals(extName) || "docx".equals(extName)) {
			extraIcon.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.icon_work_extra_doc));
		} else if ("xls".equals(extName) || "xlsx".equals(extName)) {
			extraIcon.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.icon_work_extra_xls));
		} else if ("mp3".equals(extName)) {
			extraIcon.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.icon_work_extra_audio));
		} else if ("pdf".equals(extName)) {
			extraIcon.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.icon_work_extra_pdf));
		} else if ("jpg".equals(extName) || "png".equals(extName)
				|| "gif".equals(extName)) {
			extraIcon.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.icon_work_extra_image));
		} else if ("html".equals(extName)) {
			extraIcon.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.icon_work_extra_html));
		} else if ("txt".equals(extName)) {
			extraIcon.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.icon_work_extra_txt));
		} else if ("zip".equals(extName)) {
			extraIcon.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.icon_work_extra_zip));
		} else if (extName.equals("mp4") || extName.equals("avi")
				|| extName.equals("rmvb") || extName.equals("rm")
				|| extName.equals("asf") || extName.equals("mpg")
				|| extName.equals("mpeg") || extName.equals("wmv")
				|| extName.equals("mkv") || extName.equals("vob")) {
			extraIcon.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.icon_work_extra_video));

		} else {
			extraIcon.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.icon_work_extra_other));
		}
		String name = extraBean.getRealName();
		if (!TextUtils.isEmpty(name)) {
			extraName.setText(name);
		}
		// fileSize must parse as a long; otherwise NumberFormatException leaves this builder and
		// ends buildAttachData inside the caller's catch.
		long size = Long.parseLong(extraBean.getLength());
		extraSize.setText(WorkExtraUtil.formetFileSize(size));
		final GuidanceExtraBean bean = convertToGuidanceExtraBean(extraBean);
		headerExtraVerticalItem.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String extName = extraBean.getType();
				if (isVideo(extName)) {
					ResourcesBean rb = new ResourcesBean();
					rb.fileExt = extName;
					rb.title = extraBean.getRealName();
					rb.resId = extraBean.getThumbUrl();
					Log.d("T9", " extraBean.getThumbUrl() = "
							+ extraBean.getThumbUrl());
					rb.format = "FMT04";
					ResourcesDetailDefaultActivity.launchActivity(
							ClassNotifyBoxDetailActivity.this, rb, true);
				} else if (extName.equals("mp3")) {
					WorkExtraUtil.openAudio(ClassNotifyBoxDetailActivity.this,
							extraBean.getThumbUrl());
				} else {
					// 检查本地是否已有该文件后预览
					String filePath = FileUtil.getWorkGuidanceFilePath()
							+ File.separator + bean.getResourceId()
							+ extraBean.getRealName();
					// The cache path is the guidance directory, a separator, then the resource id
					// directly followed by the file name; id 9 and name a.pdf give ".../9a.pdf".
					boolean isExist = FileUtil.checkFileExist(filePath);
					GuidancePreviewActivity.launch(
							ClassNotifyBoxDetailActivity.this, bean, isExist,
							true);
				}
			}
		});
		return headerExtraVerticalItem;
	}

	/**
	 * Maps an attachment to the preview bean: attach id as resource id, path as download URL and
	 * an empty file URL; size parsing throws just as in the row builder.
	 */
	private GuidanceExtraBean convertToGuidanceExtraBean(
			AppNoticeAttach extraBean) {
		GuidanceExtraBean bean = new GuidanceExtraBean();
		bean.setResourceId(extraBean.getAttachId());
		bean.setResourceName(extraBean.getRealName());
		bean.setResourceSize(Long.parseLong(extraBean.getLength()));
		bean.setFileUrl("");
		bean.setDownloadUrl(extraBean.getThumbUrl());
		bean.setResourceExt(extraBean.getType());
		return bean;
	}

	/**
	 * Same ten extensions as the video icon branch, matched exactly and case-sensitively.
	 */
	private boolean isVideo(String extName) {
		if (extName.equals("mp4") || extName.equals("avi")
				|| extName.equals("rmvb") || extName.equals("rm")
				|| extName.equals("asf") || extName.equals("mpg")
				|| extName.equals("mpeg") || extName.equals("wmv")
				|| extName.equals("mkv") || extName.equals("vob")) {
			return true;
		}
		return false;
	}

	/**
	 * needConfirm 0 gives 2 (TYPE_READ) and any other value gives 1 (TYPE_CONFIRM); the result is
	 * sent as dateType to getNum and also selects the label text.
	 */
	private int getConfirmType(int needConfirm) {
		return needConfirm == 0 ? 2 : 1;
	}

	// 声明 子view
	private View createChildPic(final AppNoticeAttach extraBean,
			final List<AppNoticeAttach> extraList) {

		// Builds a thumbnail row; the tap handler builds the viewer list from extraList at click
		// time, not when the row is created.
		View item = mInflater.inflate(R.layout.app_notify_extra_image_item,
				null);
		ImageView iv_logo = (ImageView) item.findViewById(R.id.iv_logo);

		String imgUrl = extraBean.getThumbUrl();
		if (imgUrl.startsWith("http")) {
			ImageLoader.getInstance().displayImage(imgUrl, iv_logo,
					EyuApplication.defaultOptions());
		} else {
			ImageLoader.getInstance().displayImage("file://" + imgUrl, iv_logo,
					EyuApplication.defaultOptions());
		}

		// 点击查看大图
		item.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				String extName = extraBean.getType();
				String fileName = extraBean.getRealName();
				// Only jpg and png open the viewer; taps on other image types do nothing.
				if ("jpg".equals(extName) || "png".equals(extName)) {
					ImagePackage imagePackage = new ImagePackage();

					List<String> urls = new ArrayList<String>();
					List<String> fileNameList = new ArrayList<String>();
					// Collects every entry MediaUtils accepts as a picture, then finds the tapped
					// one by path, leaving index 0 if nothing matches. Example: when the second of
					// three entries is filtered out, tapping the third opens index 1.
					for (int i = 0; i < extraList.size(); i++) {
						AppNoticeAttach workExtraBean = extraList.get(i);
						String extraType = workExtraBean.getType();
						if (!MediaUtils.isSupportPic(extraType)) {
							continue;
						}
						String url = extraList.get(i).getThumbUrl();
						String fName = extraList.get(i).getRealName();
						urls.add(url);
						fileNameList.add(fName);
					}
					int index = 0;
					for (int i = 0; i < urls.size(); i++) {
						if (extraBean.getThumbUrl().equals(urls.get(i))) {
							index = i;
							break;
						}
					}
					imagePackage.setUrls(urls);
					imagePackage.setFileNameList(fileNameList);
					WorkExtraUtil.openPic(ClassNotifyBoxDetailActivity.this,
							imagePackage, index);
				} else {
					return;
				}
			}
		});
		return item;
	}

	// 获取未确认/未读数量
	private void getConfirmOnDoneNum(int id, int dateType, int isConfirm) {

		// Requests the not-done count (callers pass isConfirm 0) and writes "not confirmed" or
		// "not read" depending on dateType; sender views, the only ones where a tap opens the
		// receiver list, get the highlight color.
		MessageBoxManager boxManager = new MessageBoxManager();
		boxManager
				.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<String>() {

					@Override
					public void OnStart() {

					}

					@Override
					public void OnError(String error) {

					}

					@Override
					public void OnEnd(String result) {
						Log.d("T9", " un confirm num = " + result);
						if (!TextUtils.isEmpty(result)) {
							try {
								JSONObject json = new JSONObject(result);
								String code = json.getString("code");
								if (code.equals("000000")) {
									String num = json.getString("data");
									// A non-numeric data field makes parseInt throw, and the catch
									// leaves the label as it was.
									mUnReadNum = Integer.parseInt(num);
									if (dateType == TYPE_CONFIRM) {
										mUnReadCount.setText(mUnReadNum + "人未确认");
									} else {
										mUnReadCount.setText(mUnReadNum + "人未读");
									}

									if (mBoxType == TYPE_OUTBOX
											|| isSelfSender) {
										mUnReadCount.setTextColor(0xff45c018);
									} else {
										mUnReadCount.setTextColor(0xff888888);
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				});

		boxManager.getNum(id, dateType, isConfirm);
	}

	// 获取已确认/已读数量
	private void getConfirmDoneNum(int id, int dateType, int isConfirm,
			final boolean isReadCount) {

		// Requests the done count. With isReadCount true the second row is made visible and
		// written (the orgType 4 case); with false the main row is written. The color is applied
		// to the main row's label in both cases.
		MessageBoxManager boxManager = new MessageBoxManager();
		boxManager
				.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<String>() {

					@Override
					public void OnStart() {

					}

					@Override
					public void OnError(String error) {

					}

					@Override
					public void OnEnd(String result) {
						Log.d("T9", " confirm num = " + result);
						if (!TextUtils.isEmpty(result)) {
							try {
								JSONObject json = new JSONObject(result);
								String code = json.getString("code");
								if (code.equals("000000")) {
									String num = json.getString("data");
									mReadNum = Integer.parseInt(num);
									if (dateType == TYPE_CONFIRM) {

										if (isReadCount) {
											mReadLayout2.setVisibility(View.VISIBLE);
											mReadCount2.setText(mReadNum + "人已确认");
										} else {
											mReadCount.setText(mReadNum + "人已确认");
										}

									} else {
										if (isReadCount) {
											mReadLayout2.setVisibility(View.VISIBLE);
											mReadCount2.setText(mReadNum + "人已读");
										} else {
											mReadCount.setText(mReadNum + "人已读");
										}
										
									}

									if (mBoxType == TYPE_OUTBOX
											|| isSelfSender) {
										mReadCount.setTextColor(0xff45c018);
									} else {
										mReadCount.setTextColor(0xff888888);
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}

					}
				});
		boxManager.getNum(id, dateType, isConfirm);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.leftBtn) {
			finish();
		}
		// 确认
		else if (v.getId() == R.id.okBtn) {
			// Confirming sends status 1 for mMsgId. Success disables the button, greys it and
			// posts the EventBus bundle; an error callback or another code restores it, and a
			// parse exception leaves it unchanged.
			MessageBoxManager boxManager = new MessageBoxManager();
			boxManager
					.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<String>() {

						@Override
						public void OnStart() {

						}

						@Override
						public void OnError(String error) {
							mOkbtn.setText("确认");
							mOkbtn.setFocusable(true);
							mOkbtn.setClickable(true);
							mOkbtn.setTextColor(0xff45c018);
						}

						@Override
						public void OnEnd(String result) {
							if (!TextUtils.isEmpty(result)) {
								try {
									JSONObject json = new JSONObject(result);
									String code = json.getString("code");
									if (code.equals("000000")) {
										mOkbtn.setText("已确认");
										mOkbtn.setFocusable(false);
										mOkbtn.setClickable(false);
										mOkbtn.setTextColor(0xff888888);
										sendDefaultSuccessMsg();
									} else {
										mOkbtn.setText("确认");
										mOkbtn.setFocusable(true);
										mOkbtn.setClickable(true);
										mOkbtn.setTextColor(0xff45c018);
									}
								} catch (Exception e) {
								}
							}
						}
					});
			boxManager.changeReadStatus(mMsgId, 1);
		} else if (v.getId() == R.id.read || v.getId() == R.id.un_read) {
			// 已读没有权限是不行的
			if (mBoxType == TYPE_OUTBOX || isSelfSender) {
				// Only senders (outbox or self-sent) open the receiver list; for other viewers
				// tapping the counts does nothing.
				Intent intent = new Intent(this,
						ClassNotifyReceiveActivity.class);
				intent.putExtra("unRead", mUnReadNum);
				intent.putExtra("Read", mReadNum);
				intent.putExtra("id", mId);
				intent.putExtra("content", mDes);
				intent.putExtra("needConfirm", mNeedConfig);
				intent.putExtra("from", 0);
				startActivity(intent);
			}
		}else if(v.getId() == R.id.statistics_info){
			// Passes the statistics list and the total row; mCountBean is still null if no
			// statistics reply has been rendered.
			Intent intent = new Intent(this,
					ClassNotifyStatisticsInfoActivity.class);
			intent.putExtra("id", mId);
			intent.putExtra("needConfirm", mNeedConfig);
			intent.putExtra("countBean", mCountBean);
			intent.putExtra("beanList", mStatisticsList);
			intent.putExtra("content", mDes);
			startActivity(intent);
		}else if(v.getId() == R.id.send_comment){
			// Only empty input is rejected here; text made of spaces alone is sent.
			if(TextUtils.isEmpty(mCommentContent.getText().toString())){
				Toast.makeText(this, "评论不能为空", Toast.LENGTH_SHORT).show();
			}else{
				sendComment();
			}
		}
	}
	
	/**
	 * Posts the comment text under getCommentId(); on success it clears the input, hides the
	 * keyboard and reloads the whole list. Failures are ignored and keep the text.
	 */
	private void sendComment(){

		MessageBoxManager boxManager = new MessageBoxManager();
		boxManager
				.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<String>() {

					@Override
					public void OnStart() {

					}

					@Override
					public void OnError(String error) {

					}

					@Override
					public void OnEnd(String result) {
						Log.d("T9", "  send comment result = " + result);
						if (!TextUtils.isEmpty(result)) {
							try {
								JSONObject json = new JSONObject(result);
								String code = json.getString("code");
								if (code.equals("000000")) {
									mCommentContent.getText().clear();
									/** 收起输入法 **/
									InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
									imm.hideSoftInputFromWindow(
											mCommentContent.getWindowToken(), 0);
									getCommentList();
								}
							} catch (Exception e) {
							}
						}
					}
				});

		boxManager.sendComment(getCommentId(), mCommentContent.getText().toString());
	}

	/**
	 * 在后台线程中读取音频时长，并显示到对应的TextView上
	 * 
	 * @param tv
	 * @param url
	 */
	private void setAudioDuration(final TextView tv, final String url) {

		// MediaPlayer.prepare blocks, so probing runs on a new thread; the duration is stored in
		// the view's tag and applied to the text on the UI thread.
		new Thread() {
			public void run() {
				super.run();

				MediaPlayer player = new MediaPlayer();

				try {
					player.setDataSource(url);
					player.prepare();
					int duration = player.getDuration();
					tv.setTag(duration);

				} catch (Exception e) {
					e.printStackTrace();

				} finally {
					// stop can throw IllegalStateException when prepare failed; catching it makes
					// sure release still runs.
					try {
						player.stop();
					} catch (IllegalStateException e) {
						e.printStackTrace();
					}
					player.release();
				}

				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						// The tag is an Integer only when probing succeeded, otherwise the label
						// keeps its inflated text. time / 1000 is integer division before ceil, so
						// 4500 ms shows 4''.
						if (tv != null && tv.getTag() instanceof Integer) {
							int time = (Integer) tv.getTag();
							String timelong = (int) Math.ceil(time / 1000)
					                + "''";
							tv.setText(timelong);
						}
					}

				});
			}

		}.start();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Rebuilds the picture rows on every resume, including the first one right after onCreate, so
	 * they are recreated whenever the screen comes back to the foreground.
	 */
	@Override
	protected void onResume() {

		super.onResume();

		if (mPicAttachs != null) {
			mPicLayout.removeAllViews();
			View view;
			int size = mPicAttachs.size();
			Log.d("T9", "attach pic size = " + size);
			for (int i = 0; i < size; i++) {
				view = createChildPic(mPicAttachs.get(i), mPicAttachs);
				mPicLayout.addView(view);
			}
		}
	}

	/**
	 * Sends status 2 for mMsgId as soon as the screen opens; on the success branch it posts the
	 * same EventBus bundle as a confirm, and errors are only logged.
	 */
	private void changeMsgReadStatus() {
		MessageBoxManager boxManager = new MessageBoxManager();
		boxManager
				.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<String>() {

					@Override
					public void OnStart() {

					}

					@Override
					public void OnError(String error) {
						Log.d("T9", " message change read OnError = ");
					}

					@Override
					public void OnEnd(String result) {
						Log.d("T9", " message change read result = " + result);
						try {
							if (!TextUtils.isEmpty(result)) {
								JSONObject json = new JSONObject(result);
								String code = json.getString("code");
								if (code.equals("000000")) {
									sendDefaultSuccessMsg();
								}
							}
						} catch (Exception e) {
						}
					}
				});
		boxManager.changeReadStatus(mMsgId, 2);
	}

	/**
	 * Levels 1, 2 and 3 count as managers; a null user or any other level does not.
	 */
	private boolean isSchoolManager() {
		boolean needPermission = false;

		if (mUser != null) {
			int level = mUser.getLevel();
			if (level == 1 || level == 2 || level == 3) {
				needPermission = true;
			}
		}
		return needPermission;
	}

	/**
	 * Posts a Bundle with "class_notify_click" set to "1" on the default EventBus; it is shared by
	 * the read-on-open and confirm success paths.
	 */
	private void sendDefaultSuccessMsg() {
		Bundle mbBundle = new Bundle();
		mbBundle.putString("class_notify_click", "1");
		EventBus.getDefault().post(mbBundle);
	}
}
