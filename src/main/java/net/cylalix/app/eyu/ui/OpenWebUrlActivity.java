/*
 * Shows a web page in a ProgressWebView under a fixed common-problem title, with a visible back
 * button that closes the screen; the URL comes from the WEB_URL intent extra.
 */
package net.cylalix.app.eyu.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import net.cylalix.app.eyu.R;
import net.cylalix.app.eyu.widget.ProgressWebView;
import net.cylalix.app.eyu.widget.swipeback.SwipeBackActivity;

public class OpenWebUrlActivity extends SwipeBackActivity {

	private ImageButton mLeftBtn;
	private TextView mTitle;
	private ProgressWebView mProgressWebView;
	private String mUrl;
	/**
	 * Intent extra key that callers use to pass the page URL.
	 */
	public static final String WEB_URL = "web_url";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.open_webview_layout);
		// Read once here; a missing extra yields null, which is passed straight to loadUrl.
		mUrl = getIntent().getStringExtra(WEB_URL);
		initView();
	}
	
	private void initView() {
		mTitle = (TextView) findViewById(R.id.title);
		mTitle.setText(R.string.common_problem);
		mLeftBtn = (ImageButton) findViewById(R.id.leftBtn);
		mLeftBtn.setVisibility(View.VISIBLE);
		mLeftBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mProgressWebView = (ProgressWebView) findViewById(R.id.loadingWebView);
		mProgressWebView.loadUrl(mUrl);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	
}
