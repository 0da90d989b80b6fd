/*
 * Stand-in for the X5 (TBS) WebChromeClient (com.tencent.smtt.sdk): title, progress, alerts and
 * file choosing of a com.tencent.smtt.sdk.WebView, handed on from the system WebView.
 */
package com.tencent.smtt.sdk;

import android.net.Uri;

import com.tencent.smtt.export.external.interfaces.JsResult;

public class WebChromeClient {

    public void onReceivedTitle(WebView view, String title) {
    }

    public void onProgressChanged(WebView view, int newProgress) {
    }

    public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
        return false;
    }

    public void openFileChooser(ValueCallback<Uri> uploadFile, String acceptType, String capture) {
        uploadFile.onReceiveValue(null);
    }
}
