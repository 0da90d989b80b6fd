package net.cylalix.app.eyu.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class SpringScrollView extends ScrollView {

    /**
     * Called on every scroll change, after the ScrollView has updated.
     */
    public interface ScrollViewListener {
        void onScrollChanged(ScrollView scrollView, int x, int y, int oldx, int oldy);
    }

    private ScrollViewListener mScrollListener;

    public SpringScrollView(Context context) {
        super(context);
    }

    public SpringScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SpringScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setScrollListener(ScrollViewListener listener) {
        mScrollListener = listener;
    }

    @Override
    protected void onScrollChanged(int x, int y, int oldx, int oldy) {
        super.onScrollChanged(x, y, oldx, oldy);
        if (mScrollListener != null) {
            mScrollListener.onScrollChanged(this, x, y, oldx, oldy);
        }
    }

    @Override
    protected boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX,
                                   int scrollRangeY, int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
        // Only touch-driven overscroll is capped at 60dp; other overscroll keeps the limit passed
        // in, so dragging can pull the content up to 60dp past its ends.
        int maxSpring = (int) (60 * getResources().getDisplayMetrics().density);
        return super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY,
                maxOverScrollX, isTouchEvent ? maxSpring : maxOverScrollY, isTouchEvent);
    }
}
