/*
 * Stand-in for the X5 (TBS) WebView (com.tencent.smtt.sdk; the served tbssdk lacks calls the code
 * makes): a FrameLayout holding a system android.webkit.WebView that does the work; the X5
 * clients and listeners are handed on to it.
 */
package com.tencent.smtt.sdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.tencent.smtt.export.external.interfaces.JsResult;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;

import java.util.Map;

public class WebView extends FrameLayout {

    private final android.webkit.WebView webView;
    private final WebSettings settings;

    public WebView(Context context) {
        this(context, null);
    }

    public WebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        webView = new android.webkit.WebView(context);
        addView(webView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        settings = new WebSettings(webView.getSettings());
    }

    public static void setSmallWebViewEnabled(boolean enabled) {
    }

    public WebSettings getSettings() {
        return settings;
    }

    /**
     * Only these five page callbacks reach the X5 client; X5 hands on many more, such as SSL
     * errors and HTTP auth.
     */
    public void setWebViewClient(final WebViewClient client) {
        webView.setWebViewClient(client == null ? null : new android.webkit.WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(android.webkit.WebView view, String url) {
                return client.shouldOverrideUrlLoading(WebView.this, url);
            }

            @Override
            public android.webkit.WebResourceResponse shouldInterceptRequest(android.webkit.WebView view,
                    final android.webkit.WebResourceRequest request) {
                // This request offers only the URL; the X5 request also carries the method,
                // headers and main-frame flag.
                return client.shouldInterceptRequest(WebView.this, new WebResourceRequest() {
                    @Override
                    public Uri getUrl() {
                        return request.getUrl();
                    }
                });
            }

            @Override
            public void onPageStarted(android.webkit.WebView view, String url, Bitmap favicon) {
                client.onPageStarted(WebView.this, url, favicon);
            }

            @Override
            public void onPageFinished(android.webkit.WebView view, String url) {
                client.onPageFinished(WebView.this, url);
            }

            @Override
            public void onReceivedError(android.webkit.WebView view, int errorCode, String description,
                    String failingUrl) {
                client.onReceivedError(WebView.this, errorCode, description, failingUrl);
            }
        });
    }

    public void setWebChromeClient(final WebChromeClient client) {
        webView.setWebChromeClient(client == null ? null : new android.webkit.WebChromeClient() {
            @Override
            public void onReceivedTitle(android.webkit.WebView view, String title) {
                client.onReceivedTitle(WebView.this, title);
            }

            @Override
            public void onProgressChanged(android.webkit.WebView view, int newProgress) {
                client.onProgressChanged(WebView.this, newProgress);
            }

            @Override
            public boolean onJsAlert(android.webkit.WebView view, String url, String message,
                    final android.webkit.JsResult result) {
                return client.onJsAlert(WebView.this, url, message, new JsResult() {
                    @Override
                    public void confirm() {
                        result.confirm();
                    }
                });
            }

            @Override
            public boolean onShowFileChooser(android.webkit.WebView view,
                    final android.webkit.ValueCallback<Uri[]> filePathCallback, FileChooserParams params) {
                client.openFileChooser(new ValueCallback<Uri>() {
                    @Override
                    public void onReceiveValue(Uri uri) {
                        filePathCallback.onReceiveValue(uri == null ? null : new Uri[] {uri});
                    }
                }, TextUtils.join(",", params.getAcceptTypes()), params.isCaptureEnabled() ? "*" : "");
                return true;
            }
        });
    }

    public void setDownloadListener(DownloadListener listener) {
        webView.setDownloadListener(listener);
    }

    public void addJavascriptInterface(Object object, String name) {
        webView.addJavascriptInterface(object, name);
    }

    public void loadUrl(String url) {
        webView.loadUrl(url);
    }

    public void loadUrl(String url, Map<String, String> additionalHttpHeaders) {
        webView.loadUrl(url, additionalHttpHeaders);
    }

    public void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding,
            String historyUrl) {
        webView.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
    }

    public String getUrl() {
        return webView.getUrl();
    }

    public boolean canGoBack() {
        return webView.canGoBack();
    }

    public void goBack() {
        webView.goBack();
    }

    public void destroy() {
        removeView(webView);
        webView.destroy();
    }
}
