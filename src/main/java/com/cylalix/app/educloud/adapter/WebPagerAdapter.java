/*
 * Supplies one WebView per topic to a ViewPager in TopicDetailActivity, each page loading a server
 * URL built from the user, homework and topic ids given at construction. instantiateItem
 * configures the WebView, adds it to the container and returns it as the page key, and destroyItem
 * removes that same view. The WebViewClient answers requests for a fixed set of script, stylesheet
 * and MathJax font names from the app's assets. It also shows and hides the activity's progress
 * dialog for the current page and runs a script after each load. A JavaScript bridge lets the page
 * open audio in PlayVoiceActivity.
 */
package com.cylalix.app.educloud.adapter;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.cylalix.app.educloud.entity.TopicItem;
import com.cylalix.app.educloud.richscan.PlayVoiceActivity;
import com.cylalix.app.educloud.topicdetail.TopicDetailActivity;
import com.cylalix.app.utils.HttpActions;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

@SuppressLint({ "SetJavaScriptEnabled", "JavascriptInterface" })
public class WebPagerAdapter extends PagerAdapter {
	private List<TopicItem> topicList = null;
	// Held as the concrete activity type because pages read its mIndex and call its dialog
	// methods.
	private TopicDetailActivity mContext;
	private String homeworkType;
	private String homeworkId;
	private String myhomeworkId;
	private String userId;
	private String userType;

	public WebPagerAdapter(TopicDetailActivity ctx, List<TopicItem> list,
			String userid, String usertype, String hwtype, String hwid,String myhwid) {
		mContext = ctx;
		topicList = list;
		homeworkType = hwtype;
		homeworkId = hwid;
		userId = userid;
		userType = usertype;
		myhomeworkId = myhwid;
	}

	@Override
	public int getCount() {
		return topicList.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the WebView itself as the page object, so an identity check is
		// enough.
		return view == object;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@SuppressWarnings("deprecation")
	@Override
	public Object instantiateItem(ViewGroup container, final int position) {
		// A new WebView is built for every instantiation; views are not reused across pages.
		WebView webview = new WebView(container.getContext());
		webview.getSettings().setJavaScriptEnabled(true);
		// From API 17 only methods annotated with JavascriptInterface are exposed to page scripts,
		// which reach openAudio through the name jslistener.
		if (Build.VERSION.SDK_INT >= 17) {
			webview.addJavascriptInterface(new JavaScriptInterface(), "jslistener");
		}
		// serve known scripts, styles and fonts from the local assets
		webview.setWebViewClient(new WebViewClient() {
			// Each URL is matched by substring in the order listed, and the first match wins; a
			// matching asset is streamed back with its MIME type. If opening the asset fails, or
			// the API level is below 11, null is returned and the WebView loads the resource
			// itself. Unmatched URLs go to the default implementation.
			@Override
			public WebResourceResponse shouldInterceptRequest(WebView view,
					String url) {
				WebResourceResponse response = null;
				if (Build.VERSION.SDK_INT >= 11) {
					if (url.contains("jquery.min.js")) {
						try {
							InputStream s = mContext.getAssets().open(
									"jquery.min.js");
							response = new WebResourceResponse(
									"application/javascript", "UTF-8", s);
						} catch (IOException e) {
							e.printStackTrace();
						}
					} else if (url.contains("swiper.js")) {
						try {
							InputStream s = mContext.getAssets().open(
									"swiper.js");
							response = new WebResourceResponse(
									"application/x-javascript", "UTF-8", s);
						} catch (IOException e) {
							e.printStackTrace();
						}
					} else if (url.contains("mobile.css")) {
						try {
							InputStream s = mContext.getAssets().open(
									"mobile.css");
							response = new WebResourceResponse("text/css",
									"UTF-8", s);
						} catch (IOException e) {
							e.printStackTrace();
						}
					}else if (url.contains("q.css")) {
						try {
							InputStream s = mContext.getAssets().open(
									"q.css");
							response = new WebResourceResponse("text/css",
									"UTF-8", s);
						} catch (IOException e) {
							e.printStackTrace();
						}
					} else if (url.contains("TeX-AMS-MML_HTMLorMML.js")) {
						try {
							InputStream s = mContext.getAssets().open(
									"TeX-AMS-MML_HTMLorMML.js");
							response = new WebResourceResponse(
									"application/javascript", "UTF-8", s);
						} catch (IOException e) {
							e.printStackTrace();
						}
					} else if (url.contains("jax.js")) {
						try {
							InputStream s = mContext.getAssets().open(
									"jax.js");
							response = new WebResourceResponse(
									"application/javascript", "UTF-8", s);
						} catch (IOException e) {
							e.printStackTrace();
						}
					} else if (url.contains("MathJax.js")) {
						try {
							InputStream s = mContext.getAssets().open(
									"MathJax.js");
							response = new WebResourceResponse(
									"application/javascript", "UTF-8", s);
						} catch (IOException e) {
							e.printStackTrace();
						}
					} else if (url.contains("fontdata.js")) {
						try {
							InputStream s = mContext.getAssets().open(
									"fontdata.js");
							response = new WebResourceResponse(
									"application/javascript", "UTF-8", s);
						} catch (IOException e) {
							e.printStackTrace();
						}
					} else if (url.contains("Main.js")) {
						try {
							InputStream s = mContext.getAssets().open(
									"Main.js");
							response = new WebResourceResponse(
									"application/javascript", "UTF-8", s);
						} catch (IOException e) {
							e.printStackTrace();
						}
					} else if (url.contains("MathJax_AMS-Regular.woff")) {
						try {
							InputStream s = mContext.getAssets().open(
									"MathJax_AMS-Regular.woff");
							response = new WebResourceResponse(
									"application/x-font-woff", "UTF-8", s);
						} catch (IOException e) {
							e.printStackTrace();
						}
					}else if (url.contains("MathJax_Main-Regular.woff")) {
						try {
							InputStream s = mContext.getAssets().open(
									"MathJax_Main-Regular.woff");
							response = new WebResourceResponse(
									"application/x-font-woff", "UTF-8", s);
						} catch (IOException e) {
							e.printStackTrace();
						}
					}else if (url.contains("MathJax_Math-Italic.woff")) {
						try {
							InputStream s = mContext.getAssets().open(
									"MathJax_Math-Italic.woff");
							response = new WebResourceResponse(
									"application/x-font-woff", "UTF-8", s);
						} catch (IOException e) {
							e.printStackTrace();
						}
					}else if (url.contains("MathJax_Size1-Regular.woff")) {
						try {
							InputStream s = mContext.getAssets().open(
									"MathJax_Size1-Regular.woff");
							response = new WebResourceResponse(
									"application/x-font-woff", "UTF-8", s);
						} catch (IOException e) {
							e.printStackTrace();
						}
					}else if (url.contains("MathJax_Size2-Regular.woff")) {
						try {
							InputStream s = mContext.getAssets().open(
									"MathJax_Size2-Regular.woff");
							response = new WebResourceResponse(
									"application/x-font-woff", "UTF-8", s);
						} catch (IOException e) {
							e.printStackTrace();
						}
					}else if (url.contains("MathJax_Size3-Regular.woff")) {
						try {
							InputStream s = mContext.getAssets().open(
									"MathJax_Size3-Regular.woff");
							response = new WebResourceResponse(
									"application/x-font-woff", "UTF-8", s);
						} catch (IOException e) {
							e.printStackTrace();
						}
					}else if (url.contains("MathJax_Size4-Regular.woff")) {
						try {
							InputStream s = mContext.getAssets().open(
									"MathJax_Size4-Regular.woff");
							response = new WebResourceResponse(
									"application/x-font-woff", "UTF-8", s);
						} catch (IOException e) {
							e.printStackTrace();
						}
					} else
						response = super.shouldInterceptRequest(view, url);
				}
				return response;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				// ViewPager also builds neighbouring pages ahead of time. Only the page at the
				// activity's mIndex shows the dialog, so loads in those other pages don't raise
				// it.
				if (position == mContext.mIndex)
					mContext.showDialog();
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// Dismisses only for the current page, mirroring the check in onPageStarted.
				if (position == mContext.mIndex)
					mContext.dismissdialog();
				// show the question and analysis blocks when they contain no math markup
				view.loadUrl("javascript:(function(){"
						+ "var mathstring=document.getElementById(\"q-field-id\").innerHTML;"
						+ "if(mathstring.indexOf(\"\\["+"\")<0"+"||mathstring.indexOf(\"\\]"+"\")<0){"
						+ "document.getElementById(\"q-field-id\").style.display=\"block\";}"
						
						+ "var mathstring1=document.getElementById(\"analysis\").innerHTML;"
						+ "if(mathstring1.indexOf(\"\\["+"\")<0"+"||mathstring1.indexOf(\"\\]"+"\")<0){"
						+ "document.getElementById(\"analysis\").style.display=\"block\";}"
						+ "})()");
			}
		});
		// Setting a chrome client lets JavaScript alert dialogs appear, and returning the super
		// result keeps the WebView's default alert handling.
		webview.setWebChromeClient(new WebChromeClient() {
			@Override
			public boolean onJsAlert(WebView view, String url, String message,
					JsResult result) {
				return super.onJsAlert(view, url, message, result);
			}
		});
		String url = getHomewrokUrl(position);
		Log.i("WebView", url);
		webview.loadUrl(url);
		container.addView(webview, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		return webview;
	}

	// Three URL shapes share the detail endpoint. With a homework type, a non-empty myhomeworkId
	// is sent as myHomeworkId, otherwise homeworkId is sent. With no homework type, isWrong=1 is
	// sent and no homework id. For example, type 1, an empty myhomeworkId and homeworkId H give
	// ?userId=…&userType=…&homeworkType=1&homeworkId=H&topicId=… . Values are concatenated as they
	// are, without URL encoding.
	public String getHomewrokUrl(int index) {
		String topicid = topicList.get(index).getTopicId();
		String url="";
		if (!TextUtils.isEmpty(homeworkType)) {// 作业
			if(!TextUtils.isEmpty(myhomeworkId)){
				url = HttpActions.HOME_WORK_DETAIL_T + "?userId="
						+ userId + "&userType=" + userType
						+ "&homeworkType=" + homeworkType
						+ "&myHomeworkId=" + myhomeworkId 
						+ "&topicId=" + topicid;
			} else {
				url = HttpActions.HOME_WORK_DETAIL_T + "?userId="
						+ userId + "&userType=" + userType
						+ "&homeworkType=" + homeworkType
						+ "&homeworkId=" + homeworkId 
						+ "&topicId=" + topicid;
			}
		} else {// 错题
			url = HttpActions.HOME_WORK_DETAIL_T + "?userId="
					+ userId + "&userType=" + userType + "&isWrong=1"
					+ "&topicId=" + topicid ;
		}
		return url;
	}

	// Bridge object registered as jslistener; its annotated methods can be called from page
	// scripts.
	private class JavaScriptInterface {
		public JavaScriptInterface() {
		}

		@JavascriptInterface
		public void openAudio(String url) {
			// Starts PlayVoiceActivity with the page-supplied URL under the resourceUrl extra,
			// passed through unchanged.
			Intent intent = new Intent(mContext, PlayVoiceActivity.class);
			intent.putExtra("resourceUrl", url);
			mContext.startActivity(intent);
		}
	}
}
