package net.cylalix.app.eyu.ui.gateway;

import android.content.Context;
import android.util.AttributeSet;

import com.tencent.smtt.sdk.WebView;

/**
 * The web view of the gateway browser.
 */
public class X5WebView extends WebView {

    /**
     * Inflation from a layout uses the (Context, AttributeSet) constructor, so both are kept.
     */
    public X5WebView(Context context) {
        super(context);
    }

    public X5WebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
