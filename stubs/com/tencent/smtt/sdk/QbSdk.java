/*
 * Stand-in for the X5 (TBS) QbSdk (com.tencent.smtt.sdk): there is no X5 core to load, the
 * stand-in WebView runs on the system WebView, so initialising reports at once that the core is
 * ready and that the X5 view is not in use.
 */
package com.tencent.smtt.sdk;

import android.content.Context;

public class QbSdk {

    /**
     * X5 has further constants; this holds only the one used.
     */
    public enum WebviewInitType {
        FIRSTUSE_AND_PRELOAD
    }

    public interface PreInitCallback {
        void onCoreInitFinished();

        void onViewInitFinished(boolean isX5Core);
    }

    /**
     * Both callbacks run before this returns, whereas the X5 SDK loads its core asynchronously and
     * calls them later.
     */
    public static void initX5Environment(Context context, WebviewInitType type, PreInitCallback callback) {
        if (callback != null) {
            callback.onCoreInitFinished();
            callback.onViewInitFinished(false);
        }
    }
}
