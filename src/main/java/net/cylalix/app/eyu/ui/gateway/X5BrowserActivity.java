/*
 * Shows a web page in an embedded web view and links it to native screens through a JavaScript
 * bridge. onCreate reads the intent extras and sets up the title bar, then posts MSG_INIT_UI. The
 * handler then runs init, which builds the web view, its clients and settings. The page is either
 * loaded at once or loaded after a session id has been checked or fetched and added to the
 * address. The page calls JInterface methods to open media, upload works or choose a send range. A
 * range choice fetches or reuses cached lists held in fields, opens a chooser screen and passes
 * the result back to the page as JSON through onActivityResult and chooseRangeFinish.
 */
package net.cylalix.app.eyu.ui.gateway;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.CookieSyncManager;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.tencent.smtt.utils.TbsLog;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import net.cylalix.app.eyu.EyuApplication;
import net.cylalix.app.eyu.EyuPreference;
import net.cylalix.app.eyu.R;
import net.cylalix.app.eyu.entity.ChooseAreaBean;
import net.cylalix.app.eyu.entity.ChooseItemBean;
import net.cylalix.app.eyu.entity.ContactSelectedBean;
import net.cylalix.app.eyu.entity.Grade;
import net.cylalix.app.eyu.entity.GradeInfo;
import net.cylalix.app.eyu.entity.ImagePackage;
import net.cylalix.app.eyu.entity.JyUser;
import net.cylalix.app.eyu.entity.Organize;
import net.cylalix.app.eyu.http.AjaxCallBack;
import net.cylalix.app.eyu.http.AjaxParams;
import net.cylalix.app.eyu.http.FinalHttp;
import net.cylalix.app.eyu.manager.AbstractWebLoadManager;
import net.cylalix.app.eyu.manager.MessageBoxManager;
import net.cylalix.app.eyu.ui.BaseActivity;
import net.cylalix.app.eyu.ui.app.WorksUploadCreateActivity;
import net.cylalix.app.eyu.ui.contact.ChooseRangeForCityManagerActivity;
import net.cylalix.app.eyu.ui.contact.ChooseRangeForManagerActivity;
import net.cylalix.app.eyu.ui.contact.ChooseRangeForTearcherActivity;
import net.cylalix.app.eyu.ui.work.WorkExtraUtil;
import net.cylalix.app.eyu.utils.HttpActions;
import net.cylalix.app.eyu.utils.NetWorkUtil;
import net.cylalix.app.eyu.utils.ToastUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class X5BrowserActivity extends BaseActivity {
	private static final String TAG = "X5BrowserActivity";
	/**
	 * Titles longer than this are cut: a 20-character title shows as its first 14 characters plus
	 * "...".
	 */
	private static final int MAX_LENGTH = 14;
	/**
	 * Message codes handled by mTestHandler.
	 */
	public static final int MSG_OPEN_TEST_URL = 0;
	public static final int MSG_INIT_UI = 1;
	/**
	 * While false, MSG_OPEN_TEST_URL returns at once, so the local test-page sequence does not
	 * run.
	 */
	private boolean mNeedTestPage = false;
	/**
	 * Request code for the file chooser; it differs from the range and upload codes 4 to 7 that
	 * onActivityResult also handles.
	 */
	private static final int FILECHOOSER_RESULTCODE = 2;
	private final int disable = 120;
	private final int enable = 255;

	private ViewGroup mViewParent;
	private ImageView mBackButton;
	private X5WebView mWebView;
	private ProgressBar mPageLoadingProgressBar;
	
	private RelativeLayout mTitleBar;
	private TextView mTitleTv;
	private ValueCallback<Uri> uploadFile;
	private List<String> imagelist;

	/**
	 * Address from the "url" extra. startH5Page adds session parameters to it, and isOpenedHost
	 * compares its host with the current page.
	 */
	private String msUrl;
	/** The page that the web view last started to show; null until one starts. */
	private volatile String mPageUrl;
	private String mTitleName;
	private boolean isChangelessTitle;
	private boolean isShowTitle;
	private boolean isVerifySession;

	private String rangelevel;
    private boolean isSupportZoom;
    private boolean isBuiltInZoomControls;
    private boolean isLoadWithOverviewMode;
	private JyUser mJyUser;
	
	/**
	 * Maps a page address to the last non-empty title received for it, so the title can be
	 * restored when that address is loaded again.
	 */
	private HashMap<String, String> mTitleMap = new HashMap<String, String>();
	/**
	 * Pending file-chooser callback. It is kept from openFileChooser until onActivityResult
	 * delivers a result, then cleared.
	 */
	private ValueCallback<Uri> mUploadMessage;
	boolean[] m_selected = new boolean[] { true, true, true, true, false, false, true };
	private TEST_ENUM_FONTSIZE m_font_index = TEST_ENUM_FONTSIZE.FONT_SIZE_NORMAL;

	// smallest smaller normal larger largest
	private enum TEST_ENUM_FONTSIZE {
		FONT_SIZE_SMALLEST, FONT_SIZE_SMALLER, FONT_SIZE_NORMAL, FONT_SIZE_LARGER, FONT_SIZE_LARGEST;
	};

	private final int mUrlStartNum = 0;
	/**
	 * Index of the next test page; each MSG_OPEN_TEST_URL loads 0.html, 1.html and so on, then
	 * increments it.
	 */
	private int mCurrentUrl = mUrlStartNum;
	/**
	 * Created during construction with the no-argument Handler constructor, so it handles messages
	 * on the thread that builds the activity.
	 */
	private Handler mTestHandler = new Handler() {
		public void handleMessage(final Message msg) {
			switch (msg.what) {
			case MSG_OPEN_TEST_URL:
				if (!mNeedTestPage) {
					return;
				}

				// Test pages are numbered files in a fixed folder on external storage.
				String testUrl = "file:///sdcard/outputHtml/html/" + Integer.toString(mCurrentUrl) + ".html";
				if (mWebView != null) {
					mWebView.loadUrl(testUrl);
				}
				mCurrentUrl++;

				break;
			case MSG_INIT_UI:
				// Deferred setup: the web view is built here rather than directly in onCreate.
				init();
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * The order matters: the title views are found before init runs, because the web clients write
	 * to mTitleTv.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFormat(PixelFormat.TRANSLUCENT);
		try {
			// Build.VERSION.SDK is a string, so the parse sits in the try block; a parse failure
			// only skips hardware acceleration.
			if (Integer.parseInt(android.os.Build.VERSION.SDK) >= Build.VERSION_CODES.HONEYCOMB) {
				getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		setContentView(R.layout.x5_browser_activity);
		
		// Container that init fills with the web view it creates.
		mViewParent = (ViewGroup) findViewById(R.id.webView1);


        // Cached user, read once. startH5Page, chooseRangeFinish and the range loaders all use its
        // ids and area data.
        mJyUser = (JyUser) EyuApplication.I.readObject("eyu.user");
		msUrl = getIntent().getStringExtra("url");
		mTitleName = getIntent().getStringExtra("title");
		// When true, the title from the "title" extra stays fixed and page titles are ignored.
		isChangelessTitle = getIntent().getBooleanExtra("isChangelessTitle", false);
		isShowTitle = getIntent().getBooleanExtra("showTitle", true);
		// Chooses whether init checks or fetches a session id before loading, or loads msUrl
		// directly.
		isVerifySession = getIntent().getBooleanExtra("isVerifySession", false);
        isSupportZoom = getIntent().getBooleanExtra("isSupportZoom", false);
        isBuiltInZoomControls = getIntent().getBooleanExtra("isBuiltInZoomControls", false);
        isLoadWithOverviewMode = getIntent().getBooleanExtra("isLoadWithOverviewMode", false);

		// Must run before init so that mTitleTv exists when page callbacks set the title.
		initBtnListenser();

		webViewTransportTest();

		// init runs about 10 ms later through the handler, after onCreate has returned.
		mTestHandler.sendEmptyMessageDelayed(MSG_INIT_UI, 10);
	}

	private void webViewTransportTest() {
		X5WebView.setSmallWebViewEnabled(true);
	}

	private void initProgressBar() {
		mPageLoadingProgressBar = (ProgressBar) findViewById(R.id.progressBar1);
	}

	private void init() {
		

		// A new web view is created and added each time MSG_INIT_UI is handled.
		mWebView = new X5WebView(X5BrowserActivity.this);

		mViewParent.addView(mWebView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT));

		initProgressBar();
		
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView webView, String url) {
				Log.i("HKX", "shouldOverrideUrlLoading, url = " + url);
				// With a fixed title nothing changes. Otherwise a previously seen address restores
				// its stored title, and a stored empty title clears the text.
				if (!isChangelessTitle) {
					if (mTitleMap.containsKey(url)) {
						String title = mTitleMap.get(url);
						if (!TextUtils.isEmpty(title)) {
							mTitleTv.setText(title);
						} else {
							mTitleTv.setText("");
						}
					}
				}
				// The decision about loading the address is left to the default client behaviour.
				return super.shouldOverrideUrlLoading(webView, url);
			}

			@Override
			public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
				Log.e("should", "request.getUrl().toString() is " + request.getUrl().toString());
				return super.shouldInterceptRequest(view, request);
			}

			@Override
			public void onPageStarted(WebView webView, String url, Bitmap favicon) {
				super.onPageStarted(webView, url, favicon);
				// Records the page being shown for isOpenedHost; bridge calls read this value from
				// the bridge's calling thread.
				mPageUrl = url;
			}

			@Override
			public void onPageFinished(WebView webView, String url) {
				super.onPageFinished(webView, url);
				// Queues the next test page 5 seconds after each load; the handler ignores it
				// unless test pages are enabled.
				mTestHandler.sendEmptyMessageDelayed(MSG_OPEN_TEST_URL, 5000);
			}
		});

		mWebView.setWebChromeClient(new WebChromeClient() {

			@Override
			public void onReceivedTitle(WebView webView, String title) {
				TbsLog.d(TAG, "title: " + title);
				if (!isChangelessTitle) {
					// remember each page's title so it can be restored when navigating back to it
					if (!TextUtils.isEmpty(title)) {
						mTitleMap.put(webView.getUrl(), title);
					}
					// Only the shown text is cut to MAX_LENGTH; the full title is what goes into
					// mTitleMap.
					if (title != null && title.length() > MAX_LENGTH) {
						mTitleTv.setText(title.subSequence(0, MAX_LENGTH) + "...");
					} else {
						mTitleTv.setText(title);
					}
				}
			}

			@Override
			public void openFileChooser(ValueCallback<Uri> uploadFile,
					String acceptType, String capture) {
				Log.i("HKX", "openFileChooser----> acceptType = " + acceptType + ", capture = " + capture);
				// The callback is kept so onActivityResult can answer it after the chooser
				// returns.
				mUploadMessage = uploadFile;
				Intent i = new Intent(Intent.ACTION_GET_CONTENT);
				i.addCategory(Intent.CATEGORY_OPENABLE);
				String desc = "";
				// An accept type containing "image" limits the chooser to images. Anything else,
				// including an empty type, allows any file, with a different chooser title.
				if (!TextUtils.isEmpty(acceptType) && acceptType.contains("image")) {
					i.setType("image/*");
					desc = "\u9009\u62e9\u56fe\u7247";
				} else {
					i.setType("*/*");
					desc = "\u9009\u62e9\u6587\u4ef6";
				}
				// The result comes back to onActivityResult under FILECHOOSER_RESULTCODE.
				X5BrowserActivity.this.startActivityForResult(Intent.createChooser(i, desc), FILECHOOSER_RESULTCODE);
			}
			
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				mPageLoadingProgressBar.setProgress(newProgress);
				// The bar stays visible while progress is below 100 and is hidden when it reaches
				// 100.
				if (mPageLoadingProgressBar != null && newProgress != 100) {
					mPageLoadingProgressBar.setVisibility(View.VISIBLE);
				} else if(mPageLoadingProgressBar != null){
					mPageLoadingProgressBar.setVisibility(View.GONE);
				}
			}
		});

		// Page scripts reach JInterface as the global object jslistener.
		mWebView.addJavascriptInterface(new JInterface(), "jslistener");

		WebSettings webSetting = mWebView.getSettings();
		webSetting.setAllowFileAccess(true);
		webSetting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		// The zoom and overview flags come straight from the intent extras and default to false.
		if (this.isSupportZoom) {
			webSetting.setSupportZoom(true);
		} else {
			webSetting.setSupportZoom(false);
		}
		if (this.isBuiltInZoomControls) {
			webSetting.setBuiltInZoomControls(true);
		} else {
			webSetting.setBuiltInZoomControls(false);
		}
		if (this.isLoadWithOverviewMode) {
			webSetting.setLoadWithOverviewMode(true);
		} else {
			webSetting.setLoadWithOverviewMode(false);
		}
		webSetting.setUseWideViewPort(true);
		webSetting.setSupportMultipleWindows(false);

		webSetting.setAppCacheEnabled(true);
		webSetting.setDomStorageEnabled(true);
		webSetting.setJavaScriptEnabled(true);
		webSetting.setGeolocationEnabled(true);
		webSetting.setAppCacheMaxSize(Long.MAX_VALUE);
		// getDir with mode 0 makes private per-app folders for the cache, databases and
		// geolocation data.
		webSetting.setAppCachePath(this.getDir("appcache", 0).getPath());
		webSetting.setDatabasePath(this.getDir("databases", 0).getPath());
		webSetting.setGeolocationDatabasePath(this.getDir("geolocation", 0).getPath());
		webSetting.setPluginState(WebSettings.PluginState.ON_DEMAND);
		// Measures only the synchronous part of starting the load; network replies in
		// verifySession arrive later.
		long time = System.currentTimeMillis();
		// The session path loads the page asynchronously through startH5Page. The direct path
		// loads msUrl as given, without session parameters.
		if (isVerifySession) {
			verifySession();
		} else {
			mWebView.loadUrl(msUrl);
		}
		TbsLog.d("time-cost", "cost time: " + (System.currentTimeMillis() - time));
		// Creates the cookie sync manager and pushes current cookies to storage.
		CookieSyncManager.createInstance(this);
		CookieSyncManager.getInstance().sync();
	}

	private void initBtnListenser() {
		mTitleBar = (RelativeLayout) findViewById(R.id.title_bar);
		mBackButton = (ImageView) findViewById(R.id.iv_back);
		mTitleTv = (TextView) findViewById(R.id.tv_title);
		// The fixed title is set only when requested and not empty; otherwise the text is filled
		// from page titles.
		if (isChangelessTitle && !TextUtils.isEmpty(mTitleName)) {
			mTitleTv.setText(mTitleName);
		}
		
		if(isShowTitle){
			mTitleBar.setVisibility(View.VISIBLE);
		}else{
			mTitleBar.setVisibility(View.GONE);
		}
		// The title-bar back button closes the screen at once, unlike the hardware back key, which
		// first walks the web history.
		mBackButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	/**
	 * Chooses the session id for the page. With no network (type -1), startH5Page gets null and
	 * falls back to the stored id. With no stored id, a new one is fetched. Otherwise the stored
	 * id is checked on the server: result "000000" loads the page with it, another result fetches
	 * a new one, and a request failure still loads with the stored id.
	 */
	public void verifySession(){
		if (NetWorkUtil.networkType(this) != -1) {
			String usessionid = EyuPreference.I().getString("usessionid", "");
			if (!TextUtils.isEmpty(usessionid)) {
				FinalHttp http = new FinalHttp();
				String aamUrl = mJyUser.getAamifUrl();
				// The check address is the user's base address, then the action path, then the id
				// appended directly.
				String verifyUrl = aamUrl+HttpActions.VERIFY_SESSION+usessionid;
				http.get(verifyUrl, new AjaxCallBack<String>() {
					@Override
					public void onSuccess(String t) {
						super.onSuccess(t);
                        final boolean empty = TextUtils.isEmpty(t);
                        if (!empty) {
							try {
								JSONObject jsonObject = new JSONObject(t);
								String result= jsonObject.getString("result");
								if (!TextUtils.isEmpty(result) && result.equals("000000")) {
									startH5Page(usessionid);
								}else{
									getUserSession();
								}
							} catch (Exception e) {
							}
						}
					}
					
					@Override
					public void onFailure(Throwable t, int errorNo, String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						startH5Page(usessionid);
					}
				});
			} else {
				getUserSession();
			}
				
		} else {
			startH5Page(null);
		}
	}
	/**
	 * Requests a new session id and hands it to the page.
	 */
	private void rePostUserSession() {
		// Reads the user fresh from storage. If no user is stored, no request is sent.
		JyUser jyUser = (JyUser) EyuApplication.I.readObject("eyu.user");
		if (jyUser != null) {
			FinalHttp http = new FinalHttp();
			// The password goes in the form body, not in the address.
			AjaxParams params = new AjaxParams();
			params.put("loginPlatformCode", jyUser.getLoginPlatformCode());
			params.put("username", jyUser.getAccount());
			params.put("password", EyuPreference.I().getPwd());
			// On result "000000" the new id is saved and given to the page's own reflushusessionid
			// function instead of reloading the page; a failure does nothing more.
			http.post(HttpActions.GET_USESSIONID, params, new AjaxCallBack<String>() {
				@Override
				public void onSuccess(String t) {
					super.onSuccess(t);
					Log.d("T9", " rePostUserSession response received");
                    final boolean empty = TextUtils.isEmpty(t);
                    if (!empty) {
						try {
							JSONObject jsonObject = new JSONObject(t);
							String result = jsonObject.getString("result");
							if (!TextUtils.isEmpty(result) && result.equals("000000")) {
								String usessionid = jsonObject.getString("usessionid");
								Log.d("T9", "rePostUserSession = session id refreshed");
								EyuPreference.I().putString("usessionid", usessionid);

								// The id is placed inside single quotes in the script text passed
								// to loadUrl.
								mWebView.loadUrl("javascript:reflushusessionid ('" + usessionid + "')");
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
	
	/**
	 * Same login form as rePostUserSession, but the reply opens the page. A new id is saved and
	 * used. Any other result or a failure loads with null, which startH5Page replaces with the
	 * stored id.
	 */
	private void getUserSession() {
		JyUser jyUser = (JyUser)EyuApplication.I.readObject("eyu.user");
		if (jyUser!=null) {
			FinalHttp http = new FinalHttp();
			AjaxParams params = new AjaxParams();
			params.put("loginPlatformCode", jyUser.getLoginPlatformCode());
			params.put("username", jyUser.getAccount());
			params.put("password", EyuPreference.I().getPwd());
			Log.d("T9", " usessionid url = "+HttpActions.GET_USESSIONID);
			http.post(HttpActions.GET_USESSIONID, params,
					new AjaxCallBack<String>() {
				@Override
				public void onSuccess(String t) {
					super.onSuccess(t);
					Log.d("T9", " settings getUserSession response received");
                    final boolean empty = TextUtils.isEmpty(t);
                    if (!empty) {
						try {
							JSONObject jsonObject = new JSONObject(t);
							String result= jsonObject.getString("result");
							if (!TextUtils.isEmpty(result) && result.equals("000000")) {
								String usessionid = jsonObject.getString("usessionid");
								Log.d("T9", "get usessionid again");
								EyuPreference.I().putString("usessionid", usessionid);
								startH5Page(usessionid);
							} else {
								startH5Page(null);
							}
						} catch (Exception e) {
						}
					}
				}
				
				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					startH5Page(null);
				}
			});
		}
	}
	
	/**
	 * Adds the session id and user id to msUrl and loads it. An empty msUrl loads nothing.
	 */
	private void startH5Page(String id) {
		String usessionid = id;
		String url = msUrl;
		if (!TextUtils.isEmpty(url)) {
			// A null or empty id falls back to the stored "usessionid" value, which may itself be
			// empty.
			if (TextUtils.isEmpty(usessionid)) {
				usessionid = EyuPreference.I().getString("usessionid", "");
			}
			// Picks the separator. "p" becomes "p?u=abc&userId=7", while "p?a=1" becomes
			// "p?a=1&u=abc&userId=7".
			if (url.contains("?")) {
				url = url + "&u=" + usessionid + "&userId="+mJyUser.getPersonid();
			}else {
				url = url + "?u=" + usessionid + "&userId="+mJyUser.getPersonid();
			}
			Log.d("T9", " open url = " + msUrl);
			
			// The web view is made visible before the load with no extra headers.
			mWebView.setVisibility(View.VISIBLE);
			mWebView.loadUrl(url, null);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}
	
	public List<String> getImagelist() {
		return imagelist;
	}

	public void setImagelist(List<String> imagelist) {
		this.imagelist = imagelist;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key first goes back in web history. On API 16 and above the key is consumed
		// there; on older levels, or when there is no history, it reaches super.onKeyDown.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (mWebView != null && mWebView.canGoBack()) {
				mWebView.goBack();
				if (Integer.parseInt(android.os.Build.VERSION.SDK) >= 16)
					return true;
			}
		}
		return super.onKeyDown(keyCode, event);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		TbsLog.d(TAG, "onActivityResult, requestCode:" + requestCode + ",resultCode:" + resultCode);
		// File chooser result. Without a pending callback there is nothing to answer.
		if (requestCode == FILECHOOSER_RESULTCODE) {
			if (null == mUploadMessage)
				return;
			// A cancelled chooser or missing intent gives null, and null is still delivered so the
			// page's pending request ends.
			Uri result = intent == null || resultCode != X5BrowserActivity.RESULT_OK ? null : intent.getData();
			if (result != null) {
				// A content address is replaced by the file path GatewayFileUtil finds for it. If
				// no path is found, the original address is kept.
				String pathFromUri = GatewayFileUtil.getPath(this, result);
				if (!TextUtils.isEmpty(pathFromUri)) {
					result = Uri.parse(pathFromUri);
				}
			}
			try {
				mUploadMessage.onReceiveValue(result);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Cleared so a later chooser result cannot reach an old callback.
			mUploadMessage = null;
		}else if(resultCode == X5BrowserActivity.RESULT_OK){
			switch (requestCode) {
			case SEND_RANGE_TEACHER:
				mDisplayList = (ArrayList<ContactSelectedBean>) intent.getSerializableExtra("displayList");
				organizes = (ArrayList<Organize>)intent.getSerializableExtra("organizes");
				chooseRangeFinish("");
				break;
			case SEND_RANGE_MANAGER:
				mAllGradeList = (ArrayList<Grade>)intent.getSerializableExtra("grades");
				mDisplayList = (ArrayList<ContactSelectedBean>)intent.getSerializableExtra("displayList");
				mSelectGradeList = (ArrayList<GradeInfo>)intent.getSerializableExtra("mSelectedGrade");
				chooseRangeFinish("");
				break;
			case SEND_RANGE_CITY_MANAGER:
				mDisplayList = (ArrayList<ContactSelectedBean>) intent.getSerializableExtra("displayList");
				chooseItemBeanList = (ArrayList<ChooseItemBean>)intent.getSerializableExtra("chooseItemBeanList");
				chooseRangeFinish("");
				break;
			case WORK_LIST_REFRESH:
				boolean onSuccess = intent.getBooleanExtra("onSuccess", false);
				if (onSuccess) {
					// A successful upload asks the page to run its Refresh function.
					mWebView.loadUrl("javascript:Refresh()");
				}
				break;
			default:
				break;
			}
		}

	}

	@Override
	protected void onNewIntent(Intent intent) {
		// A new intent with data loads that address in the existing web view. isOpenedHost still
		// compares hosts against msUrl.
		if (intent != null && mWebView != null && intent.getData() != null) {
			mWebView.loadUrl(intent.getData().toString());
		}
	}

	@Override
	protected void onDestroy() {
		// The web view is destroyed only if init has created it.
		if (mWebView != null) {
			mWebView.destroy();
		}
		super.onDestroy();
	}

	/**
	 * The bridge serves only pages on the host of the address that this screen was opened with,
	 * not pages that a link or a new intent leads to elsewhere.
	 */
	private boolean isOpenedHost() {
		// Until any page has started, mPageUrl is null and calls are allowed. Otherwise the hosts
		// of msUrl and the current page must be equal; for example, a page moved from host A to
		// host B gets false.
		return mPageUrl == null || TextUtils.equals(Uri.parse(msUrl).getHost(), Uri.parse(mPageUrl).getHost());
	}

	/**
	 * Methods run when page scripts call jslistener. Those that check isOpenedHost do nothing for
	 * pages on another host; returnapp and reloadapp close the screen for any page.
	 */
	private class JInterface {

		@JavascriptInterface
		public void returnapp() {
			// finish touches views, so it is moved to the UI thread.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					finish();
				}
			});
		}
		
		/**
		 * Returns the current user as JSON, or null to a page on another host.
		 */
		@JavascriptInterface
		public String getUserInfo(){
			// A page on another host gets null instead of user data.
			if (!isOpenedHost()) return null;
			if(mJyUser == null){
				// If the cached user is null, it is read again from storage before being
				// serialized with Gson.
				mJyUser = (JyUser) EyuApplication.I.readObject("eyu.user");
			}
			Gson gson = new Gson();
			return gson.toJson(mJyUser, JyUser.class);
		}

		@JavascriptInterface
		public void reloadapp() {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					finish();
				}
			});
			// The event is posted at once from the bridge call, while finish is only queued on the
			// UI thread.
			sendFlashPageMsg();
		}

		@JavascriptInterface
		public void openAudio(String filePath) {
			if (!isOpenedHost()) return;
			WorkExtraUtil.openAudio(X5BrowserActivity.this, filePath);
		}

		@JavascriptInterface
		public void preImage(String filePath) {
			if (!isOpenedHost()) return;
			ImagePackage imagePackage = new ImagePackage();
			List<String> urls = new ArrayList<String>();
			// A single image is wrapped as a one-item list and opened at position 0.
			urls.add(filePath);
			imagePackage.setUrls(urls);
			WorkExtraUtil.openPic(X5BrowserActivity.this, imagePackage, 0);
		}
		
		@JavascriptInterface
		public void preImageList(String imagePathlist, int index) {
			if (!isOpenedHost()) return;
			ImagePackage imagePackage = new ImagePackage();
			List<String> urls = new ArrayList<String>();
			try {
				// Expects an object whose "imagelist" array holds the image addresses; index is
				// the start position in that list.
				JSONObject jsonObject = new JSONObject(imagePathlist);
				JSONArray array = jsonObject.optJSONArray("imagelist");
				for (int i = 0; i < array.length(); i++) {
					urls.add(array.getString(i));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Malformed JSON leaves the list empty, and then no viewer opens.
			if(urls.size() > 0){
				imagePackage.setUrls(urls);
				WorkExtraUtil.openPic(X5BrowserActivity.this, imagePackage, index);
			}
		}
		
		@JavascriptInterface
		public void playVideo(String filePath) {
			if (!isOpenedHost()) return;
			WorkExtraUtil.openVideo(X5BrowserActivity.this, filePath);
		}
		
		@JavascriptInterface
		public void loadRangeChoose(final String mesageCode,final String json){
			if (!isOpenedHost()) return;
			// The level is saved before the UI work because chooseRangeFinish reads rangelevel
			// later, when the chooser returns.
			rangelevel = mesageCode;
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Dialogs and activity starts need the UI thread.
					getRangeJsonString(mesageCode,json);
				}
			});
		}
		
		@JavascriptInterface
		public void updateusessionid(){
			if (!isOpenedHost()) return;
			// The new id goes back to the page through reflushusessionid, not through a reload.
			rePostUserSession();
		}
		
		@JavascriptInterface
		public void uploadwork(String workid,String tips,String extTypes){
			if (!isOpenedHost()) return;
			Intent intent = new Intent(X5BrowserActivity.this, WorksUploadCreateActivity.class);
			intent.putExtra("workid", workid);
			intent.putExtra("tips", tips);
			intent.putExtra("extTypes", extTypes);
			// WorksUploadCreateActivity returns under WORK_LIST_REFRESH, and a successful result
			// makes the page refresh.
			startActivityForResult(intent, WORK_LIST_REFRESH);
		}
		
		/**
		 * One-argument form, so a page can call uploadwork with only a work id; no tips or type
		 * extras are sent.
		 */
		@JavascriptInterface
		public void uploadwork(String workid){
			if (!isOpenedHost()) return;
			Intent intent = new Intent(X5BrowserActivity.this, WorksUploadCreateActivity.class);
			intent.putExtra("workid", workid);
			startActivityForResult(intent, WORK_LIST_REFRESH);
		}
	}
	
	/**
	 * Builds a rangeBean and a display text from the chooser results for rangelevel, then passes
	 * both to the page's chooseRangeFinish function. Level "3" or "4" uses chooseItemBeanList, "5"
	 * uses mAllGradeList and mDisplayList, and "8" uses mDisplayList. When every top-level item is
	 * chosen, the result is replaced by the user's whole area or school.
	 */
	private void chooseRangeFinish(String jsonString){
		rangeBean rb = new rangeBean();
		rb.setLevel(rangelevel);
		StringBuilder rangestr = new StringBuilder();
		// rangelevel must have been set by loadRangeChoose; equals is called on it directly.
		if (rangelevel.equals("3")||rangelevel.equals("4")) {
			if (chooseItemBeanList!=null && chooseItemBeanList.size()>0) {
				ArrayList<rangeBean.AreasBean> arbcList = new ArrayList<rangeBean.AreasBean>();
				rangeBean.AreasBean rbcb ;
				ArrayList<rangeBean.SchoolsBean> srbcList = new ArrayList<rangeBean.SchoolsBean>();
				rangeBean.SchoolsBean srbcb ;
				for (int i = 0; i < chooseItemBeanList.size(); i++) {
					// An area item is handled in one of three ways. A chosen area whose name
					// contains the fixed marker text adds each of its child schools and its own
					// organame to the text. Any other chosen area adds itself as an area. An
					// unchosen area with children adds only its chosen children as schools.
					if (chooseItemBeanList.get(i).getType().equals("area")) {
						if (chooseItemBeanList.get(i).isChoose()) {
							if (chooseItemBeanList.get(i).getName().contains("\u5e02\u76f4\u5c5e")) {
								for (int j = 0; j < chooseItemBeanList.get(i).getList().size(); j++) {
									srbcb = new rangeBean.SchoolsBean();
									srbcb.setId(chooseItemBeanList.get(i).getList().get(j).getOrgaid());
									srbcb.setName(chooseItemBeanList.get(i).getList().get(j).getOrganame());
									srbcb.setAreaCode(chooseItemBeanList.get(i).getAreacode());
									srbcb.setAreaName(chooseItemBeanList.get(i).getName());
									srbcList.add(srbcb);
								}
								rangestr.append(chooseItemBeanList.get(i).getOrganame());
								rangestr.append("\u3001");
							}else{
							rbcb = new rangeBean.AreasBean();
							rbcb.setId(chooseItemBeanList.get(i).getOrgaid());
							rbcb.setName(chooseItemBeanList.get(i).getOrganame());
							rbcb.setAreacode(chooseItemBeanList.get(i).getAreacode());
							arbcList.add(rbcb);
							rangestr.append(rbcb.getName());
							rangestr.append("\u3001");
							}
						}else if (chooseItemBeanList.get(i).getList().size()>0) {
							for (int j = 0; j < chooseItemBeanList.get(i).getList().size(); j++) {
								if (chooseItemBeanList.get(i).getList().get(j).isChoose()) {
									srbcb = new rangeBean.SchoolsBean();
									srbcb.setId(chooseItemBeanList.get(i).getList().get(j).getOrgaid());
									srbcb.setName(chooseItemBeanList.get(i).getList().get(j).getOrganame());
									srbcb.setAreaCode(chooseItemBeanList.get(i).getAreacode());
									srbcb.setAreaName(chooseItemBeanList.get(i).getName());
									srbcList.add(srbcb);
									rangestr.append(srbcb.getName());
									rangestr.append("\u3001");
								}
							}
						}
					}else if(chooseItemBeanList.get(i).getType().equals("school") ){
						if (chooseItemBeanList.get(i).isChoose()) {
							srbcb = new rangeBean.SchoolsBean();
							srbcb.setId(chooseItemBeanList.get(i).getOrgaid());
							srbcb.setName(chooseItemBeanList.get(i).getOrganame());
							srbcb.setAreaCode(mJyUser.getAreaCode());
							srbcb.setAreaName(mJyUser.getAreaName());
							srbcList.add(srbcb);
							rangestr.append(srbcb.getName());
							rangestr.append("\u3001");
						}
					}
					
				}
			// Empty lists are not set on rb.
			if (arbcList.size() > 0) rb.setAreas(arbcList);
			if (srbcList.size()>0) rb.setSchools(srbcList);
			}
		}else if (rangelevel.equals("5")) {
			if (mAllGradeList !=null && mAllGradeList.size()>0) {
				ArrayList<rangeBean.ClassesBean> rbcList = new ArrayList<rangeBean.ClassesBean>();
				rangeBean.ClassesBean rbcb ;
				for (int i = 0; i < mAllGradeList.size(); i++) {
					// Only chosen classes inside each grade become class entries. The text comes
					// from the names in mDisplayList, not from the classes.
					if (mAllGradeList.get(i).getList()!=null && mAllGradeList.get(i).getList().size()>0){
						for (int j = 0; j < mAllGradeList.get(i).getList().size(); j++) {
							if (mAllGradeList.get(i).getList().get(j).isChoose()) {
								rbcb = new rangeBean.ClassesBean() ;
								rbcb.setId(mAllGradeList.get(i).getList().get(j).getClassId());
								rbcb.setName(mAllGradeList.get(i).getList().get(j).getClassName());
								rbcList.add(rbcb);
							}
						}
					}
				}
				if (mDisplayList!=null && mDisplayList.size()>0) {
					for (int i = 0; i < mDisplayList.size(); i++) {
						rangestr.append(mDisplayList.get(i).getName());
						rangestr.append("\u3001");
					}
				}
				rb.setClasses(rbcList);
			}
		}else if (rangelevel.equals("8")) {
			if (mDisplayList!=null && mDisplayList.size() > 0) 
			{
				ArrayList<rangeBean.ClassesBean> rbcList = new ArrayList<rangeBean.ClassesBean>();
				rangeBean.ClassesBean rbcb ;
				ArrayList<rangeBean.PeoplesBean> peorbcList = new ArrayList<rangeBean.PeoplesBean>();
				rangeBean.PeoplesBean rbc ;
				for (int i = 0; i < mDisplayList.size(); i++) {
					// Entries marked as organizations become class entries, and the rest become
					// people entries. Each name is added to the text.
					if (mDisplayList.get(i).isOrganize()) {
						rbcb = new rangeBean.ClassesBean() ;
						rbcb.setId(mDisplayList.get(i).getId());
						rbcb.setName(mDisplayList.get(i).getName());
						rbcList.add(rbcb);
						rangestr.append(rbcb.getName());
						rangestr.append("\u3001");
					}else{
						rbc = new rangeBean.PeoplesBean() ;
						rbc.setId(mDisplayList.get(i).getId());
						rbc.setName(mDisplayList.get(i).getName());
						peorbcList.add(rbc);
						rangestr.append(rbc.getName());
						rangestr.append("\u3001");
					}
				}
				if (rbcList.size() > 0) {
					rb.setClasses(rbcList);
				}
				if (peorbcList.size() > 0) {
					rb.setPeoples(peorbcList);
				}
			}
		}
		
		// when everything is chosen, report the user's whole area or school instead
		String sRange = rangestr.toString();
		// The "all chosen" test looks only at each top-level item's own flag; children are not
		// checked.
		if (rangelevel.equals("3")) {
			boolean isAll = true;
			for (int i = 0; i < chooseItemBeanList.size(); i++) {
				if (!chooseItemBeanList.get(i).isChoose()) {
					isAll = false;
					break;
				}
			}
			
			if (isAll) {
				rb.setAllText("\u5168\u5e02");
				ArrayList<rangeBean.AreasBean> arbcList = new ArrayList<rangeBean.AreasBean>();
				rangeBean.AreasBean rbcb = new rangeBean.AreasBean();
				rbcb.setId(mJyUser.getOrgid());
				rbcb.setName(mJyUser.getAreaName());
				rbcb.setAreacode(mJyUser.getAreaCode());
				arbcList.add(rbcb);
				rb.setAreas(arbcList);
				// Level "3" clears schools with null, while level "4" below sets an empty list.
				rb.setSchools(null);
				// The text is the user's area name, or a fixed label when that name is null or
				// empty.
				if (mJyUser.getAreaName() == null || mJyUser.getAreaName().equals("")) {
					sRange = "\u5168\u5e02";
				}else{
					sRange = mJyUser.getAreaName();
				}
			} 
		} else if(rangelevel.equals("4")) {
			boolean isAll = true;
			for (int i = 0; i < chooseItemBeanList.size(); i++) {
				if (!chooseItemBeanList.get(i).isChoose()) {
					isAll = false;
					break;
				}
			}
			if (isAll) {
				rb.setAllText("\u5168\u533a");
				ArrayList<rangeBean.AreasBean> arbcList = new ArrayList<rangeBean.AreasBean>();
				rangeBean.AreasBean rbcb = new rangeBean.AreasBean();
				ArrayList<rangeBean.SchoolsBean> srbcList = new ArrayList<rangeBean.SchoolsBean>();
				srbcList.clear();
				rbcb.setId(mJyUser.getOrgid());
				rbcb.setName(mJyUser.getAreaName());
				rbcb.setAreacode(mJyUser.getAreaCode());
				arbcList.add(rbcb);
				rb.setAreas(arbcList);
				rb.setSchools(srbcList);
				if (mJyUser.getAreaName() == null || mJyUser.getAreaName().equals("")) {
					sRange = "\u5168\u533a";
				}else{
					sRange = mJyUser.getAreaName();
				}
			}
		} else if(rangelevel.equals("5")) {
			boolean isAllSchool = true;
			// Every grade must be flagged chosen; the result is then the user's own school, and
			// classes are cleared.
			for(int i = 0; i < mAllGradeList.size(); i++){
				if(!mAllGradeList.get(i).isChoose()){
					isAllSchool = false;
					break;
				}
			}
			if(isAllSchool){
				rb.setAllText("\u5168\u6821");
				ArrayList<rangeBean.SchoolsBean> srbcList = new ArrayList<rangeBean.SchoolsBean>();
				rangeBean.SchoolsBean srbcb = new rangeBean.SchoolsBean();
				srbcb.setId(mJyUser.getOrgid());
				srbcb.setName(mJyUser.getOrganame());
				srbcb.setAreaCode(mJyUser.getAreaCode());
				srbcb.setAreaName(mJyUser.getAreaName());
				srbcList.add(srbcb);
				rb.setSchools(srbcList);
				rb.setClasses(null);
				sRange = mJyUser.getOrganame();
			}
		}
		
		// Each name was followed by a separator, so only the final one is removed; "A,B," becomes
		// "A,B".
		if(sRange.endsWith("\u3001")){
			sRange = sRange.substring(0, sRange.length() - 1);
		}
		
		String s = toJson(rb);
		Log.d("HKX", "javascript:chooseRangeFinish ('" + s + "','" + sRange + "')");
		// Both values are placed inside single quotes in the script call.
		mWebView.loadUrl("javascript:chooseRangeFinish ('" + s + "','" + sRange + "')");
	}
	
	/**
	 * Serializes with default Gson settings.
	 */
	public static String toJson(Object obj) {  
        Gson gson = new Gson();   
        return gson.toJson(obj);  
    }
	
	/**
	 * Opens the range chooser matching the given level.
	 * @param message
	 */
	private void getRangeJsonString(String message,String json){
		// The dialog is closed by the loader that runs next, or in the catch below when posting
		// fails.
		showDialog("\u8bf7\u7a0d\u5019...");
		
		try {
			// Calls the page's ischooseRange function on the web view's thread before the loader
			// starts.
			mWebView.post(new Runnable(){
				@Override
				public void run() {
					mWebView.loadUrl("javascript:ischooseRange()");
				}
			});
		} catch (Exception e) {
			dismissdialog();
			ToastUtil.showToast(this, "\u83b7\u53d6\u8303\u56f4\u5931\u8d25\uff0c\u8bf7\u7a0d\u540e\u91cd\u8bd5");
			e.printStackTrace();
			return;
		}
		// Levels "3" and "4" share the city-manager loader. "5" uses grades, and "8" uses teacher
		// organizations. Any other level starts no loader.
		if (message.equals("3") || message.equals("4")){
			getDefSendCityManagerRangeData(json);
		}else if (message.equals("5")){
			getDefSendManagerRangeData(json);
		}else if (message.equals("8")){
			getDefSendTeacherRangeData(json);
		}
	}
	
	private void getDefSendCityManagerRangeData(final String json) {
				// reuse the cached list when there is one, otherwise load it over http
				if (!json.equals("") && (chooseItemBeanList != null && chooseItemBeanList.size() > 0)) {
					// A non-empty json argument with a cached list reopens the chooser with the
					// earlier items and selection; otherwise the list is fetched with a 60-second
					// timeout.
					dismissdialog();
					Intent intent = new Intent(X5BrowserActivity.this,ChooseRangeForCityManagerActivity.class);
					intent.putExtra("displayList", mDisplayList);
					intent.putExtra("chooseItemBeanList",chooseItemBeanList);
					startActivityForResult(intent, SEND_RANGE_CITY_MANAGER);
				}else{
					FinalHttp http = new FinalHttp();
					http.configTimeout(60000);
					final AjaxParams params = new AjaxParams();
					params.put("orgaid", mJyUser.getOrgid());
					params.put("loginPlatformCode", mJyUser.getLoginPlatformCode());
					http.get(HttpActions.GETAAMAREASORSCHOOLS, params, new AjaxCallBack<String>() {
						@Override
						public void onStart() {
						}

						@Override
						public void onSuccess(String t) {
							Log.d("T9", " Tearcher onSuccess +  " + t);
							dismissdialog();
                            final boolean empty = TextUtils.isEmpty(t);
                            try {
								// Only result "000000" rebuilds the lists. The two lists are
								// cleared before parsing, so a reply with an empty list leaves
								// them empty and shows the toast.
								if (!empty && new JSONObject(t).get("result").equals("000000")) {
								    mDisplayList.clear();
									chooseItemBeanList.clear();
									Gson gsonsax = new GsonBuilder().serializeNulls().create();
									ChooseAreaBean chooseAreaBean = gsonsax.fromJson(t,ChooseAreaBean.class);
									// For "areaAdmin" a synthetic area for the user's own
									// organization is put at index 0 before the area items are
									// built; "cityAdmin" builds school items. Any other type
									// leaves the list empty.
									if (chooseAreaBean.getAdminType().equals("areaAdmin")) {// areaAdmin lists areas, cityAdmin lists schools
										ChooseAreaBean.AreaListBean areaBean = new ChooseAreaBean.AreaListBean();
										areaBean.setAreaName("\u5e02\u76f4\u5c5e");
										areaBean.setOrgaid(mJyUser.getOrgid());
										areaBean.setAreaCode(mJyUser.getAreaCode());
										chooseAreaBean.getAreaList().add(0,areaBean);
										buildAreaName(chooseAreaBean);
									}else if (chooseAreaBean.getAdminType().equals("cityAdmin")) {
										buildSchoolName(chooseAreaBean);
									}
									if (chooseItemBeanList!=null && chooseItemBeanList.size()>0) {
										Intent intent = new Intent(X5BrowserActivity.this,ChooseRangeForCityManagerActivity.class);
										intent.putExtra("displayList", mDisplayList);
										intent.putExtra("chooseItemBeanList",chooseItemBeanList );
										startActivityForResult(intent, SEND_RANGE_CITY_MANAGER);
									}else{
										ToastUtil.showLongToast(X5BrowserActivity.this, "\u672a\u83b7\u53d6\u5230\u4e0b\u7ea7\u673a\u6784\u5217\u8868\uff0c\u8bf7\u7a0d\u5019\u91cd\u8bd5\uff01");
									}
									// The page is told the choice has started after a successful
									// reply; a failure below sends the same call.
									mWebView.loadUrl("javascript:ischooseRange()");
								} 
							} catch (final Exception e) {
							}
						}

						@Override
						public void onFailure(Throwable t, int errorNo, String strMsg) {
							Log.d("T9", " onFailure ");
							dismissdialog();
							mWebView.loadUrl("javascript:ischooseRange()");
						}
					});
				}
	}
	
	/**
	 * Turns each area into an unchosen "area" item whose id is its orgaid. An empty or null area
	 * list returns before clearing.
	 */
	private void buildAreaName(ChooseAreaBean mCacheList) {
		if (mCacheList.getAreaList() == null || mCacheList.getAreaList().size()==0) {
			return;
		}
		ChooseItemBean bean;
		chooseItemBeanList.clear();
		for (int i = 0; i < mCacheList.getAreaList().size(); i++) {
			bean = new ChooseItemBean();
			bean.setOrgaid(mCacheList.getAreaList().get(i).getOrgaid());
			bean.setOrganame(mCacheList.getAreaList().get(i).getAreaName());
			bean.setAreacode(mCacheList.getAreaList().get(i).getAreaCode());
			bean.setId(mCacheList.getAreaList().get(i).getOrgaid());
			bean.setName(mCacheList.getAreaList().get(i).getAreaName());
			bean.setChoose(false);
			bean.setType("area");
			chooseItemBeanList.add(bean);
		}
	}
	
	/**
	 * Copies an item into the display list, marking it as an organization exactly when the item is
	 * chosen.
	 */
	private void addSelectedBean(ChooseItemBean Sbean) {
		ContactSelectedBean bean = new ContactSelectedBean();
		bean.setId(Sbean.getId());
		bean.setName(Sbean.getName());
		bean.setOrganizeId(Sbean.getOrgaid());
		bean.setOrganize(Sbean.isChoose());
		bean.setType(Sbean.getType());
		mDisplayList.add(bean);
	}
	
	/**
	 * Same as buildAreaName for schools. The item's area code comes from the school's citycode,
	 * and its type is "school".
	 */
	private void buildSchoolName(ChooseAreaBean mCacheList){
		if (mCacheList.getSchoolList() == null || mCacheList.getSchoolList().size()==0) {
			return;
		}
		ChooseItemBean bean;
		chooseItemBeanList.clear();
		for (int i = 0; i < mCacheList.getSchoolList().size(); i++) {
			bean = new ChooseItemBean();
			bean.setOrgaid(mCacheList.getSchoolList().get(i).getOrgaid());
			bean.setOrganame(mCacheList.getSchoolList().get(i).getOrganame());
			bean.setAreacode(mCacheList.getSchoolList().get(i).getCitycode());
			bean.setId(mCacheList.getSchoolList().get(i).getOrgaid());
			bean.setName(mCacheList.getSchoolList().get(i).getOrganame());
			bean.setChoose(false);
			bean.setType("school");
			chooseItemBeanList.add(bean);
		}
	}
	
	/**
	 * Request codes for the chooser and upload screens; onActivityResult switches on them.
	 */
	private static final int SEND_RANGE_TEACHER = 4;
	private static final int SEND_RANGE_MANAGER = 5;
	private static final int SEND_RANGE_CITY_MANAGER = 6;
	private static final int WORK_LIST_REFRESH = 7;
	/**
	 * Grades, each holding its sorted class list, passed to the manager chooser and read by
	 * chooseRangeFinish for level "5".
	 */
	private ArrayList<Grade> mAllGradeList = new ArrayList<Grade>();
	/**
	 * One representative Grade per distinct grade code, sorted. It is replaced, not cleared, by
	 * filterGradeData.
	 */
	private ArrayList<Grade> mGradeList = new ArrayList<Grade>();
	/**
	 * Class lists matched by index with mGradeList; they must be cleared before filterGradeData so
	 * the indexes line up.
	 */
	private ArrayList<ArrayList<GradeInfo>> mGradeInfoList = new ArrayList<ArrayList<GradeInfo>>();
	/**
	 * All classes flattened across grades by buildSendClassData.
	 */
	private ArrayList<GradeInfo> mSelectGradeList = new ArrayList<GradeInfo>();
	private ArrayList<ChooseItemBean> chooseItemBeanList =new ArrayList<ChooseItemBean>();
	/**
	 * Names shown as the current selection. All three chooser kinds share it, and a loader clears
	 * it before filling it from fresh data.
	 */
	private ArrayList<ContactSelectedBean> mDisplayList = new ArrayList<ContactSelectedBean>();
	private ArrayList<Organize> organizes = new ArrayList<Organize>();
	private void getDefSendManagerRangeData(final String json) {
					// A non-empty json argument with cached grades reopens the chooser; otherwise
					// the grade list is requested through MessageBoxManager.
					if(!json.equals("") && mAllGradeList != null && mAllGradeList.size() > 0){// reuse the cached list when there is one, otherwise load it
						dismissdialog();
						Intent intent = new Intent(X5BrowserActivity.this,ChooseRangeForManagerActivity.class);
						intent.putExtra("grades", mAllGradeList);
						intent.putExtra("displayList", mDisplayList);
						startActivityForResult(intent, SEND_RANGE_MANAGER);
					}else{
						MessageBoxManager messageBox = new MessageBoxManager();
						messageBox.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<String>() {
							
							@Override
							public void OnStart() {
							}
							
							@Override
							public void OnError(String error) {
								dismissdialog();
								mWebView.loadUrl("javascript:ischooseRange()");
							}
							
							@Override
							public void OnEnd(String result) {
								dismissdialog();
                                if (!TextUtils.isEmpty(result)) {
									try {
										JSONObject mJSJsonObject = new JSONObject(result);
										// On "000000" the four grade lists are cleared before
										// filterGradeData appends to them. The display list stays
										// empty here, so the chooser starts with no names.
										if(mJSJsonObject.get("result").equals("000000")){
											mAllGradeList.clear();
											mDisplayList.clear();
											mGradeInfoList.clear();
											mSelectGradeList.clear();
											ArrayList<Grade> list = Grade.parseJSON(mJSJsonObject.getString("list"));
											filterGradeData(list);
											if(mAllGradeList != null && mAllGradeList.size() > 0){
												Intent intent = new Intent(X5BrowserActivity.this,ChooseRangeForManagerActivity.class);
												intent.putExtra("grades", mAllGradeList);
												intent.putExtra("displayList", mDisplayList);
												startActivityForResult(intent, SEND_RANGE_MANAGER);
											}else{
												ToastUtil.showLongToast(X5BrowserActivity.this, "\u672a\u83b7\u53d6\u5230\u4e0b\u7ea7\u673a\u6784\u5217\u8868\uff0c\u8bf7\u7a0d\u5019\u91cd\u8bd5\uff01");
												mWebView.loadUrl("javascript:ischooseRange()");
											}
										}
									}catch(Exception e){
										mWebView.loadUrl("javascript:ischooseRange()");
									}
								}
							}
						});
						messageBox.getGradeList();
					}
	}
	
	/**
	 * Groups the classes by grade, both sorted.
	 */
	private void filterGradeData(ArrayList<Grade> list) {
		// A null or empty list changes nothing.
		if(list != null && list.size() > 0){
			ArrayList<Grade> tempGrade = new ArrayList<Grade>();
			for (int i = 0; i < list.size(); i++) {
				Grade grade = list.get(i);
				// Keeps the first Grade seen for each grade code; for codes "2","1","2" it keeps
				// the first "2" and the "1", and sorting gives 1, 2.
				if(tempGrade.size() != 0){
					boolean isExteGrade = false;
					for(int j = 0;j < tempGrade.size();j++){
						if(tempGrade.get(j).getGrade().equals(grade.getGrade())){
							isExteGrade = true;
							break;
						}
					}
					if(!isExteGrade){
						tempGrade.add(grade);
					}
				}else{
					tempGrade.add(grade);
				}
			}
			Collections.sort(tempGrade, comparator);
			mGradeList = tempGrade;
			for (int i = 0; i < mGradeList.size(); i++) {
				ArrayList<GradeInfo> classgrade = new ArrayList<GradeInfo>();
				String grade_id = mGradeList.get(i).getGrade();
				// Collects every entry with the current grade code as a GradeInfo, then sorts them
				// by class.
				for(int j = 0;j < list.size();j++){
					Grade grade = list.get(j);
					if(grade.getGrade().equals(grade_id)){
						classgrade.add(ConverTOGradeInfo(grade));
					}
				}
				Collections.sort(classgrade, comparatorClass);
				mGradeInfoList.add(classgrade);
			}
			if(mGradeList != null && mGradeList.size() > 0){
				for (int i = 0; i < mGradeList.size(); i++) {
					Grade grade = new Grade();
					grade.setGrade(mGradeList.get(i).getGrade());
					grade.setGradeName(mGradeList.get(i).getGradeName());
					grade.setClassId(mGradeList.get(i).getClassId());
					grade.setClassName(mGradeList.get(i).getClassName());
					// Index i here relies on mGradeInfoList having been cleared before this call,
					// so it lines up with mGradeList.
					grade.setList(mGradeInfoList.get(i));
					mAllGradeList.add(grade);
				}
			}
			// Runs last so the flat list has the final grouped classes.
			buildSendClassData();
		}
	}
	
	/**
	 * Appends without clearing, so the caller must clear mSelectGradeList first.
	 */
	private void buildSendClassData() {
		for(int i = 0;i < mAllGradeList.size();i++){
			Grade grade = mAllGradeList.get(i);
			mSelectGradeList.addAll(grade.getList());
		}
	}
	
	private GradeInfo ConverTOGradeInfo(Grade grade) {
		GradeInfo gradeInfo = new GradeInfo();
		gradeInfo.setGrade(grade.getGrade());
		gradeInfo.setGradeName(grade.getGradeName());
		gradeInfo.setClassName(grade.getClassName());
		gradeInfo.setClassId(grade.getClassId());
		gradeInfo.setOrgaId(grade.getOrgaId());
		return gradeInfo;
	}
	/**
	 * Orders grades numerically.
	 */
	public Comparator<Grade> comparator = new Comparator<Grade>() {
		// Compares grade codes as integers, so "9" comes before "10". A code that is not a number
		// makes parseInt throw.
		@Override
		public int compare(Grade lhs, Grade rhs) {
			int ret = 0;
			int lhs_zindex = Integer.parseInt(lhs.getGrade());
			int rhs_zindex = Integer.parseInt(rhs.getGrade());
			if (lhs_zindex > rhs_zindex) {
				ret = 1;
			} else if (lhs_zindex == rhs_zindex) {
				ret = 0;
			} else {
				ret = -1;
			}
			return ret;
		}
	};
	/**
	 * Orders classes by their grade class.
	 */
	public Comparator<GradeInfo> comparatorClass = new Comparator<GradeInfo>() {
		// Compares as strings, so "10" sorts before "9". If either value is null the two count as
		// equal.
		@Override
		public int compare(GradeInfo lhs, GradeInfo rhs) {
			int ret = 0;
			String lhs_zindex = lhs.getGradeClass();
			String rhs_zindex = rhs.getGradeClass();
			if (lhs_zindex != null && rhs_zindex != null) {
				ret = lhs_zindex.compareTo(rhs_zindex);
			}
			return ret;
		}
	};
	
	private void getDefSendTeacherRangeData(final String json) {
					// A non-empty json argument with cached organizations reopens the chooser;
					// otherwise they are fetched with a 60-second timeout.
					if (!json.equals("") && organizes != null && organizes.size() > 0) {// reuse the cached list when there is one, otherwise load it over http
						dismissdialog();
						Intent intent = new Intent(X5BrowserActivity.this,ChooseRangeForTearcherActivity.class);
						intent.putExtra("displayList", mDisplayList);
						intent.putExtra("organizes",organizes);
						intent.putExtra("isAms", true);
						startActivityForResult(intent, SEND_RANGE_TEACHER);
					}else {
						FinalHttp http = new FinalHttp();
						http.configTimeout(60000);
						final AjaxParams params = new AjaxParams();
						String pwd = EyuPreference.I().getPwd();
						// A stored password sends the account and password. Without one, the
						// stored third-party login type and id are sent instead.
						if (!TextUtils.isEmpty(pwd)) {
							params.put("username", EyuPreference.I().getAccount());
							params.put("password", EyuPreference.I().getPwd());
						}else {
							String opertype = EyuPreference.I().getString("third_login_type", "");
							String thirdaccount = EyuPreference.I().getString("third_login_uid", "");
							params.put("opertype", opertype);
							params.put("thirdaccount", thirdaccount);
						}
						// The platform code is read from a preference key made of the account
						// followed by "_loginPlatformCode".
						params.put("loginPlatformCode",EyuPreference.I().getString(EyuPreference.I().getAccount() + "_loginPlatformCode", ""));
						http.post(HttpActions.GETORGANIZE, params, new AjaxCallBack<String>() {
							@Override
							public void onStart() {
							}

							@Override
							public void onSuccess(String t) {
								dismissdialog();
								Log.d("T9", " Tearcher onSuccess +  " + t);
								if (!TextUtils.isEmpty(t)) {
									// organizes and the display list are cleared before buildName
									// fills them. An empty parse leaves them empty and shows the
									// toast.
									ArrayList<Organize> mCacheList = Organize.parseJSON(t);
									mDisplayList.clear();
									organizes.clear();
									buildName(mCacheList);
									if(organizes != null && organizes.size() > 0){
										Intent intent = new Intent(X5BrowserActivity.this,ChooseRangeForTearcherActivity.class);
										intent.putExtra("displayList", mDisplayList);
										intent.putExtra("organizes",organizes);
										intent.putExtra("isAms", true);
										startActivityForResult(intent, SEND_RANGE_TEACHER);
									}else{
										ToastUtil.showLongToast(X5BrowserActivity.this, "\u672a\u83b7\u53d6\u5230\u4e0b\u7ea7\u673a\u6784\u5217\u8868\uff0c\u8bf7\u7a0d\u5019\u91cd\u8bd5\uff01");
										mWebView.loadUrl("javascript:ischooseRange()");
									}
									
								}
							}

							@Override
							public void onFailure(Throwable t, int errorNo, String strMsg) {
								Log.d("T9", " onFailure ");
								dismissdialog();
								mWebView.loadUrl("javascript:ischooseRange()");
								
							}
						});
					}
	}
	
	/**
	 * Uses the parsed list itself as organizes. Every item is marked chosen, and each is added to
	 * the display list as an organization with its own id as organizeId. An empty list returns and
	 * leaves the cleared lists as they are.
	 */
	private void buildName(ArrayList<Organize> mCacheList) {
		if (mCacheList == null|| mCacheList .size()==0) {
			return;
		}
		organizes = mCacheList;
		for (int i = 0; i < organizes.size(); i++) {
			organizes.get(i).setChoose(true);
		}
		for (int i = 0; i < mCacheList.size(); i++) {
			Organize organize = mCacheList.get(i);
			addSelectedBean(organize.getOrganizeId(), organize.getOrganizeName(),
					organize.getOrganizeId(), true);
		}
	}
	
	/**
	 * Adds one selection entry to mDisplayList with the given organization flag.
	 */
	private void addSelectedBean(String id, String name, String organizeId, boolean isOrganize) {
		ContactSelectedBean bean = new ContactSelectedBean();
		bean.setId(id);
		bean.setName(name);
		bean.setOrganizeId(organizeId);
		bean.setOrganize(isOrganize);
		mDisplayList.add(bean);
	}
	
	@Override
	public void finish() {

		// All views are removed from the window's decor view before the screen finishes; onDestroy
		// then destroys the web view.
		ViewGroup view = (ViewGroup) getWindow().getDecorView();
		view.removeAllViews();

		super.finish();
	}
	
	/**
	 * Posts a Bundle whose "broadcast" value is "reflash_first_page" on the default EventBus, for
	 * subscribers elsewhere in the app.
	 */
	private void sendFlashPageMsg() {
		Bundle bundle = new Bundle();
		bundle.putString("broadcast", "reflash_first_page");
		EventBus.getDefault().post(bundle);
	}

}
