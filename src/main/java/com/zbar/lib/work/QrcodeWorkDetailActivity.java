/*
 * Shows a web page whose address arrives in the "url" extra and offers share, copy and open
 * actions for it. setupWebView loads the page and keeps link navigation inside the WebView. After
 * each page finishes, it injects a script that reports the page's title element and windowUrl link
 * back through the jslistener bridge. The bridge stores them in webTitle and srcUrl, which the
 * popup menu and the QQ share read, falling back to url whenever srcUrl is empty. The left button
 * walks back through the WebView history before closing the screen.
 */
package com.zbar.lib.work;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;

import java.util.HashMap;

import net.cylalix.app.eyu.R;
import net.cylalix.app.eyu.ui.BaseActivity;
import net.cylalix.app.eyu.ui.work.WorkExtraUtil;

public class QrcodeWorkDetailActivity extends BaseActivity implements DownloadListener {
	private WebView mWebView;
	private String url, srcUrl, webTitle;
	private ImageButton leftBtn;
	private TextView title;
	private ImageButton rightBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.qrcode_web_work_detail);
		initTitle();
        // Initialised here, before the menu that can reach sendQQ can be opened.
        ShareSDK.initSDK(this);
    	mWebView = (WebView) findViewById(R.id.webView1);
    	mWebView.setDownloadListener(this);
		url = getIntent().getStringExtra("url");
		setupWebView();
	}
	
    @SuppressLint({ "SetJavaScriptEnabled", "NewApi" })
    private void setupWebView(){
		WebSettings webSettings = mWebView.getSettings();
		// The title and link extraction runs as page script, and the bridge registered below is
		// only reachable from script.
		webSettings.setJavaScriptEnabled(true);
		webSettings.setBlockNetworkImage(false);
		webSettings.setAllowFileAccess(true);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webSettings.setDomStorageEnabled(true);
		webSettings.setPluginState(WebSettings.PluginState.ON);
		webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
		
		// Exposed to the page as window.jslistener; the script injected in onPageFinished calls
		// its setTitle and setSrcUrl.
		mWebView.addJavascriptInterface(new JavaScriptInterface(this), "jslistener");
		mWebView.setWebChromeClient(new WebChromeClient());
		mWebView.setWebViewClient(new WebViewClient(){
			@Override
			public boolean shouldOverrideUrlLoading(WebView mWebView, String url) {
				// Every link is loaded inside this WebView, and returning true keeps it from going
				// to another app, so leftBtn can step back to the previous page.
				mWebView.loadUrl(url);
				return true;
			}
			
			@Override
			public void onPageFinished(WebView mWebView, String url) {
				super.onPageFinished(mWebView, url);
				//设置title
				String js = "javascript:(function(){"
						+ "var title=document.getElementById('title');"
						+ "window.jslistener.setTitle(title.innerHTML);"
						+ "  var src=document.getElementById('windowUrl');"
						+ "window.jslistener.setSrcUrl(src.href);" 
						+ "})()";
				// If the page has no element with id 'title', the script stops before either
				// setter runs and both fields keep the previous page's values. A missing
				// 'windowUrl' leaves only srcUrl unchanged.
				mWebView.loadUrl(js);
			}
		});
		mWebView.loadUrl(url);
    }
    
	private void initTitle() {
		leftBtn = (ImageButton) findViewById(R.id.leftBtn);
		leftBtn.setVisibility(View.VISIBLE);
		title = (TextView) findViewById(R.id.title);
		title.setText("资源");
		leftBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Back first steps through pages opened inside the WebView, and the screen closes
				// only when no history is left.
				if(mWebView!=null&&mWebView.canGoBack()){
					mWebView.goBack();
				}else{
					finish();
				}
			}
		});
		
		rightBtn = (ImageButton) findViewById(R.id.rightBtn);
		rightBtn.setImageResource(R.drawable.ico_more);
		rightBtn.setVisibility(View.VISIBLE);
		rightBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                // A new popup is built on every tap rather than reused.
                initPopupWindow();
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// mWebView is assigned in onCreate, so it is non-null by the time the activity is
		// destroyed.
		mWebView.destroy();
	}
	
    /**
     * Bridge object for page script. Only methods annotated with JavascriptInterface are callable
     * from the page, and setTitle and setSrcUrl write the outer activity's fields.
     */
    private class JavaScriptInterface {
        private Context context;

        JavaScriptInterface(Context context){
            this.context = context;
        }

        @JavascriptInterface
        public void openVideo(String url) {
        	WorkExtraUtil.openVideo(context, url);
        }
        
        @JavascriptInterface
        public void setTitle(String title) {
        	webTitle = title;
        }
        
        @JavascriptInterface
        public void setSrcUrl(String url){
        	srcUrl = url;
        }
    }
	
	@Override
	public void onDownloadStart(String url, String userAgent,
			String contentDisposition, String mimetype, long contentLength) {
		try {
			// Downloads are not handled in-app: the URL goes to whatever app handles ACTION_VIEW.
			// Any exception, such as there being no such app, is swallowed, so the tap simply does
			// nothing.
			Uri uri = Uri.parse(url);    
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);    
			startActivity(intent);
		} catch (Exception e) {
		}

	}
	
	private PopupWindow mPopupWindow;
	private void initPopupWindow() {
		LayoutInflater mLayoutInflater=(LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View menuView = mLayoutInflater.inflate(R.layout.popup_window_qrcode,null);
		mPopupWindow = new PopupWindow(menuView, LayoutParams.WRAP_CONTENT,
				LayoutParams.MATCH_PARENT);
		final ListView expandListView = (ListView) menuView.findViewById(R.id.listView1);
		expandListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@SuppressLint("NewApi")
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Menu actions are chosen by row position, which matches the order of the label
				// array below.
				if(mPopupWindow!=null){
					mPopupWindow.dismiss();
				}
				switch (position) {
				case 0://分享到QQ
					sendQQ();
					break;

				case 1:
					try {
						ClipboardManager mClipboardManager=(ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
						// Copies the page-reported srcUrl when present, otherwise the address the
						// screen was opened with.
						ClipData clip = TextUtils.isEmpty(srcUrl)?ClipData.newPlainText("url", url):ClipData.newPlainText("url", srcUrl);
						mClipboardManager.setPrimaryClip(clip);
						Toast.makeText(QrcodeWorkDetailActivity.this, "链接复制成功", Toast.LENGTH_SHORT).show();
					} catch (Exception e) {
						Toast.makeText(QrcodeWorkDetailActivity.this, "链接复制失败", Toast.LENGTH_SHORT).show();
					}
					break;
					
				case 2:
					Uri uri = TextUtils.isEmpty(srcUrl)?Uri.parse(url):Uri.parse(srcUrl);
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);    
					startActivity(intent);
					break;

				default:
					// The last entry sends srcUrl as plain text through ACTION_SEND. Nothing
					// happens when the page reported no link, because there is no fallback to url
					// here.
					if(!TextUtils.isEmpty(srcUrl)){
						Intent sendIntent = new Intent();
						sendIntent.setAction(Intent.ACTION_SEND);
						sendIntent.putExtra(Intent.EXTRA_TEXT, srcUrl);
						sendIntent.setType("text/plain");
						startActivity(sendIntent);
					}
					break;
				}
			}
		});
		
		int[] resIcon = { R.drawable.pop_qrcode_qq,
				 R.drawable.pop_qrcode_href, R.drawable.pop_qrcode_ie};
		String[] label = {"分享到QQ", "复制链接","在浏览器中打开", "发送资源"};
		IconLabelPopupAdapter expandListAdapter = new IconLabelPopupAdapter(this,
				resIcon, label);
		expandListView.setAdapter(expandListAdapter);
		expandListView.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Only the first press of menu or back dismisses the popup; returning false lets
				// the key event continue to other handlers.
				if ((keyCode == KeyEvent.KEYCODE_MENU || keyCode == KeyEvent.KEYCODE_BACK)
						&& event.getRepeatCount() == 0) {
					if (mPopupWindow != null && mPopupWindow.isShowing()) {
						mPopupWindow.dismiss();
					}
				}
				return false;
			}
		});
		mPopupWindow.setTouchable(true);
		mPopupWindow.setFocusable(true);
		menuView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				// A touch that ends outside the list's hit rectangle closes the popup, and
				// returning true consumes every touch on the popup's root view.
				View menu = menuView.findViewById(R.id.listView1);
				int x = (int) event.getX();
				int y = (int) event.getY();
				Rect rect = new Rect();
				menu.getHitRect(rect);
				if (event.getAction() == MotionEvent.ACTION_UP){
					if(!rect.contains(x, y)){
						if (mPopupWindow != null && mPopupWindow.isShowing()) {
							mPopupWindow.dismiss();
						}
					}
				}
				return true;
			}
		});
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		mPopupWindow.update();
		mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
			}
		});
		// Anchored below the right title button.
		mPopupWindow.showAsDropDown(rightBtn);
	}
	
	private void sendQQ(){
		Platform qq = ShareSDK.getPlatform(QQ.NAME);
        QQ.ShareParams sp = new QQ.ShareParams();
        // 设置分享参数
        sp.setTitle(mWebView.getTitle());
        if(TextUtils.isEmpty(srcUrl)){
            // Same fallback as the menu: srcUrl when the page supplied one, otherwise url.
            sp.setTitleUrl(url); // 标题的超链接
        }else{
            sp.setTitleUrl(srcUrl); // 标题的超链接
        }
        if(!TextUtils.isEmpty(webTitle)){
            sp.setText(webTitle);
        }
        qq.setPlatformActionListener(new PlatformActionListener() {
			
			@Override
			public void onError(Platform platform, int action, Throwable throwable) {
				Toast.makeText(QrcodeWorkDetailActivity.this, "分享失败", Toast.LENGTH_SHORT).show();
			}
			
			@Override
			public void onComplete(Platform platform, int action, HashMap<String, Object> result) {
				Toast.makeText(QrcodeWorkDetailActivity.this, "分享成功", Toast.LENGTH_SHORT).show();
			}
			
			// Cancelling the share shows no message.
			@Override
			public void onCancel(Platform platform, int action) {
				
			}
		});
        qq.share(sp); 
	}
}
