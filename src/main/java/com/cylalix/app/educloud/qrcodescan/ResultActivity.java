package com.cylalix.app.educloud.qrcodescan;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;

import com.cylalix.app.ui.BaseActivity;
import com.cylalix.eduCloud.R;

/**
 * Opens the web address a scanned code holds; a signed-in user's id goes along as "userId".
 */
public class ResultActivity extends BaseActivity {

	private WebView mWebView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_result);
		final TextView title = (TextView) findViewById(R.id.title);
		ImageButton leftBtn = (ImageButton) findViewById(R.id.leftBtn);
		leftBtn.setVisibility(View.VISIBLE);
		leftBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mWebView = (WebView) findViewById(R.id.result_webview);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Links open inside this WebView instead of leaving the app.
				view.loadUrl(url);
				return true;
			}
		});
		mWebView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onReceivedTitle(WebView view, String text) {
				// The header shows the loaded page's title.
				title.setText(text);
			}
		});
		String url = getIntent().getStringExtra("url");
		String userId = getIntent().getStringExtra("userId");
		// userId is added only when non-empty. appendQueryParameter encodes it and keeps any
		// existing query.
		if (!TextUtils.isEmpty(userId)) {
			url = Uri.parse(url).buildUpon().appendQueryParameter("userId", userId).build().toString();
		}
		mWebView.loadUrl(url);
	}

	@Override
	public void onBackPressed() {
		// Back walks the page history first and closes the screen only at its start.
		if (mWebView.canGoBack()) {
			mWebView.goBack();
		} else {
			super.onBackPressed();
		}
	}
}
