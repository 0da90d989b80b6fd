/*
 * Shows an HTML homework page, taken from the intent's "content" extra, in a WebView and links the
 * page's JavaScript to native code through a "jslistener" bridge object. When the page reports an
 * answer change, the bridge posts an EventBus string. That string comes back on the main thread,
 * which then reads the page's answers field into lessonPageAnswers and shows the submit button.
 * Submitting POSTs those answers and returns to the main screen when the result code is "000000".
 * Tapping an image opens ImagePreviewActivity with every image source and the index of the tapped
 * one.
 */
package com.cylalix.app.educloud.answercard;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.cylalix.app.educloud.EduCloudActivity;
import com.cylalix.app.ui.BaseActivity;
import com.cylalix.app.utils.HttpActions;
import com.cylalix.eduCloud.R;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class WebViewActivity extends BaseActivity implements
		View.OnClickListener {

	private WebView mWebvView;

	private TextView btnSubmit;

	/**
	 * Holds the answers string read from the page's lessonPageAnswers element; while it is empty,
	 * a submit click does nothing.
	 */
	private String lessonPageAnswers = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webview);

		initUI();
		
		// This registration routes posted String events to onEventMainThread, and onDestroy undoes
		// it.
		EventBus.getDefault().register(this);
	}

	private void initUI() {
		((RelativeLayout) findViewById(R.id.title_bar))
				.setBackgroundColor(0xfff3f3f3);
		((TextView) findViewById(R.id.title)).setText("作业详情");
		ImageButton btnBack = (ImageButton) findViewById(R.id.leftBtn);
		btnBack.setOnClickListener(this);

		btnSubmit = (TextView) findViewById(R.id.btn_submit);
		btnSubmit.setOnClickListener(this);
		// Stays hidden until the page signals an answer change.
		btnSubmit.setVisibility(View.GONE);	
		
		String data = getIntent().getStringExtra("content");

		mWebvView = (WebView) findViewById(R.id.webview_result);
		// 设置属性(设置JavaScript可用，可以打开图片)
		mWebvView.getSettings().setJavaScriptEnabled(true);
		mWebvView.getSettings().setDomStorageEnabled(true);
		mWebvView.getSettings().setBlockNetworkImage(false);
		mWebvView.getSettings().setAllowFileAccess(true); // 设置可以访问文件
		// 设置支持javascript打开新窗口
		mWebvView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		mWebvView.getSettings().setPluginState(WebSettings.PluginState.ON); // 设置支持插件
		mWebvView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);

		/**
		 * 点击图片时会进入JavaScriptInterface类里面的openImage（）方法
		 * webView中点击图片的响应是在JavaScriptInterface类里面
		 */
		mWebvView.addJavascriptInterface(new JavaScriptInterface(), "jslistener");

		mWebvView.setWebChromeClient(new WebChromeClient());
		mWebvView.setWebViewClient(new WebViewClient() {

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				showDialog();
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				dismissdialog();
				// After each page load, this script gives every img a click handler. The handler
				// joins all image sources with '@' and calls openImage with the tapped source. For
				// example, with images a, b and c, tapping b sends ("b", "a@b@c").
				view.loadUrl("javascript:(function(){"
						+ "var objs = document.getElementsByTagName(\"img\"); "
						+ "for(var i=0;i<objs.length;i++){"
						+ "objs[i].onclick=function(){"
						+ "var imgScrs='';"
						+ "for(var j=0;j<objs.length;j++)"
						+ "{imgScrs+=objs [j].src;"
						+ "if(j+1<objs.length)imgScrs+='@';"
						+ "};"
						+ "window.jslistener.openImage(this.src,imgScrs); }"
						+ "}" + "})()");
			}
		});

		// With a null base URL, the page comes only from the HTML string passed in the intent.
		mWebvView.loadDataWithBaseURL(null, data, "text/html", "utf-8", null);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.leftBtn: {
			gotoMainUI();
		}
			break;
		case R.id.btn_submit: {
			// Nothing is sent until answers have been read back from the page through the bridge.
			if(TextUtils.isEmpty(lessonPageAnswers)){
				return;
			}
			RequestParams params = new RequestParams();
			params.addBodyParameter("lessonPageAnswers", lessonPageAnswers);
			
			HttpUtils http = new HttpUtils();
			//设置请求超时
			http.configSoTimeout(1000*60);
			http.send(HttpRequest.HttpMethod.POST, HttpActions.PAI_SUBMIT,
					params,new RequestCallBack<String>() {

						@Override
						public void onStart() {
							showDialog("修改中...");
						}

						@Override
						public void onLoading(long total, long current,
								boolean isUploading) {
						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							dismissdialog();
							String t = responseInfo.result;
							Log.i("WebViewActivity", "return:" + t);
							JSONObject jo = null;
							try {
								jo = new JSONObject(t);
							} catch (JSONException e) {
								e.printStackTrace();
							}
							// Only the result code "000000" counts as success; a body that fails
							// to parse leaves jo null and takes the failure branch.
							if(jo != null && jo.optString("result").equals("000000")){
								Toast.makeText(WebViewActivity.this,	"修改成功", Toast.LENGTH_LONG).show();
								gotoMainUI();
							}else{
								Toast.makeText(WebViewActivity.this,	"修改失败", Toast.LENGTH_LONG).show();
							}
						}

						@Override
						public void onFailure(HttpException error, String msg) {
							dismissdialog();
							Toast.makeText(WebViewActivity.this,	"修改失败", Toast.LENGTH_LONG).show();
						}
					});
		}
			break;
		default:
			break;
		}
	}
    
	/**
	 * EventBus delivers every posted String here on the main thread, so the WebView can be touched
	 * safely. That includes "answerschangenotify" from the bridge, and also "sumbithomeworknotify"
	 * from gotoMainUI, which matches nothing and is ignored.
	 */
	public void onEventMainThread(String msg){
		Log.i("WebViewActivity", "onEventMainThread:" + msg);
		if("answerschangenotify".equals(msg)){
			//执行javascript
			mWebvView.loadUrl("javascript:(function(){"
					+ "var obj = document.getElementById('lessonPageAnswers'); "
					+ "window.jslistener.setLessonPageAnswers(obj.value)"
					+ "})()");
			//显示提交按钮
			btnSubmit.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	private class JavaScriptInterface {
		public JavaScriptInterface() {

		}

		@JavascriptInterface
		public void setLessonPageAnswers(String lessonPageAnswers){
			// Called from the page's JavaScript through the bridge, not on the UI thread.
			WebViewActivity.this.lessonPageAnswers = lessonPageAnswers;
		}
		
		/**
		 * 查看图片
		 */
		@JavascriptInterface
		public void openImage(String img, String object) {
			// For ("b", "a@b@c"), the split gives images [a, b, c] and index 1. If img matches no
			// source, index stays 0. If a source appears twice, the last match wins.
			if (!TextUtils.isEmpty(object)) {
				String[] imgs = object.split("@");
				int index = 0;
				ArrayList<String> images = new ArrayList<String>();
				for (int i = 0; i < imgs.length; i++) {
					String src = imgs[i];
					if (img.equals(imgs[i])) {
						index = i;
					}

					images.add(src);
				}

				Intent intent = new Intent(WebViewActivity.this,
						ImagePreviewActivity.class);
				intent.putExtra("index", index);
				intent.putStringArrayListExtra("imgurls", images);
				startActivity(intent);

			}
		}
		
		@JavascriptInterface
		public void answerschangenotify(){
			Log.i("WebViewActivity", "answerschangenotify ");
			// Bridge calls run off the UI thread, so posting the event moves the WebView work to
			// onEventMainThread.
			EventBus.getDefault().post("answerschangenotify");
		}
	}

	@Override
	public void onBackPressed() {
		// gotoMainUI starts EduCloudActivity first, and then the call to super closes this
		// activity.
		gotoMainUI();
		super.onBackPressed();
	}
	
	/**
	 * Sends the notice that the homework screen should refresh, then starts EduCloudActivity; this
	 * method does not call finish on the current activity itself.
	 */
	private void gotoMainUI(){
		//发出回到作业主页面的通知
		EventBus.getDefault().post("sumbithomeworknotify");
		Intent i = new Intent(WebViewActivity.this, EduCloudActivity.class);
		startActivity(i);
	}
}
