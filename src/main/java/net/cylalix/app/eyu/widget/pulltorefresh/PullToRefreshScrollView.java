package net.cylalix.app.eyu.widget.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

import net.cylalix.app.eyu.ui.work.MyScrollChangedListener;

public class PullToRefreshScrollView extends PullToRefreshBase<ScrollView> {

    private MyScrollChangedListener mScrollChangedListener;

    public PullToRefreshScrollView(Context context) {
        super(context);
    }

    public PullToRefreshScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMyScrollChangedListener(MyScrollChangedListener listener) {
        mScrollChangedListener = listener;
    }

    @Override
    protected ScrollView createRefreshableView(Context context, AttributeSet attrs) {
        ScrollView scrollView = new ScrollView(context, attrs) {
            @Override
            protected void onScrollChanged(int l, int t, int oldl, int oldt) {
                super.onScrollChanged(l, t, oldl, oldt);
                // The listener is optional. super runs first, so the scroll position is already
                // updated when the listener runs.
                if (mScrollChangedListener != null) {
                    mScrollChangedListener.onScrollChanged();
                }
            }
        };
        // The inner view is built from the same attrs, so any android:id there is cleared to keep
        // it from sharing the outer widget's id.
        scrollView.setId(View.NO_ID);
        return scrollView;
    }

    @Override
    protected boolean isReadyForPullStart() {
        return getRefreshableView().getScrollY() == 0;
    }

    @Override
    protected boolean isReadyForPullEnd() {
        ScrollView view = getRefreshableView();
        View child = view.getChildAt(0);
        // With no child there is nothing to scroll, so the end counts as reached. For example, a
        // 1500px child in a 1000px view is at the end once scrollY is 500 or more.
        return child == null || view.getScrollY() >= child.getHeight() - view.getHeight();
    }
}
