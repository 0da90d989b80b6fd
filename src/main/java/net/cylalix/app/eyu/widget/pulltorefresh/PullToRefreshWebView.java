package net.cylalix.app.eyu.widget.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebView;

public class PullToRefreshWebView extends PullToRefreshBase<WebView> {

    public PullToRefreshWebView(Context context) {
        super(context);
    }

    public PullToRefreshWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected WebView createRefreshableView(Context context, AttributeSet attrs) {
        WebView webView = new WebView(context, attrs);
        // The id from attrs is cleared so it stays on the outer widget only.
        webView.setId(View.NO_ID);
        return webView;
    }

    @Override
    protected boolean isReadyForPullStart() {
        return getRefreshableView().getScrollY() == 0;
    }

    @Override
    protected boolean isReadyForPullEnd() {
        WebView view = getRefreshableView();
        // Content height is unscaled, so it is multiplied by the zoom. Example: 1000 × 1.5 = 1500
        // in a 600px view means the end is at scrollY 900.
        float exactContentHeight = view.getContentHeight() * view.getScale();
        return view.getScrollY() >= Math.floor(exactContentHeight) - view.getHeight();
    }
}
