/*
 * Stand-in for the X5 (TBS) WebResourceResponse (com.tencent.smtt.export.external.interfaces):
 * the system android.webkit.WebResourceResponse under the X5 name.
 */
package com.tencent.smtt.export.external.interfaces;

import java.io.InputStream;

public class WebResourceResponse extends android.webkit.WebResourceResponse {

    public WebResourceResponse(String mimeType, String encoding, InputStream data) {
        super(mimeType, encoding, data);
    }
}
