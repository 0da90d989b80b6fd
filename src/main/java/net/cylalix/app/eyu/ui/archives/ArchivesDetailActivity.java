/*
 * Shows one archive post with its header, praise names and comment list, or the post's content URL
 * in an embedded WebView, switching between these two panels inside one screen. The post comes
 * either as a serialized intent extra or, when only an id is given, from
 * ArchivesShowDetailManager. Both paths then run initHeaderView, initListView, loadComment and
 * loadFromNet in that order. Comments and praises are applied optimistically: the local greenDAO
 * tables, the cached ArchivesShow counts and the views change first, and the network callback then
 * confirms or rolls them back. EventBus carries the post to other listeners, and this screen
 * listens for ArchivesShowMsg to repeat rollbacks and comment reloads.
 */
package net.cylalix.app.eyu.ui.archives;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.webkit.DownloadListener;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import de.greenrobot.dao.query.DeleteQuery;
import de.greenrobot.dao.query.QueryBuilder;
import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import net.cylalix.app.eyu.EyuApplication;
import net.cylalix.app.eyu.EyuPreference;
import net.cylalix.app.eyu.R;
import net.cylalix.app.eyu.adapter.ContactItem;
import net.cylalix.app.eyu.db.ArchivesComment;
import net.cylalix.app.eyu.db.ArchivesCommentDao;
import net.cylalix.app.eyu.db.ArchivesPraise;
import net.cylalix.app.eyu.db.ArchivesShow;
import net.cylalix.app.eyu.db.ArchivesShowDao;
import net.cylalix.app.eyu.db.DaoSession;
import net.cylalix.app.eyu.db.HistoryDao;
import net.cylalix.app.eyu.db.Message;
import net.cylalix.app.eyu.db.MessageDao;
import net.cylalix.app.eyu.entity.ArchivesNewComment;
import net.cylalix.app.eyu.entity.ArchivesNewCommentList;
import net.cylalix.app.eyu.entity.ArchivesResponse;
import net.cylalix.app.eyu.entity.BaseResponse;
import net.cylalix.app.eyu.entity.GuidanceExtraBean;
import net.cylalix.app.eyu.entity.ImagePackage;
import net.cylalix.app.eyu.entity.JyUser;
import net.cylalix.app.eyu.im.MessageIdHelper;
import net.cylalix.app.eyu.im.common.Constant;
import net.cylalix.app.eyu.im.task.UserMsgTask;
import net.cylalix.app.eyu.log.Log;
import net.cylalix.app.eyu.manager.AbstractWebLoadManager;
import net.cylalix.app.eyu.manager.ArchivesAddNewCommentsManager;
import net.cylalix.app.eyu.manager.ArchivesAddPraiseManager;
import net.cylalix.app.eyu.manager.ArchivesCommentsManager;
import net.cylalix.app.eyu.manager.ArchivesShowDetailManager;
import net.cylalix.app.eyu.ui.UserType;
import net.cylalix.app.eyu.ui.app.AppChooseContactActivity;
import net.cylalix.app.eyu.ui.archives.adapter.ArchivesCommentAdapter;
import net.cylalix.app.eyu.ui.archives.views.ArchivesAutoListView;
import net.cylalix.app.eyu.ui.archives.views.ArchivesPullToRefreshAutoLoadListView;
import net.cylalix.app.eyu.ui.archives.views.ArchivesUtil;
import net.cylalix.app.eyu.ui.dialog.lib.NiftyDialogBuilder;
import net.cylalix.app.eyu.ui.work.GuidancePreviewActivity;
import net.cylalix.app.eyu.ui.work.WorkExtraUtil;
import net.cylalix.app.eyu.utils.DateUtil;
import net.cylalix.app.eyu.utils.EduTools;
import net.cylalix.app.eyu.utils.FileUtil;
import net.cylalix.app.eyu.utils.HttpActions;
import net.cylalix.app.eyu.utils.InputMethodUtil;
import net.cylalix.app.eyu.utils.UmengEvent;
import net.cylalix.app.eyu.utils.ViewHolder;
import net.cylalix.app.eyu.widget.RoundedImageView;
import net.cylalix.app.eyu.widget.pulltorefresh.PullToRefreshBase;
import net.cylalix.app.eyu.widget.swipeback.SwipeBackActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is also its own click listener: onClick dispatches on view id for the "view more",
 * send and item taps, while most other views get anonymous listeners as they are built.
 */
public class ArchivesDetailActivity extends SwipeBackActivity implements
		OnClickListener {
	/**
	 * Boolean extra key. When it is true, initBottomView switches the bottom bar into input mode
	 * and raises the keyboard as soon as the bar is built.
	 */
	public static final String FromComment = "fromComment";
	/**
	 * Intent action that makes onCreate set isWeb, so initUI shows the WebView panel first instead
	 * of the detail panel.
	 */
	public static final String ACTION_START_WEB = "ArchivesDetailActivity.ACTION_START_WEB";
	private Context mContext = this;
	/**
	 * Post id from the "id" extra. It is used to fetch the post only when no ArchivesShow extra
	 * came with the intent.
	 */
	private String mId;
	private TextView tv_new_praise;// 点赞
	private LinearLayout mBottomLoveBtn, mBottomCommentBtn;
	private ArchivesPullToRefreshAutoLoadListView mScrollView;
	private TextView title;// title
	private ImageButton leftBtn, rightBtn;
	/**
	 * Set in initHeaderView when the current person id appears in the post's praise list. Together
	 * with the per-post preference entry, it blocks a second praise and selects the filled heart
	 * icons.
	 */
	private boolean isClickPraise = false;// 点击点赞标志位
	private boolean isFromComment = false;
	private boolean isFromAGroupUp = false;// 是否从老组织过来

	private TextView tv_empty;// 头部
	private TextView tv_praise_name;
	/**
	 * Backing list handed to ArchivesCommentAdapter. loadComment clears and refills this same list
	 * object, so the adapter sees new rows after notifyDataSetChanged.
	 */
	List<ArchivesComment> mArchivesComments = new ArrayList<ArchivesComment>();// 评论数据
	private ImageView mBottomLoveIv;

	/* api */
	private IWXAPI api;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// ShareSDK and the WeChat API handle are set up before any view exists; the handle is
		// later passed to ArchivesUtil.share. EventBus registration is matched by unregister calls
		// in back() and onDestroy, and until then onEventMainThread receives ArchivesShowMsg
		// posts.
		super.onCreate(savedInstanceState);
		ShareSDK.initSDK(this);
		EventBus.getDefault().register(this);
		api = WXAPIFactory.createWXAPI(this, "YOUR_WEIXIN_APP_ID", true);
		api.registerApp("YOUR_WEIXIN_APP_ID");

		Intent intent = getIntent();
		if (intent != null) {
			String action = intent.getAction();
			mId = getIntent().getStringExtra("id");
			mArchivesShow = (ArchivesShow) getIntent().getSerializableExtra(
					ArchivesShow.class.getSimpleName());
			isFromComment = getIntent().getBooleanExtra(FromComment, false);
			isFromAGroupUp = getIntent().getBooleanExtra(
					"FromArchivesGroupUpActivityTag",
					false);
			
			// Any other action, including none, leaves isWeb false, so the detail panel is shown
			// first.
			if (!TextUtils.isEmpty(action) && action.equals(ACTION_START_WEB)) {
				isWeb=true;
			}else{
				isWeb=false;
			}
		}

		// mInflater must be set before initUI, because initHeaderView inflates the header view
		// with it.
		mInflater = LayoutInflater.from(this);
		setContentView(R.layout.archives_detail_activity);
		initUI();
	}

	/**
	 * Web panel and detail panel share the screen; the display methods below keep exactly one of
	 * them visible.
	 */
	private FrameLayout layout_web;
	private RelativeLayout layout_archives;

	/**
	 * 启动Web
	 * 
	 * @param context
	 * @param archivesShow
	 */
	public static void launchWebDetail(Context context,
			ArchivesShow archivesShow) {
		// The post travels as a Serializable extra, so onCreate finds mArchivesShow non-null and
		// initUI renders without a detail request. The Umeng event is logged on the caller's
		// context after the start request.
		Intent intent = new Intent(context, ArchivesDetailActivity.class);
		intent.putExtra(ArchivesShow.class.getSimpleName(), archivesShow);
		intent.setAction(ACTION_START_WEB);
		context.startActivity(intent);

		HashMap<String, String> map = new HashMap<String, String>();
		map.put("type", "archives_detail");
		UmengEvent.addEvent(context, "action_archives", map);
	}

	/**
	 * With a post already in hand, the header, list and local comments render at once and
	 * loadFromNet then refreshes the comments. Without one, loadDetail fetches the post and runs
	 * the same steps in its OnEnd. The panel choice in both cases is made immediately, from isWeb.
	 */
	private void initUI() {
		layout_web = (FrameLayout) this.findViewById(R.id.layout_web);
		layout_archives= (RelativeLayout) this.findViewById(R.id.layout_detail_archives);
		initTopView();
		initBottomView();
		if (mArchivesShow != null) {
			initHeaderView();
			initListView();
			loadComment(true);
			loadFromNet(mArchivesShow != null ? mArchivesShow.getId() : mId);
		} else {
			loadDetail(mArchivesShow != null ? mArchivesShow.getId() : mId);
		}
		
		if (isWeb) {
			displayWebLayout();
		} else {
			displayDetailLayout();
		}
	}

	private void initTopView() {
		title = (TextView) this.findViewById(R.id.title);
		title.setText("详情");
		leftBtn = (ImageButton) this.findViewById(R.id.leftBtn);
		leftBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				back();
			}
		});
		leftBtn.setVisibility(View.VISIBLE);
		rightBtn = (ImageButton) this.findViewById(R.id.rightBtn);
	}

	/**
	 * mIndex 0 means the first-shown panel is on screen, so the activity unregisters from
	 * EventBus, posts the post object so other subscribers get its current counts, and finishes.
	 * mIndex 1 means the WebView was opened from the detail's share card, so back only resets to 0
	 * and shows the detail panel again.
	 */
	private void back() {

		if (mIndex == 0) {
			EventBus.getDefault().unregister(this);
			EventBus.getDefault().post(mArchivesShow);
			finish();
		} else {
			mIndex = 0;
			displayDetailLayout();
		}
	}

	/**
	 * 显示webview页面
	 */
	private void displayWebLayout() {
		// Only the web panel shows the title-bar share button; displayDetailLayout hides it again.
		rightBtn.setVisibility(View.VISIBLE);
		layout_web.setVisibility(View.VISIBLE);
		layout_archives.setVisibility(View.GONE);
		// Each call reconfigures the WebView and reloads the post's content URL, so opening the
		// web panel again restarts the page.
		initWebTitle();
		initWebView();
	}

	/**
	 *显示Detail页面 
	 */
	private void displayDetailLayout() {
		rightBtn.setVisibility(View.GONE);
		layout_web.setVisibility(View.GONE);
		layout_archives.setVisibility(View.VISIBLE);
	}

	private WebView mWebView;
	private boolean isWeb = false;
	/**
	 * One client instance, whose onPageFinished injects the image click script after each page
	 * load.
	 */
	WebViewClientBase webViewClient = new WebViewClientBase();

	@SuppressLint("JavascriptInterface")
	private void initWebView() {
		mWebView = (WebView) findViewById(R.id.webView);
		WebSettings webSettings = mWebView.getSettings();
		// JavaScript must stay enabled for the injected image script and for the page alerts
		// handled in onJsAlert.
		webSettings.setJavaScriptEnabled(true);
		webSettings.setDomStorageEnabled(true);

		mWebView.getSettings().setBlockNetworkImage(false);
		mWebView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
		mWebView.setDownloadListener(new DownloadListener() {

			@Override
			public void onDownloadStart(String url, String userAgent,
					String contentDisposition, String mimetype,
					long contentLength) {
				try {
					// Downloads are handed to whatever app handles ACTION_VIEW for the URL. Any
					// failure, such as no app to handle it, is caught and nothing is shown.
					Uri uri = Uri.parse(url);
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					startActivity(intent);
				} catch (Exception e) {
				}

			}
		});
		// 添加js对外方法
		mWebView.addJavascriptInterface(new JavaScriptInterface(),
				"imagelistner");
		mWebView.setWebViewClient(webViewClient);
		mWebView.setWebChromeClient(new WebChromeClient() {
			// Page alerts appear in a NiftyDialog instead of the system alert. Returning true
			// tells the WebView the alert is handled here, and only the right button calls
			// result.confirm().
			@Override
			public boolean onJsAlert(WebView view, String url, String message,
					final JsResult result) {
				final NiftyDialogBuilder dialogBuilder = NiftyDialogBuilder
						.getInstance(ArchivesDetailActivity.this);
				dialogBuilder.isCancelableOnTouchOutside(false);
				dialogBuilder.withTitle(getString(R.string.app_name))
						.withMessage(message).withDividerColor(null)
						.withButtonLeftText("取消").withButtonRightText("确定")
						.setButtonLeftClick(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								dialogBuilder.dismiss();
							}
						}).setButtonRightClick(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								dialogBuilder.dismiss();
								result.confirm();
							}
						}).show();

				return true;
			}
		});
		// The URL comes from mArchivesShow, so initWebView can run only after the post is loaded.
		mWebView.loadUrl(mArchivesShow.getContentUrl());
	}

	// 注入js函数监听
	private void addImageClickListner() {
		// The script gives every img an onclick that joins the src of all images on the page with
		// '@' and calls openImage on the object registered as "imagelistner". For example, with
		// images a, b and c, tapping b passes b and "a@b@c".
		mWebView.loadUrl("javascript:(function(){"
				+ "var objs = document.getElementsByTagName(\"img\"); "
				+ "for(var i=0;i<objs.length;i++)  " + "{"
				+ "    objs[i].onclick=function()  " + "    {  "
				+ "var imgScrs='';"
				+ "for(var j=0;j<objs.length;j++){imgScrs+=objs [j].src;if(j+1<objs.length)imgScrs+='@';};"
				+ "        window.imagelistner.openImage(this.src,imgScrs);  "
				+ "    }  " + "}" + "})()");
	}

	class JavaScriptInterface {

	}

	/**
	 * A new page load replaces the DOM that was patched before, so the image script is injected
	 * again after every finished page.
	 */
	public class WebViewClientBase extends WebViewClient {

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			addImageClickListner();
			// Image loading is switched back on if it was turned off, so pictures appear once the
			// page has finished.
			if (!mWebView.getSettings().getLoadsImagesAutomatically()) {
				mWebView.getSettings().setLoadsImagesAutomatically(true);
			}
		}
	}

	private void initWebTitle() {
		rightBtn.setImageResource(R.drawable.ico_more_edu);
		// The listener reads mArchivesShow at click time, so it shares whatever post the activity
		// holds then.
		rightBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				share(mArchivesShow);
			}
		});
	}

	/**
	 * ArchivesUtil.share shows the share targets. Only the "to people" choice comes back here; it
	 * opens the contact chooser with request code 257, which onActivityResult handles.
	 */
	private void share(ArchivesShow show) {

		ArchivesUtil.share(mContext,
                show, api, true, new ArchivesUtil.OnShareUtilListener(){

					@Override
					public void onClickToPeople() {
						Intent intent = new Intent(
								ArchivesDetailActivity.this,
								AppChooseContactActivity.class);
						startActivityForResult(intent,
								257);
					}

        });
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful result with request code 257 and a non-null "list" extra leads to the
		// send dialog. Cancelled picks and other codes are ignored.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 257:
				if (data != null) {
					Serializable extra = data.getSerializableExtra("list");
					if (extra != null) {
						@SuppressWarnings("unchecked")
						ArrayList<ContactItem> contactItems = (ArrayList<ContactItem>) extra;
						showSendBlog(contactItems);
					}
				}
				break;
			}
		}
	}

	/**
	 * Builds one JSON payload from the post and, when OK is tapped, sends it as a chat message to
	 * every picked contact. Title and text are read back from the dialog's own text views, so the
	 * payload holds what the user sees.
	 */
	private void showSendBlog(final ArrayList<ContactItem> contactItems) {
		final AlertDialog dialog = new AlertDialog.Builder(ArchivesDetailActivity.this).create();
		dialog.show();
		Window window = dialog.getWindow();
		// 设置窗口的内容页面
		window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		window.setContentView(R.layout.dialog_send_acticle);
		
		TextView tv_title = (TextView) window.findViewById(R.id.a_title);
		TextView tv_content = (TextView) window.findViewById(R.id.a_content);
		ImageView iv_img = (ImageView) window.findViewById(R.id.a_img);

		tv_title.setText(mArchivesShow.getTitle());
		
		if (!TextUtils.isEmpty(mArchivesShow.getPublishContent())) {
			tv_content.setText(mArchivesShow.getPublishContent());
		}
		// The small-picture field is a JSON array of URLs, and only its first entry is shown and
		// sent. An empty or missing array leaves the image URL as the empty string.
		String imgUrls = mArchivesShow.getSmallPicUrl();
		String imgUrl = "";
		if (!TextUtils.isEmpty(imgUrls)) {
			Type type = new TypeToken<List<String>>() {
			}.getType();
			List<String> imgs = new Gson().fromJson(imgUrls, type);
			if (imgs != null && imgs.size() > 0)
				imgUrl = imgs.get(0);
		}
		ImageLoader.getInstance().displayImage(imgUrl, iv_img,
				EyuApplication.defaultOptions());

		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("artId", mArchivesShow.getId());
			jsonObject.put("title", tv_title.getText().toString());
			// The sender's role is reduced to "2" for parents and "1" for every other user type.
			String userType = EyuPreference.I().getUserType();
			if (UserType.PARENT.toString().equals(userType)) {
				userType = "2";
			} else {
				userType = "1";
			}
			jsonObject.put("userType", userType);
			jsonObject.put("content", tv_content.getText());
			jsonObject.put("img", imgUrl);
			jsonObject.put("url", mArchivesShow.getContentUrl());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The JSON string is built once here, so each picked contact receives identical content.
		final String msg = jsonObject.toString();
		window.findViewById(R.id.btn_cancel).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
		window.findViewById(R.id.btn_ok).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {

						for (int i = 0; i < contactItems.size(); i++) {
							ContactItem contactItem = contactItems.get(i);
							int isGroup = 0;
							// A contact whose zimu is "-1" is sent as a group chat (isGroup 1);
							// every other contact is sent as a one-to-one chat.
							if ("-1".equals(contactItem.organize.getZimu())) {
								isGroup = 1;
							}

							// Message type 17 carries the article payload. Latitude, longitude and
							// meta data are zero, and isSend is true, so each message is also
							// uploaded.
							ArchivesDetailActivity.this.sendMessage(
									contactItem.organize.getPersonid(),
									contactItem.organize.getName(),
									contactItem.organize.getUsertype(),
									17, msg,

									isGroup, 0, 0, 0, true);
						}
						// The dialog closes and the success toast appears right after the sends
						// are started; the worker threads in sendMessage may still be running.
						dialog.dismiss();
						Toast.makeText(getBaseContext(), "分享成功！",
								Toast.LENGTH_SHORT).show();
					}
				});

		// The dialog is widened to 90% of the display width, for example 1080 px gives 972. This
		// runs after show(), when the dialog's window exists.
		Display d = getWindow().getWindowManager()
				.getDefaultDisplay();
		WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
		layoutParams.width = (int) (d.getWidth() * 0.90);
		dialog.getWindow().setAttributes(layoutParams);
	}

	/**
	 * Builds the message on the calling thread and returns it at once. Storage, EventBus notices
	 * and the upload run on a new thread.
	 */
	private Message sendMessage(String chatId, String chatName,
			String chatUserType, int type, String content, int isGroup,
			double latitude, double longitude, long metaData, boolean isSend) {
		final Message message = new Message();
		/* 生成cmsgId */
		long cmsgId = MessageIdHelper.getMe().getLongId();
		// The id from MessageIdHelper is used twice: as the stored msgId string and as the id
		// passed to UserMsgTask.
		message.setMsgId(String.valueOf(cmsgId));
		message.setType(type);
		message.setToId(chatId);
		message.setToName(chatName);
		message.setFromId(EyuPreference.I().getPersonId());
		message.setFromName(EyuPreference.I().getRealName());
		message.setUserType(EyuPreference.I().getUserType());
		message.setIsGroup(isGroup);
		message.setContent(content);
		/* 设置为发送消息显示在右边 */
		message.setFromOrTo(Constant.MsgWay.SEND);

		// All three timestamps subtract the stored "Relative_time" offset, which is 0 when absent,
		// from the device clock. For example, clock 1,000,500 and offset 500 give 1,000,000.
		long relative_time = EyuPreference.I().getLong(
				"Relative_time", 0);
		message.setCreateTime((System.currentTimeMillis() - relative_time));
		message.setTopTime((System.currentTimeMillis() - relative_time));
		message.setState(0);
		message.setReadTime((System.currentTimeMillis() - relative_time));
		message.setLatitude(latitude);
		message.setLongitude(longitude);
		message.setMetaData(metaData);

		new Thread(new Runnable() {

			public void run() {
				final String table = "message";
				final String operate = "insertOrReplace";

				// The worker stores clones, so the DAO inserts never attach the message object
				// that sendMessage returned.
				Message msg = message.clone();
				DaoSession daoSession = EyuApplication.I.getDaoSession();

				MessageDao messageDao = daoSession.getMessageDao();
				messageDao.insertInTx(msg);

				// After the insert, a Bundle naming the table and the operation is posted on
				// EventBus so message views can refresh.
				Bundle bundle = new Bundle();
				bundle.putString("operate", operate);
				bundle.putString("table", table);
				EventBus.getDefault().post(bundle);

				HistoryDao historyDao = daoSession.getHistoryDao();
				QueryBuilder<Message> qb = historyDao.queryBuilder();
				Message history = message.clone();

				// History keeps one row per chat target. If a row with this ToId exists, the first
				// one lends its id to the new row and insertOrReplace overwrites it; otherwise a
				// new row is inserted.
				qb.where(HistoryDao.Properties.ToId.eq(chatId));
				List<Message> hList = qb.list();
				if (hList == null || hList.size() == 0) {
					historyDao.insertInTx(history);
				} else {
					if (hList != null && hList.size() > 0) {
						Message temp = hList.get(0);
						history.setId(temp.getId());
						historyDao.insertOrReplaceInTx(history);
					}
				}
				Bundle hisBundle = new Bundle();
				hisBundle.putString("operate", "update");
				hisBundle.putString("table", "history");
				EventBus.getDefault().post(hisBundle);
				// Only when isSend is true is the original message uploaded through UserMsgTask
				// with the same cmsgId.
				if (isSend) {
					UserMsgTask userMsgTask = new UserMsgTask(
							ArchivesDetailActivity.this, message, cmsgId);
					userMsgTask.postMsg();
				}
			}
		}).start();

		return message;
	}

	/**
	 * Fetches the post by id when no ArchivesShow came with the intent. A non-empty error, a null
	 * result or a post flagged deleted shows a toast and finishes the activity.
	 */
	private void loadDetail(String id) {
		ArchivesShowDetailManager manager = new ArchivesShowDetailManager();
		manager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<ArchivesShow>() {

			@Override
			public void OnStart() {
				showDialog();
			}

			@Override
			public void OnError(String error) {
				if (!TextUtils.isEmpty(error)) {
					dismissdialog();
					fail();
				}
			}

			private void fail() {
				Toast.makeText(getBaseContext(), "获取详情失败！", Toast.LENGTH_SHORT)
						.show();
				finish();
			}

			@Override
			public void OnEnd(ArchivesShow result) {
				dismissdialog();
				if (result != null) {
					mArchivesShow = result;
					if (mArchivesShow.getDelete()) {
						Toast.makeText(getBaseContext(), "该圈子已被删除！",
								Toast.LENGTH_SHORT).show();
						finish();
					} else {
						// The praise listener set in initBottomView captured a null post. A new
						// listener bound to the loaded post replaces it here.
						mBottomLoveBtn
								.setOnClickListener(new AddPraiseOnClickListener(mArchivesShow));
						// Same order as initUI: initHeaderView sets the DAOs and views that
						// loadComment uses and creates the header that initListView adds.
						initHeaderView();
						initListView();
						loadComment(true);
						loadFromNet(mArchivesShow != null ? mArchivesShow
								.getId() : mId);
					}
				} else {
					fail();
				}

			}
		});
		manager.loadArchivesDetail(id);
	}

	private RelativeLayout mCommentSendLayout;
	private TextView mCommentLimitTv;
	private Button mCommentSendBtn;
	private EditText et_comment;
	/**
	 * Limit used by the text watcher for the counter. onClick also rejects more than 100
	 * characters, and addComment applies a separate limit of 200 on EduTools.getCharacterNum.
	 */
	private static final int COMMENT_LIMIT = 100;
	/**
	 * Holds the draft while the input is hidden. It is set on hide, restored on show and cleared
	 * once a comment is sent.
	 */
	private String mCommentCache;

	private void initBottomView() {
		et_comment = (EditText) findViewById(R.id.et_comment);// 评论
		mCommentSendLayout = (RelativeLayout) findViewById(R.id.layout_send);
		mCommentLimitTv = (TextView) findViewById(R.id.tv_comment_limit);
		mCommentSendBtn = (Button) findViewById(R.id.btn_send);
		mBottomLoveIv = (ImageView) findViewById(R.id.archives_detail_love_iv);
		mBottomLoveBtn = (LinearLayout) findViewById(R.id.archives_detail_love_btn);
		mBottomCommentBtn = (LinearLayout) findViewById(R.id.archives_detail_comment_btn);

		// When the post is still being fetched, mArchivesShow is null here, which is why
		// loadDetail installs a fresh listener afterwards.
		mBottomLoveBtn
				.setOnClickListener(new AddPraiseOnClickListener(mArchivesShow));
		mBottomCommentBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				alertInputMethod();
			}
		});

		//判断如果是通过“评论”进入到这里，弹起输入法
		if (isFromComment) {
			alertInputMethod();
		}

		et_comment.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				if (s != null) {
					int length = s.length(); 
					if (length > 0 && length <= COMMENT_LIMIT) {
						mCommentSendBtn.setEnabled(true);
						mCommentSendBtn
								.setBackgroundResource(R.drawable.comment_send_selector);
						mCommentSendBtn.setTextColor(Color.parseColor("#ffffff"));

						if (length > (COMMENT_LIMIT - 11)) {
							mCommentLimitTv.setVisibility(View.VISIBLE);
							mCommentLimitTv.setText(String
									.valueOf((COMMENT_LIMIT - length)));
							mCommentLimitTv.setTextColor(Color
									.parseColor("#888888"));
						} else {
							mCommentLimitTv.setVisibility(View.GONE);
						}

					} else if (length != 0) {
						mCommentSendBtn.setEnabled(true);
						mCommentSendBtn
								.setBackgroundResource(R.drawable.comment_send_selector);
						mCommentSendBtn
								.setTextColor(Color
										.parseColor("#ffffff"));
						mCommentLimitTv.setVisibility(View.VISIBLE);
						mCommentLimitTv.setText(String.valueOf((COMMENT_LIMIT - length)));
						mCommentLimitTv.setTextColor(Color.parseColor("#E14326"));
					} else {
						mCommentSendBtn.setEnabled(false);
						mCommentSendBtn
								.setBackgroundResource(R.drawable.comment_send_norml);
						mCommentSendBtn.setTextColor(Color.parseColor("#9e9d9d"));
						mCommentLimitTv.setVisibility(View.GONE);
					}
				}
			}
		});
	}

	private ArchivesCommentDao mArchivesCommentDao;
	private ArchivesShowDao mArchivesShowDao;
	private LinearLayout layout_header;// 头部展开背景
	private View line_praise;// 点赞评论分割线
	private View mHeaderView;
	private LayoutInflater mInflater;
	private TextView tv_new_name;
	private TextView tv_new_date;
	private TextView tv_new_tag;// 标签
	private TextView tv_new_content;
	private RoundedImageView head_icon;
	private LinearLayout img_lyt;// 图片区域的布局
	private RelativeLayout layout_praise;

	/**
	 * Inflates a new header and fills it from mArchivesShow. It must run before initListView,
	 * which adds mHeaderView to the list, and before loadComment, which needs the DAOs and views
	 * set here.
	 */
	private void initHeaderView() {

		DaoSession daoSession = EyuApplication.I.getDaoSession();
		mArchivesCommentDao = daoSession.getArchivesCommentDao();
		mArchivesShowDao = daoSession.getArchivesShowDao();
		ArchivesShow show = mArchivesShow;
		int archives_type = show.getContentType();
		String userType = mArchivesShow.getUserType();

		mHeaderView = mInflater.inflate(R.layout.archives_detail_item_v_new,
				null);
		// Tapping the header closes the keyboard, which also saves the draft, and switches the
		// bottom bar from input mode back to the praise and comment buttons.
		mHeaderView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				hideInputMethod();
				mBottomLoveBtn.setVisibility(View.VISIBLE);
				mBottomCommentBtn.setVisibility(View.VISIBLE);
				et_comment.setVisibility(View.GONE);
				mCommentSendLayout.setVisibility(View.GONE);
			}
		});
		layout_header = (LinearLayout) ViewHolder.get(mHeaderView,
				R.id.swipe_surface);

		tv_new_name = (TextView) ViewHolder.get(mHeaderView, R.id.tv_name);
		tv_new_date = (TextView) ViewHolder.get(mHeaderView, R.id.tv_date);
		tv_new_tag = (TextView) ViewHolder.get(mHeaderView, R.id.tv_tag);
		tv_new_content = (TextView) ViewHolder.get(mHeaderView,
				R.id.tv_content);

		LinearLayout layout_share = (LinearLayout) ViewHolder.get(mHeaderView,
				R.id.layout_share);
		ImageView iv_share = (ImageView) ViewHolder.get(mHeaderView, R.id.iv_share);
		TextView tv_share = (TextView) ViewHolder.get(mHeaderView, R.id.tv_share);
		TextView tv_share_size = (TextView) ViewHolder.get(mHeaderView,
				R.id.tv_size);

		img_lyt = (LinearLayout) ViewHolder.get(mHeaderView, R.id.img_lyt);
		ImageView profession_img = (ImageView) ViewHolder.get(mHeaderView,
				R.id.profession);
		head_icon = (RoundedImageView) ViewHolder.get(mHeaderView,
				R.id.head_icon);
		layout_praise = (RelativeLayout) ViewHolder.get(mHeaderView,
				R.id.layout_praise);
		tv_praise_name = (TextView) ViewHolder.get(mHeaderView,
				R.id.tv_praise_name);
		tv_new_praise = (TextView) ViewHolder.get(mHeaderView, R.id.tv_praise);
		line_praise = ViewHolder.get(mHeaderView, R.id.line_praise);
		tv_empty = (TextView) ViewHolder.get(mHeaderView, R.id.tv_empty);

		TextView tv_score_desc = (TextView) mHeaderView
				.findViewById(R.id.tv_score_desc);
		TextView tv_score = (TextView) mHeaderView.findViewById(R.id.tv_score);
		
		// 发表时间
		tv_new_name.setVisibility(View.VISIBLE);
		String p_date_new = DateUtil.getDateStr(mContext,
				mArchivesShow.getShareDate());
		// For parent posts, the publisher name is array-like text with [" and "] stripped. For
		// other types, the text is parsed as a JSON string list and its first entry is used, or ""
		// when the list is empty. The non-score branch further down overwrites this with the
		// stripped form.
		if (UserType.PARENT.toString().equals(userType)) {
			String publishName = mArchivesShow.getPublisherName().replace(
					"[\"", "");
			publishName = publishName.replace("\"]", "");
			tv_new_name.setText(publishName);
		} else {
			String publishName = mArchivesShow.getPublisherName();
			if (!TextUtils.isEmpty(publishName)) {
				Type classType = new TypeToken<List<String>>() {
				}.getType();
				List<String> names = new Gson().fromJson(publishName, classType);
				if (names == null || names.size() == 0) {
					tv_new_name.setText("");
				} else {
					tv_new_name.setText(names.get(0));
				}
			} else {
				tv_new_name.setText("");
			}
		}

		// 点赞列表
		List<ArchivesPraise> archivesPraises = mArchivesShow
				.getArchivesPraises();
		if (archivesPraises != null) {
			int size = archivesPraises.size();
			StringBuilder sb = new StringBuilder();
			String name;
			// Builds the praise names line. The first name gets twelve leading spaces, later names
			// are joined with ", ", and the last has no separator, so Ann and Bo give twelve
			// spaces followed by "Ann, Bo". Entries with an empty name are skipped in the text but
			// still checked against the current person id.
			for (int i = 0; i < size; i++) {
				name = archivesPraises.get(i).getPersonName();
				if (!TextUtils.isEmpty(name)) {
						if (size == 1) {
							sb.append("            " + name);
						} else {
							if (i == size - 1) {
								sb.append(name);
							} else {
								if (i == 0) {
									sb.append("            " + name + ", ");
								} else {
									sb.append(name + ", ");
								}
							}
						}
					
				}
				if (EyuPreference.I().getPersonId()
						.equals(archivesPraises.get(i).getPersonId())) {
					isClickPraise = true;
				}
			}
			String names = sb.toString();
			if (names != null && names.endsWith(", ")) {
				names = names.substring(0, names.length() - 1);
			}
			// LinkMovementMethod is what lets the ClickableSpans from addClickablePart receive
			// taps.
			tv_praise_name.setMovementMethod(LinkMovementMethod.getInstance());
			tv_praise_name.setText(addClickablePart(names, userType,
					archivesPraises), TextView.BufferType.SPANNABLE);
		}
			tv_praise_name.setVisibility(View.VISIBLE);
		Log.i("bbb", mArchivesShow.getPublisherId());
		String publisherid = mArchivesShow.getPublisherId();
		// The publisher id loses its [" and "] wrapping, so ["p1"] becomes p1, which is appended
		// to HttpActions.QUERYHEADBYID to form the avatar URL.
		String uid_ = publisherid.replace("[\"", "").replace("\"]", "");
		Log.i("bbb", uid_);
		ImageLoader.getInstance().displayImage(
				HttpActions.QUERYHEADBYID + uid_,
				head_icon, EyuApplication.defaultOptions());

		// 名字点击进入组织信息
		tv_new_name.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startGroupUpActivity();
			}
		});

		// 头像点击进入组织信息
		head_icon.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startGroupUpActivity();
			}
		});

		String utype = mArchivesShow.getUserType();
		Log.i("aa", "utype" + utype);
		// The role icon follows userType: "1" and "3" get the teacher icon, "2" and "4" the parent
		// icon, and "0" and "5" none. Any other value leaves the image the layout provides.
		if (utype.equals("0")) {
			profession_img.setImageBitmap(null);
		}
		if (utype.equals("1")) {
			profession_img.setImageResource(R.drawable.ico_teacher);
		}
		if (utype.equals("2")) {
			profession_img.setImageResource(R.drawable.ico_parent);
		}
		if (utype.equals("3")) {
			profession_img.setImageResource(R.drawable.ico_teacher);
		}
		if (utype.equals("4")) {
			profession_img.setImageResource(R.drawable.ico_parent);
		}
		if (utype.equals("5")) {
			profession_img.setImageBitmap(null);
		}
		// 发表时间
		tv_new_date.setText(p_date_new);

		// 标签
		if (UserType.PARENT.toString().equals(userType)) {
			String publish_type = mArchivesShow.getPublishType();
			tv_new_tag.setText(publish_type);
		} else {
			tv_new_tag.setText("");
		}

		// 图片
		Type type_new = new TypeToken<List<String>>() {
		}.getType();
		// Small, big and original picture lists are parsed from three JSON fields and handed
		// together to ImgView.backview. A failure while adding the view is logged, and the header
		// continues without pictures.
		List<String> new_images = new Gson().fromJson(
				mArchivesShow.getSmallPicUrl(), type_new);
		List<String> big_images = new Gson().fromJson(
				mArchivesShow.getBigPicUrl(), type_new);
		List<String> pic_images = new Gson().fromJson(
				mArchivesShow.getPicUrl(), type_new);
		// 先清除图片父容器布局
		img_lyt.removeAllViews();
		View v2 = ImgView.backview(mContext, (List) new_images,
				(List) big_images, (List) pic_images);
		if (v2 != null) {
			img_lyt.setVisibility(View.VISIBLE);
			try {
				img_lyt.addView(ImgView.backview(mContext,
						(List) new_images, (List) big_images,
						(List) pic_images));
			} catch (Exception e) {
				e.printStackTrace();
				Log.e("eee", "ArchivesDetail" + e.toString());
			}

		}
		// 文字内容
		String publishContent = mArchivesShow.getPublishContent();

		// Content type 5 is a score entry encoded as "subject#description#score". A missing
		// score part is shown as empty.
		if (archives_type == 5) {// 分数
			// Score entries show the current user's real name instead of the publisher name.
			tv_new_name.setText(EyuPreference.I().getRealName());
			tv_new_content.setVisibility(View.VISIBLE);
			tv_score_desc.setVisibility(View.VISIBLE);
			tv_score.setVisibility(View.VISIBLE);

			String content = mArchivesShow.getPublishContent();
			if (!TextUtils.isEmpty(content) && content.contains("#")) {
				// A limit of -1 keeps empty parts. "Math#midterm#95" gives three parts,
				// "Math#midterm#" gives an empty third part, and "Math#midterm" gives two parts,
				// so the score falls back to "".
				String[] scores = content.split("#", -1);
				String subject = scores[0];
				tv_new_content.setText(subject);
				tv_score_desc.setText(scores[1]);
				tv_score.setText(scores.length > 2 ? scores[2] : "");
			}
		}else {
			tv_score_desc.setVisibility(View.GONE);
			tv_score.setVisibility(View.GONE);

			if (publishContent != null && publishContent.length() > 0) {
				tv_new_content.setVisibility(View.VISIBLE);
				tv_new_content.setText(publishContent);
			} else {
				tv_new_content.setVisibility(View.GONE);
			}

			String mpublishName = mArchivesShow.getPublisherName().replace(
					"[\"", "");
			mpublishName = mpublishName.replace("\"]", "");
			tv_new_name.setText(mpublishName);

			if (mArchivesShow.getIsContentUrl() == 1) {// 为1时隐藏图片，显示分享内容
				img_lyt.setVisibility(View.GONE);
				layout_share.setVisibility(View.VISIBLE);
				String title = mArchivesShow.getTitle();
				if (TextUtils.isEmpty(title)) {
					title = "";
				}
				tv_share.setText(title);

				// A "file" share shows the size and a file-type icon and opens the guidance
				// preview. Any other content URL type opens this screen's WebView panel instead.
				if (mArchivesShow.getContentUrlType().equals("file")) {
					String sizeStr = mArchivesShow.getFwdFileSize();
					int size = 0;
					// An empty or non-numeric size string leaves 0, which is what formetFileSize
					// then formats.
					if (!TextUtils.isEmpty(sizeStr)) {
						try {
							size = Integer.valueOf(sizeStr);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					tv_share_size.setText(WorkExtraUtil.formetFileSize(size));

					String fileType = mArchivesShow.getFwdFileType();
					if ("ppt".equals(fileType) || "pptx".equals(fileType)) {
						iv_share.setBackgroundDrawable(getResources()
								.getDrawable(R.drawable.icon_work_extra_ppt));
					} else if ("doc".equals(fileType)
							|| "docx".equals(fileType)) {
						iv_share.setBackgroundDrawable(getResources()
								.getDrawable(R.drawable.icon_work_extra_doc));
					} else if ("xls".equals(fileType)
							|| "xlsx".equals(fileType)) {
						iv_share.setBackgroundDrawable(getResources()
								.getDrawable(R.drawable.icon_work_extra_xls));
					} else if ("pdf".equals(fileType)) {
						iv_share.setBackgroundDrawable(getResources()
								.getDrawable(R.drawable.icon_work_extra_pdf));
					} else if ("jpg".equals(fileType)
							|| "png".equals(fileType)) {
						iv_share.setBackgroundDrawable(getResources()
								.getDrawable(R.drawable.icon_work_extra_image));
					} else if ("mp3".equals(fileType)) {
						iv_share.setBackgroundDrawable(getResources()
								.getDrawable(R.drawable.icon_work_extra_audio));
					} else if ("mp4".equals(fileType)) {

						iv_share.setBackgroundDrawable(getResources()
								.getDrawable(R.drawable.icon_work_extra_video));
					} else if ("html".equals(fileType)) {
						iv_share.setBackgroundDrawable(getResources()
								.getDrawable(R.drawable.icon_work_extra_html));
					} else if ("txt".equals(fileType)) {
						iv_share.setBackgroundDrawable(getResources()
								.getDrawable(R.drawable.icon_work_extra_txt));
					} else if ("zip".equals(fileType)) {
						iv_share.setBackgroundDrawable(getResources()
								.getDrawable(R.drawable.icon_work_extra_zip));
					} else {
						iv_share.setBackgroundDrawable(getResources()
								.getDrawable(R.drawable.icon_work_extra_other));
					}

					layout_share.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							// The local copy is looked up under the guidance directory, then the
							// file id followed directly by the file name. Whether it exists is
							// passed to GuidancePreviewActivity.
							String filePath = FileUtil
									.getWorkGuidanceFilePath()
									+ File.separator
									+ mArchivesShow.getFwdFileId()
									+ mArchivesShow.getFwdFileName();
							boolean isExist = FileUtil
									.checkFileExist(filePath);
							GuidancePreviewActivity.launch(
									ArchivesDetailActivity.this,
									convertGuidanceBean(mArchivesShow), isExist,
									true);
						}
					});
				} else {
					// webview
					layout_share.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							// mIndex 1 makes back() return to the detail panel instead of closing
							// the activity.
							mIndex = 1;
							displayWebLayout();
						}
					});

					try {
						// The link card's cover is the first small picture. Any parse or load
						// failure, including an empty list, is caught and the card keeps no image.
						String imgUrls = mArchivesShow.getSmallPicUrl();
						if (!TextUtils.isEmpty(imgUrls)) {
							Type type = new TypeToken<List<String>>() {
							}.getType();
							List<String> imgs = new Gson().fromJson(imgUrls,
									type);
							ImageLoader.getInstance().displayImage(imgs.get(0),
									iv_share, EyuApplication.defaultOptions());
						}
					} catch (Exception e) {
					}
				}
			} else {
				img_lyt.setVisibility(View.VISIBLE);
				layout_share.setVisibility(View.GONE);
			}
		}
		
		       
		// The praise label shows the count. The icon is filled when the per-post preference, keyed
		// by post id, contains the current person id or isClickPraise is set. Otherwise the icon
		// is the outline, and "喜欢" replaces a count of 0 or below.
		int count = mArchivesShow.getPraiseCount();
		String a_praise_new = EyuPreference.I().getString(mArchivesShow.getId(),
				"");
		tv_new_praise.setText(count + "");
		if (a_praise_new.contains(EyuPreference.I().getPersonId())
				|| isClickPraise) {
			tv_new_praise.setCompoundDrawablesWithIntrinsicBounds(getResources()
					.getDrawable(R.drawable.ic_a_praise_full), null, null, null);
		} else {
			if (count <= 0) {
				tv_new_praise.setText("喜欢");
			}
			tv_new_praise.setCompoundDrawablesWithIntrinsicBounds(getResources()
					.getDrawable(R.drawable.ic_a_praise), null, null, null);
		}

		// The bottom heart is filled only from isClickPraise, that is, from the praise list, not
		// from the preference entry.
		if (isClickPraise) {
			 mBottomLoveIv.setImageResource(R.drawable.archives_detail_love);
		}
	}

	/**
	 * 成长记录文件解析
	 * 
	 * @param archivesShow
	 * @return
	 */
	private GuidanceExtraBean convertGuidanceBean(ArchivesShow archivesShow) {
		// Maps the forwarded-file fields of a post onto the preview bean. An unparsable size
		// becomes 0, and both file URL fields receive the content URL.
		String sizeStr = archivesShow.getFwdFileSize();
		int size = 0;
		if (!TextUtils.isEmpty(sizeStr)) {
			try {
				size = Integer.valueOf(sizeStr);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		GuidanceExtraBean guidanceExtraBean = new GuidanceExtraBean();
		guidanceExtraBean.setResourceId(archivesShow.getFwdFileId());
		guidanceExtraBean.setResourceName(archivesShow.getFwdFileName());
		guidanceExtraBean.setResourceSize(size);
		guidanceExtraBean.setResourceExt(archivesShow.getFwdFileType());
		guidanceExtraBean.setFileUrl(archivesShow.getContentUrl());
		guidanceExtraBean.setFileUrl2(archivesShow.getContentUrl());
		guidanceExtraBean.setDownloadUrl(archivesShow.getFwdFileDownUrl());
		return guidanceExtraBean;
	}

	/**
	 * 评论 数据
	 * 
	 * @param fromInit
	 */
	private void loadComment(boolean fromInit) {

		// Reads comments only from the local table for this post, ordered by TopTime and then
		// CreateTime, both descending. It overwrites publishComment with the row count, so earlier
		// increments and decrements are replaced by what the table holds.
		String id = mArchivesShow.getId();

		QueryBuilder<ArchivesComment> qb = mArchivesCommentDao.queryBuilder();
		qb.where(ArchivesCommentDao.Properties.Archives_id.eq(id));
		qb.orderDesc(ArchivesCommentDao.Properties.TopTime, ArchivesCommentDao.Properties.CreateTime);
		List<ArchivesComment> archivesComments = qb.list();
		mArchivesShow.setPublishComment(archivesComments.size());

		// On the first call from init, the network refresh has not finished, so the empty label
		// keeps its layout state. Later calls show it exactly when no comments exist.
		if (!fromInit) {
			if (archivesComments.size() == 0) {
				tv_empty.setVisibility(View.VISIBLE);
			} else {
				tv_empty.setVisibility(View.GONE);
			}
		}

		// mAdapter is still null before initListView, so only the count and header styling update
		// then.
		if (mAdapter != null) {
			mArchivesComments.clear();
			mArchivesComments.addAll(archivesComments);
			mAdapter.notifyDataSetChanged();
		}

		// With comments, the header uses the background rounded only at the top and shows the
		// divider line; without comments, it uses the plain background and hides the divider.
		if (archivesComments != null && !archivesComments.isEmpty()) {
			layout_header.setBackgroundResource(R.drawable.archives_bg_up_round);
			line_praise.setVisibility(View.VISIBLE);
		} else {
			layout_header.setBackgroundResource(R.drawable.archives_bg);
			line_praise.setVisibility(View.GONE);
		}
	}

	/**
	 * Only a "1111" result touches the data. A non-empty list replaces the local comments, and the
	 * view reloads either way. An error reloads from local rows, and any other result leaves the
	 * view as it is.
	 */
	private void loadFromNet(String id) {
		ArchivesCommentsManager manager = new ArchivesCommentsManager();
		manager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<ArchivesNewCommentList>() {

			@Override
			public void OnStart() {
			}

			@Override
			public void OnError(String error) {
				loadComment(false);
			}

			@Override
			public void OnEnd(ArchivesNewCommentList result) {
				if (result != null && "1111".equals(result.getResult())) {
					List<ArchivesNewComment> archivesNewComments = result
							.getCmlist();
					if (archivesNewComments != null
							&& archivesNewComments.size() != 0) {
						addToArchivesDb(archivesNewComments);
					}
					loadComment(false);
				}
			}
		});
		manager.loadComment(id);
	}

	/**
	 * 添加到本地数据库
	 * 
	 * @param archivesNewComments
	 */
	private void addToArchivesDb(List<ArchivesNewComment> archivesNewComments) {

		// Every stored comment of this post is deleted first, so comments that are gone on the
		// server also disappear locally. The server list is then inserted in one transaction.
		QueryBuilder<ArchivesComment> qb = mArchivesCommentDao.queryBuilder();
		DeleteQuery<ArchivesComment> bd = qb.where(
				ArchivesCommentDao.Properties.Archives_id.eq(mArchivesShow.getId())).buildDelete();
		bd.executeDeleteWithoutDetachingEntities();

		List<ArchivesComment> archivesComments = new ArrayList<ArchivesComment>();
		ArchivesNewComment archivesNewComment;
		ArchivesComment archivesComment;
		for (int i = 0; i < archivesNewComments.size(); i++) {
			archivesNewComment = archivesNewComments.get(i);
			archivesComment = new ArchivesComment();
			// Each row's archives_id comes from getCommentId, and loadComment lists only rows
			// whose archives_id equals the post id.
			archivesComment.setArchives_id(archivesNewComment.getCommentId());
			archivesComment.setContent(archivesNewComment.getContent());
			archivesComment.setCreateTime(archivesNewComment.getCreateTime());
			archivesComment.setCreateUser(archivesNewComment.getCreateUser());
			archivesComment.setId(archivesNewComment.getId());
			archivesComment.setPersonId(archivesNewComment.getPersonId());
			archivesComment.setRealName(archivesNewComment.getRealName());
			// TopTime holds getIsMaster as a long, so the descending order in loadComment puts
			// rows with the higher value first.
			archivesComment.setTopTime((long) archivesNewComment.getIsMaster());
			archivesComment.setUserType(archivesNewComment.getUserType());

			archivesComments.add(archivesComment);
		}
		DaoSession daoSession = EyuApplication.I.getDaoSession();
		ArchivesCommentDao archivesCommentDao = daoSession
				.getArchivesCommentDao();
		archivesCommentDao.insertOrReplaceInTx(archivesComments);

	}

	private ArchivesShow mArchivesShow;// vo
	private ArchivesCommentAdapter mAdapter;
	private ArchivesAutoListView mCommentListView;

	/**
	 * Pull-to-refresh is off and has-more-data is false, so the list shows only what loadComment
	 * puts into mArchivesComments. The header is added before setAdapter, which ListView requires
	 * on older Android versions.
	 */
	private void initListView() {
		mScrollView = (ArchivesPullToRefreshAutoLoadListView) findViewById(R.id.detail_scrollview);
		mScrollView.setMode(PullToRefreshBase.Mode.DISABLED);

		mAdapter = new ArchivesCommentAdapter(this,
				mArchivesComments, isFromAGroupUp);
		mAdapter.setHasMoreData(false);
		mCommentListView = mScrollView.getRefreshableView();
		mCommentListView.addHeaderView(mHeaderView);
		mCommentListView.setAdapter(mAdapter);
		mCommentListView.hideLoadingView();
	}

	/**
	 * Splits on "," and places one span per part in the unsplit text. start is i plus the lengths
	 * of the earlier parts, where i makes up for the commas that split removed, and a part with
	 * the twelve-space padding skips it. For example, twelve spaces followed by "Ann, Bo" gives
	 * spans 12–15 for Ann and 16–19 for " Bo", leading space included.
	 */
	private SpannableStringBuilder addClickablePart(String str,
			final String userType,final List<ArchivesPraise> archivesPraises) {
		SpannableStringBuilder ssb = new SpannableStringBuilder();
		ssb.append(str);
		String[] likeUsers = str.split(",");
		if (likeUsers.length > 0) {
			for (int i = 0; i < likeUsers.length; i++) {
				final int index =i;
				String name = likeUsers[i];
				int start = i;
				for (int j = 0; j < i; j++) {
					start += likeUsers[j].length();
				}
				ClickableSpan clickableSpan = new ClickableSpan() {
					@Override
					public void onClick(View widget) {
						if (!isFromAGroupUp) {
							// The span's index is used directly as a position in archivesPraises,
							// so the text parts and the list must keep the same order and count.
							ArchivesPraise archivesPraise = archivesPraises.get(index);
							ArchivesGroupUpActivity.launch(ArchivesDetailActivity.this, archivesPraise.getPersonId(), userType, archivesPraise.getPersonName());
						}
					}

					@Override
					public void updateDrawState(TextPaint ds) {
						super.updateDrawState(ds);
						ds.setColor(Color.parseColor("#81be6b"));
						ds.setUnderlineText(false);
					}
				};
				if (name.contains("            ")) {
					ssb.setSpan(clickableSpan, start+"            ".length(),
							start + name.length(), 0);
				} else {
					ssb.setSpan(clickableSpan, start, start + name.length(), 0);
				}

			}
		}

		return ssb;
	}

	@Override
	public void onBackPressed() {
		// The hardware back key goes through back(), so it closes the web panel before it closes
		// the activity.
		back();
	}

	@Override
	protected void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		// Dispatches by view id; ids not listed are ignored.
		switch (v.getId()) {
		case R.id.tv_view_more:
			loadComment(false);
			break;
		case R.id.btn_send:
			String comment = et_comment.getText().toString();
			// Text over 100 characters is rejected before anything changes. Otherwise the comment
			// is sent, the bottom bar returns to its buttons and a Umeng event is logged.
			if(comment!=null&&comment.length()>100){
				Toast.makeText(this, "评论内容不能超过100字", Toast.LENGTH_SHORT).show();
			}else{
				// hideInputMethod saves the draft first; addComment's OnStart then clears both the
				// draft and the field once the request starts.
				hideInputMethod();
				addComment();
				mBottomLoveBtn.setVisibility(View.VISIBLE);
				mBottomCommentBtn.setVisibility(View.VISIBLE);
				et_comment.setVisibility(View.GONE);
				mCommentSendLayout.setVisibility(View.GONE);
				mScrollView.invalidate();

				HashMap<String, String> map = new HashMap<String, String>();
				map.put("type", "archives_comment");
				UmengEvent.addEvent(this, "action_archives", map);
			}
			break;
		case R.id.item_base:
			toArchivesDetail();
			break;
		default:
			break;
		}
	}

	private void alertInputMethod() {

		// Switches the bottom bar into input mode. Send starts disabled, and restoring a saved
		// draft fires the text watcher, which re-enables it for non-empty text.
		mBottomLoveBtn.setVisibility(View.GONE);
		mBottomCommentBtn.setVisibility(View.GONE);
		et_comment.setVisibility(View.VISIBLE);
		mCommentSendLayout.setVisibility(View.VISIBLE);

		// 当输入为空时发送按钮不可点击
		mCommentSendBtn.setEnabled(false);
		InputMethodUtil.showInputMethod(this, et_comment, 200);
		readCommentCache();
	}

	private void hideInputMethod() {
		// 隐藏输入法
		et_comment.clearFocus();
		InputMethodManager imm = (InputMethodManager) et_comment.getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(et_comment.getWindowToken(), 0);

		saveCommentCache();
	}

	private void removeCommentCache() {
		mCommentCache = null;
		if (et_comment != null) {
			et_comment.setText("");
		}
	}

	/**
	 * Empty text never overwrites the cache, so only removeCommentCache clears a saved draft.
	 */
	private void saveCommentCache() {
		if (et_comment != null) {
			String commentCache = et_comment.getText().toString();
			if (!TextUtils.isEmpty(commentCache)) {
				mCommentCache = commentCache;
			}
		}
	}

	private void readCommentCache() {
		if (et_comment != null && !TextUtils.isEmpty(mCommentCache)) {
			et_comment.setText(mCommentCache);
		}
	}

	private void toArchivesDetail() {
		// Type 1 opens the picture viewer at index 0, preferring the webp list when it is
		// non-empty. Types 2 and 3 open the log detail with the post as an extra, and any other
		// type does nothing.
		int archives_type = mArchivesShow.getContentType();
		Intent intent = null;
		switch (archives_type) {
		case 1:

			String url = mArchivesShow.getPicUrl();
			String webp_url = mArchivesShow.getWebpUrl();
			Type type = new TypeToken<List<String>>() {
			}.getType();
			Gson gson = new Gson();
			List<String> imgs = gson.fromJson(url, type);
			List<String> webp_imgs = gson.fromJson(webp_url, type);
			ImagePackage imagePackage = new ImagePackage();
			if (webp_imgs != null && webp_imgs.size() != 0) {
				imagePackage.setUrls(webp_imgs);
			} else {
				imagePackage.setUrls(imgs);
			}
			WorkExtraUtil.openPic(this, imagePackage, 0);
			break;
		case 2:
			intent = new Intent(ArchivesDetailActivity.this,
					ArchivesLogDetailActivity.class);
			break;
		case 3:
			intent = new Intent(ArchivesDetailActivity.this,
					ArchivesLogDetailActivity.class);
			break;
		default:
			break;
		}
		if (intent != null) {
			intent.putExtra(ArchivesShow.class.getSimpleName(), mArchivesShow);
			startActivity(intent);
		}
	}

	/**
	 * Checks the 200 limit on EduTools.getCharacterNum and rejects empty text, then builds a
	 * temporary comment and sends the request. The callbacks show the comment at once and
	 * reconcile it with the server's answer.
	 */
	private void addComment() {

		final String content = et_comment.getText().toString();
		int length = EduTools.getCharacterNum(content);
		if (length > 200) {
			Toast.makeText(getBaseContext(), "您输入的内容超过了长度限制", Toast.LENGTH_SHORT)
					.show();
		} else {
			String contentType = "" + mArchivesShow.getContentType();
			String journeyTemplate = mArchivesShow.getJourneyTemplate();
			String pic = mArchivesShow.getSmallPicUrl();
			String commentPic = "";
			if (!TextUtils.isEmpty(pic)) {
				Type type = new TypeToken<List<String>>() {
				}.getType();
				List<String> pics = new Gson().fromJson(pic, type);
				// Only the first small picture goes with the comment request. An empty JSON list
				// leaves it blank.
				if (pics != null && !pics.isEmpty()) {
					commentPic = pics.get(0);
				}
			}
			if (TextUtils.isEmpty(content)) {
				Toast.makeText(getBaseContext(),
						R.string.archives_comments_no_empty, Toast.LENGTH_SHORT)
						.show();
			} else {

				// The temporary row gets a random UUID id, so the success and failure paths can
				// delete exactly this row.
				final ArchivesComment archivesComment = getComment(content);

				ArchivesAddNewCommentsManager manager = new ArchivesAddNewCommentsManager();
				manager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<ArchivesResponse>() {

					@Override
					public void OnStart() {
						// The temporary comment is stored and listed before the server replies.
						// The count increment is then overwritten by loadComment's row count.
						removeCommentCache();
						et_comment.setText("");

						mArchivesCommentDao.insertOrReplace(archivesComment);
						int count = mArchivesShow.getPublishComment();
						count++;
						mArchivesShow.setPublishComment(count);
						mArchivesShowDao.insertOrReplace(mArchivesShow);

						loadComment(false);

					}

					@Override
					public void OnError(String error) {
						// Rollback happens only for a non-empty error message.
						if (!TextUtils.isEmpty(error)) {
							updateUIFail(archivesComment);
						}
					}

					@Override
					public void OnEnd(ArchivesResponse result) {
						// On "1111", the temporary row is swapped for one carrying the server id:
						// deleteComment removes it and decrements, updateUI inserts the new row
						// and increments, so the net count is unchanged. "0000" rolls back with a
						// not-exist toast, and any other result rolls back silently.
						if (result != null && "1111".equals(result.getResult())) {
							Toast.makeText(getBaseContext(),
									R.string.archives_publish_succeed,
									Toast.LENGTH_SHORT).show();
							deleteComment(archivesComment);
							updateUI(result.getId(), content);
							loadComment(false);
						} else if (result != null
								&& "0000".equals(result.getResult())) {
							updateUIFail(archivesComment);
							Toast.makeText(getBaseContext(),
									R.string.archives_publish_not_exist,
									Toast.LENGTH_SHORT).show();
						} else {
							updateUIFail(archivesComment);
						}
					}
				});
				Type type = new TypeToken<List<String>>() {
				}.getType();
				// The publisher id is the first entry of its JSON list, or the raw string when the
				// list is empty.
				String publishId = mArchivesShow.getPublisherId();
				List<String> ids = new Gson().fromJson(publishId, type);
				if (ids != null && ids.size() != 0) {
					publishId = ids.get(0);
				}
				manager.addComment(content, mArchivesShow.getId(),
						contentType, journeyTemplate, commentPic,
						EyuPreference.I().getUserType(), publishId);

			}
		}
	}

	/**
	 * Builds the local comment shown before the server replies. Creation time uses the
	 * "Relative_time" offset, TopTime is 1 for a master user so the comment sorts first, and
	 * readObject("eyu.user") is dereferenced directly.
	 */
	private ArchivesComment getComment(String content) {
		ArchivesComment archivesComment = new ArchivesComment();
		archivesComment.setArchives_id(mArchivesShow.getId());
		archivesComment.setContent(content);

		long relative_time = EyuPreference.I().getLong(
				"Relative_time", 0);
		archivesComment.setCreateTime((System.currentTimeMillis() - relative_time));

		archivesComment.setCreateUser(EyuPreference.I().getAccount());
		archivesComment.setHeadPic("");
		archivesComment.setId(UUID.randomUUID().toString());
		JyUser jyUser = (JyUser) EyuApplication.I.readObject("eyu.user");
		if (jyUser.isMaster()) {
			archivesComment.setTopTime((long) 1);
		} else {
			archivesComment.setTopTime((long) 0);
		}
		archivesComment.setPersonId(EyuPreference.I().getPersonId());
		archivesComment.setRealName(EyuPreference.I().getRealName());
		archivesComment.setUserType(EyuPreference.I().getUserType());
		return archivesComment;
	}

	/**
	 * Removes one comment row by id, decrements the post's comment count and persists the post.
	 */
	private void deleteComment(ArchivesComment archivesComment) {
		QueryBuilder<ArchivesComment> qb = mArchivesCommentDao.queryBuilder();
		DeleteQuery<ArchivesComment> bd = qb.where(
				ArchivesCommentDao.Properties.Id.eq(archivesComment.getId())).buildDelete();
		bd.executeDeleteWithoutDetachingEntities();

		int count = mArchivesShow.getPublishComment();
		count--;

		mArchivesShow.setPublishComment(count);
		mArchivesShowDao.insertOrReplace(mArchivesShow);
	}

	/**
	 * Rolls back an optimistic comment: it deletes the row, decrements and persists the count,
	 * posts the post object, and reloads after 200 ms. It also posts ArchivesShowMsg type 1, which
	 * this activity receives too and answers with another loadComment.
	 */
	private void updateUIFail(ArchivesComment archivesComment) {
		QueryBuilder<ArchivesComment> qb = mArchivesCommentDao.queryBuilder();
		DeleteQuery<ArchivesComment> bd = qb.where(
				ArchivesCommentDao.Properties.Id.eq(archivesComment.getId())).buildDelete();
		bd.executeDeleteWithoutDetachingEntities();

		int count = mArchivesShow.getPublishComment();
		count--;
		mArchivesShow.setPublishComment(count);

		mArchivesShowDao.insertOrReplace(mArchivesShow);

		EventBus.getDefault().post(mArchivesShow);
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				loadComment(false);
			}
		}, 200);

		EventBus.getDefault().post(
				new ArchivesShowMsg(1,
						mArchivesShow));
	}

	/**
	 * Stores the confirmed comment under the server id with the same fields getComment sets, and
	 * increments and persists the count.
	 */
	private void updateUI(String id, String content) {
		ArchivesComment archivesComment = new ArchivesComment();
		archivesComment.setArchives_id(mArchivesShow.getId());
		archivesComment.setContent(content);

		long relative_time = EyuPreference.I().getLong(
				"Relative_time", 0);
		archivesComment.setCreateTime((System.currentTimeMillis() - relative_time));

		archivesComment.setCreateUser(EyuPreference.I().getAccount());
		archivesComment.setHeadPic("");
		archivesComment.setId(id);
		JyUser jyUser = (JyUser) EyuApplication.I.readObject("eyu.user");
		if (jyUser.isMaster()) {
			archivesComment.setTopTime((long) 1);
		} else {
			archivesComment.setTopTime((long) 0);
		}
		archivesComment.setPersonId(EyuPreference.I().getPersonId());
		archivesComment.setRealName(EyuPreference.I().getRealName());
		archivesComment.setUserType(EyuPreference.I().getUserType());

		mArchivesCommentDao.insertOrReplace(archivesComment);

		int count = mArchivesShow.getPublishComment();
		count++;
		mArchivesShow.setPublishComment(count);
		mArchivesShowDao.insertOrReplace(mArchivesShow);
	}

	/** 点赞 **/
	class AddPraiseOnClickListener implements OnClickListener {

		/**
		 * Shadows the activity field: the listener always works on the post object it was given
		 * when it was created.
		 */
		private ArchivesShow mArchivesShow;

		public AddPraiseOnClickListener(ArchivesShow archivesShow) {
			mArchivesShow = archivesShow;
		}

		@Override
		public void onClick(View v) {
			// A praise is treated as already given when the preference keyed by post id contains
			// the person id, or when isClickPraise is set. OnStart writes that entry, so a second
			// tap gets "您已经点过赞了" even before the server answers.
			String a_praise = EyuPreference.I().getString(mArchivesShow.getId(),
					"");
			if (!(a_praise.contains(EyuPreference.I().getPersonId()) || isClickPraise)) {
				mBottomLoveIv.setImageResource(R.drawable.archives_detail_love);
				mBottomLoveIv.startAnimation(AnimationUtils.loadAnimation(mContext,
						R.anim.anim_small));
				ArchivesAddPraiseManager manager = new ArchivesAddPraiseManager();
				manager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<BaseResponse>() {

					@Override
					public void OnStart() {
						// The praise is applied optimistically: the preference entry is written, a
						// praise for the current user is added to the post's list (creating the
						// list if needed), and updateUISuccess bumps the count and the name line.
						EyuPreference.I().putString(mArchivesShow.getId(),
								EyuPreference.I().getPersonId());
						ArchivesPraise praise = new ArchivesPraise();
						praise.setArchives_id(mArchivesShow.getId());
						praise.setPersonId(EyuPreference.I().getPersonId());
						praise.setPersonName(EyuPreference.I().getRealName());

						if (mArchivesShow.getArchivesPraises() != null) {
							mArchivesShow.getArchivesPraises().add(praise);
						} else {
							List<ArchivesPraise> praises = new ArrayList<ArchivesPraise>();
							praises.add(praise);
							mArchivesShow.setArchivesPraises(praises);
						}
						updateUISuccess(mArchivesShow);
					}

					@Override
					public void OnError(String error) {
						// Rollback runs only for a non-empty message. It clears the preference
						// entry, removes the first praise by the current person and lowers the
						// count by one.
						if (!TextUtils.isEmpty(error)) {
							EyuPreference.I().putString(
									mArchivesShow.getId(), "");
							List<ArchivesPraise> praises = mArchivesShow
									.getArchivesPraises();
							for (int i = 0; i < praises.size(); i++) {
								if (EyuPreference.I().getPersonId()
										.equals(praises.get(i).getPersonId())) {
									praises.remove(i);
									mArchivesShow
											.setPraiseCount(mArchivesShow
													.getPraiseCount() - 1);
									break;
								}
							}
							// Resolves to the activity's updateUIFail(ArchivesShow), which redraws
							// the praise label, heart and name line.
							updateUIFail(mArchivesShow);
							EventBus.getDefault().post(mArchivesShow);
							// This type 0 message also reaches this activity's onEventMainThread,
							// which searches for the user's praise again and redraws.
							EventBus.getDefault().post(
									new ArchivesShowMsg(
											0,
											mArchivesShow));

						}

					}

					@Override
					public void OnEnd(BaseResponse result) {
						if (result != null
								&& "1111".equals(result.getResult())) {
							// On "1111", the post with its new count and praise list is written to
							// the local table and a notify bundle is posted. sendPraiseReceiver
							// then broadcasts the id and count after a delay.
							updateUI(mArchivesShow);
							sendPraiseReceiver(mArchivesShow.getId(),
									mArchivesShow.getPraiseCount());
						} else {
							// Any result that is not "1111" rolls back the optimistic state.
							OnError("点赞失败！");
							Toast.makeText(mContext, "点赞失败！", Toast.LENGTH_SHORT)
									.show();
						}
					}
				});
				Type type = new TypeToken<List<String>>() {
				}.getType();
				// Unlike addComment, an empty publisher id list here leaves personId as "" instead
				// of falling back to the raw string.
				String publishId = mArchivesShow.getPublisherId();
				String personId = "";
				List<String> ids = new Gson().fromJson(publishId, type);
				if (ids != null && ids.size() != 0) {
					personId = ids.get(0);
				}
				String pic = mArchivesShow.getSmallPicUrl();
				String commentPic = "";
				if (!TextUtils.isEmpty(pic)) {

					List<String> pics = new Gson().fromJson(pic, type);
					if (pics != null && !pics.isEmpty()) {
						commentPic = pics.get(0);
					}
				}

				manager.addPraise(mArchivesShow.getGrade(),
						mArchivesShow.getId(),
						mArchivesShow.getPublisherChildId(),
						personId,
						EyuPreference.I().getRealName(),
						commentPic, EyuPreference.I().getUserType());

				HashMap<String, String> map = new HashMap<String, String>();
				map.put("type", "archives_prise");
				UmengEvent.addEvent(mContext, "action_archives", map);
			} else {
				Toast.makeText(mContext, "您已经点过赞了", Toast.LENGTH_SHORT).show();
			}
		}

		/**
		 * Persists the post with its praise changes and posts ArchivesUtil's notify bundle on
		 * EventBus.
		 */
		private void updateUI(ArchivesShow archivesShow) {
			DaoSession daoSession = EyuApplication.I.getDaoSession();
			ArchivesShowDao archivesShowDao = daoSession.getArchivesShowDao();
			archivesShowDao.insertOrReplace(archivesShow);
			Bundle bundle = ArchivesUtil.getNotifyBundle();
			EventBus.getDefault().post(bundle);
		}
	}

	/**
	 * After 500 ms, broadcasts the post id and praise count under the SEND_PRAISE_SUCCESS_RECEIVER
	 * action. The Handler is created on the calling thread, which here is the one running OnEnd.
	 */
	private void sendPraiseReceiver(final String archivesShowId,
			final int count) {
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				Intent i = new Intent("net.cylalix.app.eyu.ui.archives.SEND_PRAISE_SUCCESS_RECEIVER");
				i.putExtra("ArchivesShowId", archivesShowId);
				i.putExtra("PraiseCount", count);
				mContext.sendBroadcast(i);
			}
		}, 500);
	}

	/**
	 * 点赞成功更新界面
	 * 
	 * @param archivesShow
	 */
	private void updateUISuccess(ArchivesShow archivesShow) {

		// Raises the count by one and fills the icons. The name line gets ", RealName" appended,
		// or the twelve-space padded name when it was empty. Spans are rebuilt from the post's
		// praise list, which OnStart has already extended.
		int count = archivesShow.getPraiseCount();
		archivesShow.setPraiseCount(count + 1);

		tv_new_praise.setText(archivesShow.getPraiseCount() + "");
		tv_new_praise.setCompoundDrawablesWithIntrinsicBounds(getResources()
				.getDrawable(R.drawable.ic_a_praise_full), null, null, null);
		mBottomLoveIv.setImageResource(R.drawable.archives_detail_love);

		String name = tv_praise_name.getText().toString();
		String names;
		if (!TextUtils.isEmpty(name)) {
			names = name + ", " + EyuPreference.I().getRealName();
		} else {
			names = "            " + EyuPreference.I().getRealName();
		}
		if (!TextUtils.isEmpty(names)) {
			tv_praise_name.setText(addClickablePart(names, mArchivesShow.getUserType(),mArchivesShow.getArchivesPraises()),
					TextView.BufferType.SPANNABLE);
		}
	}

	/**
	 * 点赞失败更新页面
	 * 
	 * @param archivesShow
	 */
	private void updateUIFail(ArchivesShow archivesShow) {
		// A count above 0 shows the number; otherwise the label shows "喜欢". The user's name is
		// removed as ", name" when the line has commas, or as the bare name otherwise, so twelve
		// spaces plus "Ann, Me" becomes twelve spaces plus "Ann". If the result is empty, the old
		// text stays.
		int count = archivesShow.getPraiseCount();

		if (count > 0) {
			tv_new_praise.setText(archivesShow.getPraiseCount() + "");
		} else {
			tv_new_praise.setText("喜欢");
		}
		tv_new_praise.setCompoundDrawablesWithIntrinsicBounds(getResources()
				.getDrawable(R.drawable.ic_a_praise), null, null, null);
		mBottomLoveIv.setImageResource(R.drawable.archives_detail_love_no);

		String name = tv_praise_name.getText().toString();
		String names;
		if (name.contains(",")) {
			names = name.replace(", " + EyuPreference.I().getRealName(), "");
		} else {
			names = name.replace(EyuPreference.I().getRealName(), "");
		}
		if (!TextUtils.isEmpty(names)) {
			tv_praise_name.setText(addClickablePart(names, mArchivesShow.getUserType(),mArchivesShow.getArchivesPraises()), TextView.BufferType.SPANNABLE);
		}
	}

	/**
	 * EventBus calls onEventMainThread on the main thread. Only messages for the same post id act:
	 * type 0 undoes the current user's praise, and any other type reloads comments from the local
	 * table.
	 */
	public void onEventMainThread(ArchivesShowMsg msg) {
		ArchivesShow show = msg.getArchivesShow();
		if (show != null && show.getId().equals(mArchivesShow.getId())) {
			int type = msg.getType();
			if (type == 0) {
				List<ArchivesPraise> praises = mArchivesShow.getArchivesPraises();
				for (int i = 0; i < praises.size(); i++) {
					if (EyuPreference.I().getPersonId()
							.equals(praises.get(i).getPersonId())) {
						praises.remove(i);
						mArchivesShow.setPraiseCount(mArchivesShow
								.getPraiseCount() - 1);
						break;
					}
				}
				updateUIFail(mArchivesShow);
			} else {
				loadComment(false);
			}
		}
	}

	/**
	 * 启动老组织
	 */
	private void startGroupUpActivity() {
		// Does nothing when the screen was opened from the group page, or when the publisher id
		// equals the JSON list holding the single fixed id, which is ["88888888"].
		if (!isFromAGroupUp) {
			List<String> adminIdList = new ArrayList<String>();
			adminIdList.add("88888888");
			String adminId = new Gson().toJson(adminIdList);
			if (!mArchivesShow.getPublisherId().equals(adminId)) {
				ArchivesGroupUpActivity.launch(mContext, mArchivesShow);
			}
		}
	}

	/**
	 * 删除评论成功
	 */
	public void deleteCommentSucuss(String id) {
		// Removes the comment by its id, decrements and persists the count, posts the post object
		// on EventBus, and reloads the list after 500 ms.
		QueryBuilder<ArchivesComment> qb = mArchivesCommentDao.queryBuilder();
		DeleteQuery<ArchivesComment> bd = qb.where(ArchivesCommentDao.Properties.Id.eq(id))
				.buildDelete();
		bd.executeDeleteWithoutDetachingEntities();

		int count = mArchivesShow.getPublishComment();
		count--;
		mArchivesShow.setPublishComment(count);
		mArchivesShowDao.insertOrReplace(mArchivesShow);

		EventBus.getDefault().post(mArchivesShow);
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				loadComment(false);
			}
		}, 500);
	}

	/**
	 * 0 while the first-shown panel is on screen; 1 after the share card opened the WebView from
	 * the detail panel. back() reads it to choose between closing and returning.
	 */
	private int mIndex = 0;
}
