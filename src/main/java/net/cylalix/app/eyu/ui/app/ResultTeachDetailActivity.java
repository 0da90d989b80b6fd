/*
 * Shows the details of one teaching result in a screen with a header and a WebView. onCreate reads
 * the items passed in the Intent. When an AppResultItem is given, it loads the detail through
 * AppResultTDetailManager, and setupNew then fills the header and points the WebView at the
 * returned URL. The publish path sends the ResultItem's score to PublishScoreManager and returns
 * the updated item to the caller. The string path stores raw text in data, which the page can read
 * back through the "score" JavaScript bridge.
 */
package net.cylalix.app.eyu.ui.app;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import java.util.HashMap;

import net.cylalix.app.eyu.R;
import net.cylalix.app.eyu.entity.AppResultItem;
import net.cylalix.app.eyu.entity.AppResultTDetail;
import net.cylalix.app.eyu.entity.ResultItem;
import net.cylalix.app.eyu.manager.AbstractWebLoadManager;
import net.cylalix.app.eyu.manager.AppResultTDetailManager;
import net.cylalix.app.eyu.manager.PublishScoreManager;
import net.cylalix.app.eyu.manager.ResultStringManager;
import net.cylalix.app.eyu.utils.DateUtil;
import net.cylalix.app.eyu.utils.UmengEvent;
import net.cylalix.app.eyu.widget.swipeback.SwipeBackActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class ResultTeachDetailActivity extends SwipeBackActivity {
	/**
	 * The Handler is created with the activity on the main thread, so anything posted to it runs
	 * on the UI thread, where WebView calls must be made.
	 */
	private final Handler mHandler = new Handler();
	private ImageButton leftBtn;
	private TextView title;
	private Button rightBtn2;

	private ResultItem resultItem;
	private AppResultItem appResultItem;

	private TextView subject;
	private TextView sendName;
	private TextView sendTime;

	private WebView webView;

	/**
	 * The raw text from ResultStringManager, handed to the page by getBody(); it stays null until
	 * loadResultDetail succeeds.
	 */
	private String data;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.app_result_teach_detail);
		// Either extra may be absent. The detail is loaded only when appResultItem is given, and
		// publishing dereferences resultItem.
		resultItem = (ResultItem) getIntent().getSerializableExtra("resultItem");
		appResultItem = (AppResultItem) getIntent().getSerializableExtra("appResultItem");

		// The event is logged with an empty attribute map, so only its name is recorded.
		HashMap<String, String> map = new HashMap<String, String>();
		UmengEvent.addEvent(this, "action_result", map);

		initTitle();
		subject = (TextView) findViewById(R.id.subject);
		sendName = (TextView) findViewById(R.id.sendName);
		sendTime = (TextView) findViewById(R.id.sendTime);

		webView = (WebView) findViewById(R.id.webview);
		setupWebView();
		if (appResultItem != null) {
			loadNewResultDetail();
		}
	}

	private void initTitle() {
		leftBtn = (ImageButton) findViewById(R.id.leftBtn);
		leftBtn.setVisibility(View.VISIBLE);
		title = (TextView) findViewById(R.id.title);
		title.setText(R.string.app_result_detail);
		leftBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		rightBtn2 = ((Button) findViewById(R.id.rightBtn2));
		rightBtn2.setText("发布");
		// The publish button starts hidden and nothing in this class makes it visible.
		rightBtn2.setVisibility(View.GONE);
		rightBtn2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				publishResult();
			}
		});

	}

	/**
	 * Posts the score id and name to the server. Only the reply "1" counts as published: the item
	 * is then marked "1", returned with RESULT_OK and the screen closes. Any other reply shows the
	 * failure toast and keeps the screen open.
	 */
	private void publishResult() {
		PublishScoreManager mPublishScoreManager = new PublishScoreManager();
		mPublishScoreManager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<String>() {

			@Override
			public void OnStart() {
				showDialog();
			}

			@Override
			public void OnError(String error) {
				if (!TextUtils.isEmpty(error)) {
					Toast.makeText(getBaseContext(), error, Toast.LENGTH_SHORT).show();
					dismissdialog();
				}
			}

			@Override
			public void OnEnd(String result) {
				dismissdialog();
				if (!TextUtils.isEmpty(result) && "1".equals(result)) {
					Toast.makeText(getBaseContext(), R.string.app_publish_success, Toast.LENGTH_SHORT).show();
					resultItem.setIspublish("1");
					Intent intent = new Intent();
					intent.putExtra("resultItem", resultItem);
					setResult(RESULT_OK, intent);
					finish();
				} else {
					Toast.makeText(getBaseContext(), R.string.app_publish_failed, Toast.LENGTH_SHORT).show();
				}
			}

		});
		mPublishScoreManager.publish(resultItem.getScoreId(), resultItem.getScoreName());

	}

	private void setupWebView() {
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webView.setFocusable(false);
		webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
		// Network images are blocked until onPageFinished turns them back on, so the page text
		// shows first and its images load after.
		webView.getSettings().setBlockNetworkImage(true);
		webView.getSettings().setUseWideViewPort(true);
		webView.getSettings().setLoadWithOverviewMode(true);
		webView.getSettings().setBuiltInZoomControls(true);
		webView.getSettings().setSupportZoom(true);
		webView.setWebChromeClient(new WebChromeClient());
		webView.setWebViewClient(webViewClient);

		// 添加注册到自己的javascript上
		webView.addJavascriptInterface(new JavaScriptInterface(), "score");

	}

	WebViewClientBase webViewClient = new WebViewClientBase();

	public class WebViewClientBase extends WebViewClient {// 辅助WebView处理图片

		public void onPageStarted(final WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			// Lifts the image block set in setupWebView once the page has loaded.
			webView.getSettings().setBlockNetworkImage(false);
		}
	}

	/**
	 * Registered as "score", so page script calls score.getBody(); the annotation is what lets the
	 * method be called from JavaScript on API 17 and later.
	 */
	class JavaScriptInterface {

		@JavascriptInterface
		public String getBody() {
			return data;
		}
	}

	/**
	 * Runs the page's own initialize() function through a javascript: URL, posted to the
	 * main-thread handler so it can be called from any thread.
	 */
	public void initialize() {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				webView.loadUrl("javascript:initialize()");
			}
		});
	}

	/**
	 * Fetches the detail by the AppResultItem id, showing a progress dialog until the reply or an
	 * error arrives.
	 */
	private void loadNewResultDetail() {
		AppResultTDetailManager mAppResultTDetailManager = new AppResultTDetailManager();
		mAppResultTDetailManager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<AppResultTDetail>() {

			@Override
			public void OnStart() {
				showDialog();
			}

			@Override
			public void OnError(String error) {
				if (!TextUtils.isEmpty(error)) {
					Toast.makeText(getBaseContext(), error, Toast.LENGTH_SHORT).show();
					dismissdialog();
				}
			}

			@Override
			public void OnEnd(AppResultTDetail result) {
				dismissdialog();
				// A null reply or any code other than "000000" leaves the header and WebView
				// empty.
				if (null != result && "000000".equals(result.getCode())) {
					setupNew(result);
				}

			}
		});
		mAppResultTDetailManager.loadDetail(appResultItem.getId());
	}

	private void setupNew(AppResultTDetail appResultTDetail) {
		// publishtime is multiplied by 1000 to turn seconds into milliseconds; the long literal
		// keeps the product in long arithmetic, so 1500000000 becomes 1500000000000 without int
		// overflow.
		sendTime.setText(DateUtil.getDateStr(this, appResultTDetail.getPublishtime() * 1000l));
		subject.setText(appResultTDetail.getTitle());
		sendName.setText(appResultTDetail.getClassname());

		webView.loadUrl(appResultTDetail.getUrl());
	}

	/**
	 * Fetches the raw score detail as a string. The class name is read from its JSON, and a parse
	 * failure is only logged. Any non-empty reply is still stored in data and passed on to
	 * buildResult.
	 */
	private void loadResultDetail() {
		ResultStringManager mResultStringManager = new ResultStringManager();
		mResultStringManager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<String>() {

			@Override
			public void OnStart() {
				showDialog();
			}

			@Override
			public void OnError(String error) {
				if (!TextUtils.isEmpty(error)) {
					dismissdialog();
				}
			}

			@Override
			public void OnEnd(String result) {
				dismissdialog();
				if (!TextUtils.isEmpty(result)) {
					try {
						JSONObject json = new JSONObject(result);
						if (null != json) {
							String name = json.optString("teacherName");
							String classname = json.optString("reciveclass");
							sendName.setText(classname);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}

					// The whole reply string is stored, not the parsed object, because getBody
					// returns it to the page unchanged.
					data = result;
					buildResult();
				}

			}
		});
		mResultStringManager.loadDetail(resultItem.getScoreId());
	}

	/**
	 * Reapplies the WebView settings and bridge on the UI thread after data has been set.
	 */
	private void buildResult() {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				setupWebView();
			}
		});

	}

}
