/*
 * Shows a web page in an embedded WebView. The back button closes the screen, and page script can
 * call a bridge named "jslistener" to close the screen or open an image gallery. When launched
 * with isExciting set, it copies the passed ExcitingActivity into a share payload, initializes
 * ShareSDK and the WeChat API, and adds a "more" button that opens a bottom action sheet of share
 * targets. A tap on the sheet maps the clicked icon resource to a share code, and toShare routes
 * that code to a per-platform sender. ShareSDK results come back through mMsgHandler, which shows
 * them as toasts on the main thread.
 */
package net.cylalix.app.eyu.ui.app;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.smtt.export.external.interfaces.JsResult;
import com.tencent.smtt.sdk.DownloadListener;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import de.greenrobot.dao.query.QueryBuilder;
import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.cylalix.app.eyu.EyuApplication;
import net.cylalix.app.eyu.EyuPreference;
import net.cylalix.app.eyu.R;
import net.cylalix.app.eyu.adapter.ContactItem;
import net.cylalix.app.eyu.db.DaoSession;
import net.cylalix.app.eyu.db.HistoryDao;
import net.cylalix.app.eyu.db.MessageDao;
import net.cylalix.app.eyu.entity.AppTeachBlog;
import net.cylalix.app.eyu.entity.AppTeachDetail;
import net.cylalix.app.eyu.entity.ExcitingActivity;
import net.cylalix.app.eyu.im.MessageIdHelper;
import net.cylalix.app.eyu.im.common.Constant;
import net.cylalix.app.eyu.im.task.UserMsgTask;
import net.cylalix.app.eyu.manager.AbstractWebLoadManager;
import net.cylalix.app.eyu.manager.AppTeachAddColManager;
import net.cylalix.app.eyu.ui.app.share.ShareThirdPartWeiboActivity;
import net.cylalix.app.eyu.ui.archives.ArchivesImagePraiseActivity;
import net.cylalix.app.eyu.utils.HttpActions;
import net.cylalix.app.eyu.utils.ImageUtil;
import net.cylalix.app.eyu.widget.LoadingDialog;
import net.cylalix.app.eyu.widget.swipeback.SwipeBackActivity;

public class AppWebViewActivity extends SwipeBackActivity implements DownloadListener
{

	/**
	 * Set only when isExciting is true; every share sender reads its title, content, URL and image
	 * URL from it.
	 */
	ExcitingActivity excitingActivity;//活动详情
	/**
	 * Built in onCreate with only the title, content and news URL; it is passed to the Weibo
	 * composer, and addCollection refuses to run unless it carries a non-empty id.
	 */
	AppTeachDetail mAppTeachDetail;//微校公告和资讯
	
	/**
	 * WeChat API handle, created and registered only in exciting mode; both WeChat share paths
	 * call it.
	 */
	private IWXAPI api;

	/**
	 * Loading dialog, created lazily by showDialog and reused for every later show.
	 */
	private LoadingDialog dialogload;
	
	private TextView title;

	private ImageButton leftBtn,rightBtn;

	private WebView mWebView;

	private ProgressBar progressBar;

	private String url;

	private String mTitle;
	
	/**
	 * Holds the last action sheet opened from rightBtn so the grid click listener can dismiss it
	 * before sharing.
	 */
	private Dialog dialog;
	
	/**
	 * Gates the share setup in onCreate and the creation of the "more" button in initTitle.
	 */
	private boolean mIsExciting = false;//活动跳过来的？

	private static final int THUMB_SIZE = 150;
	
	/**
	 * Lowest getWXAppSupportAPI value at which the Moments share is attempted.
	 */
	private static final int TIMELINE_SUPPORTED_VERSION = 0x21020001;

	
	/**
	 * When true, the action sheet is built from all but the last icon/name pair, using subInteger.
	 */
	boolean isFromCollect = false;//点击收藏跳向的

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.app_web);

		// Loaded unchanged by setupWebView as the first page.
		url = getIntent().getStringExtra("url");
		mTitle = getIntent().getStringExtra("title");
		mIsExciting = getIntent().getBooleanExtra("isExciting", false);
		if (mIsExciting)
		{
			// Callers that set isExciting must also supply this extra; if it is missing, the cast
			// yields null and the getTitle call below throws.
			excitingActivity = (ExcitingActivity) getIntent().getSerializableExtra("excitingActivity");
			mAppTeachDetail = new AppTeachDetail();
			mAppTeachDetail.setTitle(excitingActivity.getTitle());
			mAppTeachDetail.setContent(excitingActivity.getContent());
			mAppTeachDetail.setNewsUrl(excitingActivity.getUrl());
			// ShareSDK has to be initialized here, before any sender calls ShareSDK.getPlatform.
			ShareSDK.initSDK(this);
			api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", true);
			//将应用的appId注册到微信
			api.registerApp("YOUR_WX_APP_ID");
		}
		// Runs after the extras are read, because initTitle depends on mTitle and mIsExciting, and
		// setupWebView loads url.
		initTitle();
		initView();
		setupWebView();
	}

	private void initTitle()
	{
		leftBtn = (ImageButton)findViewById(R.id.leftBtn);
		leftBtn.setVisibility(View.VISIBLE);
		
		title = (TextView) findViewById(R.id.title);
		// A null or empty title extra falls back to the default heading.
		if(TextUtils.isEmpty(mTitle)){
			title.setText("查看历史消息");
		}else{
			title.setText(mTitle);
		}
		
		leftBtn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				finish();
			}
		});
		// rightBtn is the only way into the share flow, so the senders that use api and
		// excitingActivity are reached only in exciting mode.
		if (mIsExciting)
		{
			rightBtn = (ImageButton)findViewById(R.id.rightBtn);
			rightBtn.setImageResource(R.drawable.ico_more);
			rightBtn.setVisibility(View.VISIBLE);
			rightBtn.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View arg0)
				{
					// Stored in the field so gridItemClickListener can close this sheet.
					dialog = showMoreDialog();
				}
			});
		}
	}

	private void initView()
	{
		progressBar = (ProgressBar) findViewById(R.id.progressBar1);
		mWebView = (WebView) findViewById(R.id.webView1);
	}

	private void setupWebView()
	{
		WebSettings webSettings = mWebView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		
		// -1 is the value of the LOAD_DEFAULT cache mode.
		webSettings.setCacheMode(-1);  // 根据cache-control决定是否从网络上取数据
		
		
		webSettings.setDomStorageEnabled(true); // 开启 DOM storage API 功能
		webSettings.setGeolocationEnabled(true); // 开启 Geolocation 功能
		webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
		webSettings.setBlockNetworkImage(false);
		webSettings.setSupportZoom(true);
		webSettings.setUseWideViewPort(true);
		// Single-column layout, together with the wide viewport and overview mode, makes pages fit
		// the screen width.
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		webSettings.setLoadWithOverviewMode(true);
		
		
		// webViewClient is a field initializer, so it is already set by the time onCreate reaches
		// this line.
		mWebView.setWebViewClient(webViewClient);
		mWebView.requestFocus(View.FOCUS_DOWN);
		mWebView.setHorizontalScrollBarEnabled(false);// 水平不显示
		
		mWebView.setDownloadListener(this);
		
		webSettings.setDefaultTextEncodingName("UTF-8");
		mWebView.setWebChromeClient(new WebChromeClient()
		{
			// Returning true tells the WebView the alert was handled here. Calling result.confirm
			// is what lets the blocked page script continue.
			public boolean onJsAlert(WebView view, String url, String message, final JsResult result)
			{
				AlertDialog.Builder b = new AlertDialog.Builder(AppWebViewActivity.this).setTitle(R.string.app_name).setMessage(message).setPositiveButton(R.string.app_ok,
						new AlertDialog.OnClickListener()
						{
							public void onClick(DialogInterface dialog, int which)
							{
								result.confirm();
							}
						});
				// Not cancelable, so the only way out is the OK button, which guarantees
				// result.confirm is called.
				b.setCancelable(false);
				b.create();
				b.show();
				return true;
			};
		});
		// 注入js的监听器
		mWebView.addJavascriptInterface(new JavaScriptInterface(), "jslistener");
		// Loaded last, after the clients and the bridge are installed, so even the first page gets
		// custom alerts, error handling and the bridge.
		mWebView.loadUrl(url);
	}

	private class JavaScriptInterface
	{
		@SuppressWarnings("unused")
		@JavascriptInterface
		public void returnapp()
		{
			finish();
		}
		
		@SuppressWarnings("unused")
		@JavascriptInterface
		public void openImage(String imgList)
		{
			// Expects a comma-separated URL list. For example, "a.jpg,,b.jpg" gives three entries
			// including an empty one, while a trailing comma in "a.jpg,b.jpg," adds nothing,
			// because split drops trailing empty strings.
			if (!TextUtils.isEmpty(imgList))
			{
				String[] strList = imgList.split(",");
				ArrayList<String> images = new ArrayList<String>();
				for (String image: strList)
				{
					images.add(image);
				}
				
				AppTeachDetail mAppTeachDetail = new AppTeachDetail();
				mAppTeachDetail.setImgList(images);
				
				Intent intent = new Intent(AppWebViewActivity.this, ArchivesImagePraiseActivity.class);
				// The gallery screen reads the URL list from the "imgurls" extra.
				intent.putStringArrayListExtra("imgurls", images);
				startActivity(intent);
			}
		}
	}

	private WebViewClient webViewClient = new WebViewClient()
	{
		@Override
		public void onPageStarted(WebView view, String url, android.graphics.Bitmap favicon)
		{
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onPageFinished(WebView view, String url)
		{
			super.onPageFinished(view, url);
			// Hides the progress bar when a page finishes; no code in this class shows it again.
			progressBar.setVisibility(View.GONE);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
		{
			super.onReceivedError(view, errorCode, description, failingUrl);
			StringBuffer sb = new StringBuffer();
			sb.append("<html><body>");
			sb.append("<h2>找不到网页</h2>");
			sb.append("</body></html>");
			// Replaces the failed page with a local "page not found" HTML. The base URL is null,
			// so the replacement has no origin.
			view.loadDataWithBaseURL(null, sb.toString(), "text/html", "UTF-8", null);
		}
	};
	
	@Override
	public void onDownloadStart(String url, String userAgent,
			String contentDisposition, String mimetype, long contentLength) {
	    // Downloads are handed to any external app that handles ACTION_VIEW for the URL. If no app
	    // handles it, the exception is only logged and the user sees nothing.
	    Intent intent = new Intent(Intent.ACTION_VIEW);
	    intent.setData(Uri.parse(url));
	    try {
			startActivity(intent);
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		}
	}
	

	/**
	 * Parallel with more_names: index i of each array describes the same share target. The grid
	 * position indexes into this array to pick the action, so the order must stay aligned.
	 */
	private Integer[] more_icons = new Integer[] { R.drawable.btn_share_wx_selector, R.drawable.btn_share_wx_m_selector, R.drawable.btn_share_qq_selector};
	private Integer[] more_names = new Integer[] { R.string.app_teach_wx, R.string.app_teach_wx_moment, R.string.app_teach_qq};
	
	private Dialog showMoreDialog()
	{
		View view = getLayoutInflater().inflate(R.layout.app_teach_detail_pop, null);
		// The ActionSheet style, together with the bottom gravity and match-parent width set
		// below, makes the dialog slide up as a full-width bottom sheet.
		final Dialog dialog = new Dialog(AppWebViewActivity.this, R.style.ActionSheet);
		Window window = dialog.getWindow();
		window.setContentView(view);
		WindowManager.LayoutParams wl = dialog.getWindow().getAttributes();
		wl.gravity = Gravity.BOTTOM;
		wl.width = WindowManager.LayoutParams.MATCH_PARENT;
		window.setAttributes(wl);
		dialog.show();
		GridView grid = (GridView) view.findViewById(R.id.gridView1);
		// The base context is passed to the adapter; when isFromCollect is true, both arrays are
		// trimmed to their first length-1 entries.
		AppTeachGridAdapter adapter = new AppTeachGridAdapter(getBaseContext() ,isFromCollect? subInteger(more_icons, 0, more_icons.length - 1):more_icons,
				isFromCollect? subInteger(more_names, 0, more_names.length-1):more_names);
		grid.setAdapter(adapter);
		Button cancel = (Button) view.findViewById(R.id.cancel);
		cancel.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				dialog.dismiss();
			}
		});
		grid.setOnItemClickListener(gridItemClickListener);
		return dialog;
	};

	/**
	 * Copies the half-open range [s, e). For example, a length-3 array with s=0 and e=2 yields its
	 * first two items. If e is smaller than s, the array size is negative and the allocation
	 * throws.
	 */
	private Integer[] subInteger(Integer[] integer, int s, int e){
		Integer[] temps = new Integer[e-s];
		for(int i=0, j=s; j<e; j++,i++){
			temps[i] = integer[j];
		}
		return temps;
	}
	private AdapterView.OnItemClickListener gridItemClickListener = new AdapterView.OnItemClickListener()
	{
		@Override
		public void onItemClick(AdapterView<?> adapterView, View view, int position, long id)
		{
			// Dismisses the sheet first, so toasts and share screens appear over the activity.
			if (dialog != null && dialog.isShowing()){
				dialog.dismiss();
			}
			// Turns the clicked position into an icon resource id and dispatches on that id, so
			// each icon, not its slot, decides which share runs.
			int resId = more_icons[position];
			switch (resId)
			{
			case R.drawable.btn_share_qq_zone_selector:
				share(TYPE_QQ_ZONE);
				break;
			case R.drawable.icon_grid_tt:
				share(TYPE_TT);
				break;
			case R.drawable.btn_share_wx_m_selector:
				// WeChat shares check that the client is installed; Moments additionally requires
				// a supported API level. If either check fails, a toast is shown and nothing is
				// sent.
				if (!api.isWXAppInstalled())
				{
					Toast.makeText(getBaseContext(), "您没有安装微信客户端!", Toast.LENGTH_LONG).show();
					return;
				}
				if (api.getWXAppSupportAPI() < TIMELINE_SUPPORTED_VERSION)
				{
					Toast.makeText(getBaseContext(), "您的微信版本不支持朋友圈!", Toast.LENGTH_LONG).show();
					return;
				}
				share(TYPE_WX_MOMENT);
				break;
			case R.drawable.btn_share_wx_selector:
				if (!api.isWXAppInstalled())
				{
					Toast.makeText(getBaseContext(), "您没有安装微信客户端!", Toast.LENGTH_LONG).show();
					return;
				}
				share(TYPE_WX);
				break;
			case R.drawable.btn_share_qq_selector:
				share(TYPE_QQ);
				break;
			}
		}
	};

	/**
	 * Share codes routed by toShare; they are independent of the drawable ids used in the grid
	 * listener.
	 */
	static final int TYPE_ZONE = 1;

	static final int TYPE_SINA = 2;

	static final int TYPE_TT = 3;

	static final int TYPE_WX = 4;
	
	static final int TYPE_WX_MOMENT = 5;
	
	static final int TYPE_QQ = 6;

	static final int TYPE_QQ_ZONE = 7;
	private void share(int resId)
	{
		toShare(resId);
	}

	private void toShare(int resId)
	{
		// Any code without a matching case does nothing.
		switch (resId)
		{
		case TYPE_QQ:
			sendQQ();
			break;
		case TYPE_QQ_ZONE:
			sendQQZone(null);
			break;
		case TYPE_SINA:
			sendSina(null);
			break;
		case TYPE_WX:
			sendWx();
			break;
		case TYPE_WX_MOMENT:
			sendWxMoment();
			break;
		}
	}

	/**
	 * Registers the listener before the id check, then sends a collection request for the current
	 * person. The callbacks show the loading dialog on start. On error they dismiss it and toast,
	 * but only when the message is non-empty. On end they dismiss it and map the result: "1"
	 * success, "0" failure, "2" already collected; any other result only closes the dialog.
	 */
	private void addCollection()
	{
		AppTeachAddColManager addColManager = new AppTeachAddColManager();
		addColManager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<String>()
		{
			@Override
			public void OnStart()
			{
				showDialogload();
			}

			@Override
			public void OnError(String msg)
			{
				if(!TextUtils.isEmpty(msg)){
					dismissdialogload();
					Toast.makeText(getBaseContext(), msg, Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void OnEnd(String result)
			{
				dismissdialogload();
				if ("1".equals(result))
				{
					Toast.makeText(getBaseContext(), R.string.setting_col_succeed, Toast.LENGTH_SHORT).show();
				}
				else if ("0".equals(result))
				{
					Toast.makeText(getBaseContext(), R.string.setting_col_fail, Toast.LENGTH_SHORT).show();
				} else if ("2".equals(result)) {
					Toast.makeText(getBaseContext(), R.string.setting_col_repeat, Toast.LENGTH_SHORT).show();
				}
			}
		});
		if (mAppTeachDetail == null || TextUtils.isEmpty(mAppTeachDetail.getId()))
		{
			Toast.makeText(getBaseContext(), R.string.setting_col_fail, Toast.LENGTH_SHORT).show();
			return;
		}
		addColManager.addCollection(mAppTeachDetail.getId(), EyuPreference.I().getPersonId());
	}
	
	/**
	 * Value of msg.what for share results posted to mMsgHandler; handleMessage ignores every other
	 * value.
	 */
	static int MSG_CODE = 0x110;
	private void sendQQ(){
		// Shares the activity's title, content, link and image to QQ. The success and failure
		// callbacks post a message instead of showing a toast directly, so the toast is shown on
		// the handler's main thread.
		Platform qq = ShareSDK.getPlatform(QQ.NAME);
		QQ.ShareParams sp = new QQ.ShareParams();
		sp.setTitle((excitingActivity.getTitle()));
		String content = excitingActivity.getContent();
		sp.setTitleUrl(excitingActivity.getUrl()); // 标题的超链接
		sp.setText(content);
		sp.setImageUrl(excitingActivity.getActivityImgUrl());
		qq.setPlatformActionListener(new PlatformActionListener() {
			@Override
			public void onError(Platform arg0, int arg1, Throwable arg2) {
				Message message = new Message();
				message.what = MSG_CODE;
				message.obj = "分享失败！";
				mMsgHandler.sendMessage(message);
			}
			@Override
			public void onComplete(Platform arg0, int arg1, HashMap<String, Object> arg2) {
				Message message = new Message();
				message.what = MSG_CODE;
				message.obj = "分享成功！";
				mMsgHandler.sendMessage(message);
			}
			// A cancelled share shows no feedback.
			@Override
			public void onCancel(Platform arg0, int arg1) {
				
			}
		});
		qq.share(sp);
	}
	
	/**
	 * Like sendQQ, but the title link comes from the result argument. The site name is chosen by
	 * HttpActions.IS_DIANDI and is shown with a fixed site URL.
	 */
	private void sendQQZone(AppTeachBlog result){
		Platform qzone = ShareSDK.getPlatform(QZone.NAME);
		QQ.ShareParams sp = new QQ.ShareParams();
		sp.setTitle((excitingActivity.getTitle()));
		sp.setTitleUrl(result.getUrl()); // 标题的超链接
		String content = excitingActivity.getContent();
		sp.setText(content);
		sp.setImageUrl(excitingActivity.getActivityImgUrl());
		if (HttpActions.IS_DIANDI) {
			sp.setSite("示例应用A");
		} else {
			sp.setSite("示例应用B");
		}
		sp.setSiteUrl("http://portal.example/");
		qzone.setPlatformActionListener(new PlatformActionListener() {
			@Override
			public void onError(Platform arg0, int arg1, Throwable arg2) {
				Message message = new Message();
				message.what = MSG_CODE;
				message.obj = "分享失败！";
				mMsgHandler.sendMessage(message);
			}
			@Override
			public void onComplete(Platform arg0, int arg1, HashMap<String, Object> arg2) {
				Message message = new Message();
				message.what = MSG_CODE;
				message.obj = "分享成功！";
				mMsgHandler.sendMessage(message);
			}
			@Override
			public void onCancel(Platform arg0, int arg1) {
				
			}
		});
		qzone.share(sp);
	}


	/**
	 * Created with the no-argument Handler constructor during activity construction, so it is
	 * bound to the main thread. For MSG_CODE messages it closes the loading dialog and toasts the
	 * string in msg.obj.
	 */
	private Handler mMsgHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (MSG_CODE == msg.what) {
				dismissdialogload();
				String message = (String) msg.obj;
				Toast.makeText(getBaseContext(), message, Toast.LENGTH_SHORT).show();
			}
		}
	};
	
	
	/**
	 * With a valid stored session, it goes straight to the Weibo composer. Otherwise it starts
	 * authorization and opens the composer from onComplete when the action code is 1. Errors and
	 * cancellations are ignored silently.
	 */
	private void sendSina(final AppTeachBlog result)
	{
		final Platform weibo = ShareSDK.getPlatform(SinaWeibo.NAME);
		if(weibo.isValid()){ //判断API token是否过期，若true可以直接分享
			shareToSina(result);
		}else{
			weibo.authorize();
			weibo.setPlatformActionListener(new PlatformActionListener() {
				@Override
				public void onError(Platform arg0, int arg1, Throwable arg2) {
				}
				@Override
				public void onComplete(Platform arg0, int arg1, HashMap<String, Object> arg2) {
					if (arg1 == 1) //认证成功后在进入下一步
					{
						shareToSina(result);
					}
				}
				@Override
				public void onCancel(Platform arg0, int arg1) {
					
				}
			});
		}
	}
	
	private void shareToSina(AppTeachBlog result)
	{
		// Hands the detail, the blog argument and the activity image URL to the Weibo share
		// screen, which composes the post.
		ShareThirdPartWeiboActivity.launchFromApp(this, mAppTeachDetail, result, excitingActivity.getActivityImgUrl());
	}

	
	private void sendWx()
	{
		sendWeixin(SendMessageToWX.Req.WXSceneSession);
	}

	/**
	 * Builds a webpage message from excitingActivity for whichever scene is passed in; despite the
	 * parameter name, that can be a chat or Moments. The thumbnail is loaded on a new thread
	 * because loadImageSync blocks, and the request is sent from that thread. The current time in
	 * milliseconds serves as the transaction id.
	 */
	private void sendWeixin(final int wxSceneTimeline)
	{
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = excitingActivity.getUrl();
		final WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = excitingActivity.getTitle();
		String content = excitingActivity.getContent();
		msg.description = content;
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				Bitmap bmp = ImageLoader.getInstance().loadImageSync(excitingActivity.getActivityImgUrl());
				// The thumbnail is optional: if the image fails to load, the message is sent
				// without one.
				if (bmp != null)
				{
					msg.setThumbImage(ImageUtil.imageZoomForWX(bmp));
				}

				SendMessageToWX.Req req = new SendMessageToWX.Req();
				req.transaction = String.valueOf(System.currentTimeMillis());
				req.message = msg;
				req.scene = wxSceneTimeline;
				api.sendReq(req);
			}
		}).start();
	}

	private void sendWxMoment()
	{
		sendWeixin(SendMessageToWX.Req.WXSceneTimeline);
	}

	private void sendToPeople()
	{
	}

	private void sendPeople(AppTeachBlog result)
	{
	}

	/**
	 * Request code that onActivityResult reacts to; other codes, and any result other than
	 * RESULT_OK, are ignored.
	 */
	private static final int SEL_CODE = 0x101;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK && requestCode == SEL_CODE)
		{
			if (data != null)
			{
				// The "list" extra is expected to hold an ArrayList of ContactItem; the cast is
				// unchecked, so any other serializable type would fail later at element access.
				Serializable object = data.getSerializableExtra("list");
				if (object != null)
				{
					@SuppressWarnings("unchecked")
					ArrayList<ContactItem> selectedList = (ArrayList<ContactItem>) object;
					showSendBlog(selectedList);
				}
			}
		}
	}

	private void showSendBlog(ArrayList<ContactItem> slist)
	{
	}

	/**
	 * Builds an outgoing message and returns it at once, while the database writes, EventBus
	 * notifications and the optional network send run on a new thread. All timestamps subtract the
	 * "Relative_time" preference; for example, with now = 1,000,000 and offset = 500 they are set
	 * to 999,500.
	 */
	private net.cylalix.app.eyu.db.Message sendMessage(final String chatId, final String chatName, final String chatUserType, final int type, String content, final int isGroup,
			final double latitude, final double longitude, long metadata, final boolean isSend)
	{
		
		final net.cylalix.app.eyu.db.Message message = new net.cylalix.app.eyu.db.Message();
		// The same id is stored as the message id and passed to UserMsgTask.
		final long cmsgId = MessageIdHelper.getMe().getLongId();
		message.setMsgId(String.valueOf(cmsgId));
		message.setType(type);
		message.setToId(chatId);
		message.setToName(chatName);
		message.setFromId(EyuPreference.I().getPersonId());
		message.setFromName(EyuPreference.I().getRealName());
		message.setUserType(EyuPreference.I().getUserType());
		message.setIsGroup(isGroup);
		message.setContent(content);
		message.setFromOrTo(Constant.MsgWay.SEND);
		
		long relative_time = EyuPreference.I().getLong("Relative_time", 0);
		message.setCreateTime(System.currentTimeMillis() - relative_time);
		message.setTopTime(System.currentTimeMillis() - relative_time);
		message.setState(0);
		message.setReadTime(System.currentTimeMillis() - relative_time);
		message.setLatitude(latitude);// 纬度
		message.setLongitude(longitude);// 经度
		message.setMetaData(metadata);
		
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				// Each insert works on a clone, so the DAO writes never change the object returned
				// to the caller.
				net.cylalix.app.eyu.db.Message msg = message.clone();
				DaoSession daoSession = EyuApplication.I.getDaoSession();
				MessageDao messageDao = daoSession.getMessageDao();
				messageDao.insertInTx(msg);
				Bundle b = new Bundle();
				b.putString("operate", "insertOrReplace");
				b.putString("table", "message");
				// Listeners learn which table changed, and how, from the "operate" and "table"
				// keys of the posted bundle.
				EventBus.getDefault().post(b);
				
				HistoryDao historyDao = daoSession.getHistoryDao();
				QueryBuilder<net.cylalix.app.eyu.db.Message> queryBuilder = historyDao.queryBuilder();
				net.cylalix.app.eyu.db.Message m = message.clone();
				// History keeps one row per chat, keyed by ToId. When a row exists, the first
				// match's id is copied onto the clone and the row is replaced; otherwise a new row
				// is inserted.
				queryBuilder.where(HistoryDao.Properties.ToId.eq(chatId));
				List<net.cylalix.app.eyu.db.Message> hList = queryBuilder.list();
				if (hList != null && hList.size() != 0) {
					if (hList != null && hList.size() > 0){
						net.cylalix.app.eyu.db.Message message = hList.get(0);
						m.setId(message.getId());
						historyDao.insertOrReplaceInTx(m);
					}
				} else {
					historyDao.insertInTx(m);
				}
				Bundle b2 = new Bundle();
				b2.putString("operate", "update");
				b2.putString("table", "history");
				EventBus.getDefault().post(b2);
				// Only when isSend is true does UserMsgTask post the message; otherwise it is
				// stored locally only.
				if (isSend)
				{
					UserMsgTask userTask = new UserMsgTask(AppWebViewActivity.this, message, cmsgId);
					userTask.postMsg();
				}
			}
		}).start();
		return message;
	}
	
	
	@Override
	public void showDialog(String text)
	{
		// Skipped once the activity is finishing, since a dialog cannot be shown on a closing
		// window. The text is updated even if the dialog is already visible.
		if (!isFinishing())
		{
			if (dialogload == null)
			{
				dialogload = new LoadingDialog(this, R.style.Loading);
			}
			dialogload.setMessage(text);
			if (!dialogload.isShowing())
			{
				dialogload.show();
			}
		}
	}

	public void showDialogload()
	{
		showDialog("正在加载");
	}

	/**
	 * Does nothing when no loading dialog was ever created.
	 */
	public void dismissdialogload()
	{
		if (dialogload != null)
		{
			dialogload.dismiss();
		}
	}

	/**
	 * The names array is the adapter's data, so getItem returns a string resource id. The icons
	 * array is indexed by the same position, so both arrays must have the same length.
	 */
	class AppTeachGridAdapter extends ArrayAdapter<Integer>
	{
		private LayoutInflater mLayoutInflater;

		private Integer[] mIcons;

		public AppTeachGridAdapter(Context context, Integer[] resId, Integer[] names)
		{
			super(context, 0, names);
			mLayoutInflater = LayoutInflater.from(context);
			mIcons = resId;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			if (convertView == null)
			{
				// Rows are inflated only when there is no recycled view; recycled rows are simply
				// refilled below.
				convertView = mLayoutInflater.inflate(R.layout.app_teach_detail_grid_item, null);
			}
			ImageView imageView = (ImageView) convertView.findViewById(R.id.imageView1);
			TextView textView = (TextView) convertView.findViewById(R.id.textView1);
			// The Integer unboxes to the resource-id overload of setText, so the label text is
			// resolved from string resources.
			textView.setText(getItem(position));
			imageView.setImageResource(mIcons[position]);
			return convertView;
		}

	}

}
