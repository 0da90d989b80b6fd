/*
 * Stand-in for the X5 (TBS) WebResourceRequest (com.tencent.smtt.export.external.interfaces): a
 * resource request of the stand-in WebView.
 */
package com.tencent.smtt.export.external.interfaces;

import android.net.Uri;

/**
 * Only getUrl here; the X5 request also gives the method and headers.
 */
public interface WebResourceRequest {
    Uri getUrl();
}
