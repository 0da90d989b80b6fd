package net.cylalix.app.eyu.widget.swipeback;

import android.app.Activity;
import android.content.Context;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Wraps the decor's first child. A drag from the left edge slides it right, and reaching full
 * width finishes the activity.
 */
public class SwipeBackLayout extends FrameLayout {

    private static final float SCROLL_THRESHOLD = 0.3f;
    private static final int MIN_FLING_VELOCITY = 400;

    private final ViewDragHelper mDragHelper;
    private Activity mActivity;
    private View mContentView;
    private boolean mEnable = true;
    private int mContentLeft;
    private float mScrollPercent;

    public SwipeBackLayout(Context context) {
        this(context, null);
    }

    public SwipeBackLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mDragHelper = ViewDragHelper.create(this, new DragCallback());
        float density = getResources().getDisplayMetrics().density;
        // 400dp/s converted to pixels per second for this screen.
        mDragHelper.setMinVelocity(MIN_FLING_VELOCITY * density);
        mDragHelper.setEdgeTrackingEnabled(ViewDragHelper.EDGE_LEFT);
    }

    public void attachToActivity(Activity activity) {
        mActivity = activity;
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        // Returns if the decor is empty or already wrapped, so repeated calls do not nest.
        // mActivity is still updated.
        if (decor.getChildCount() == 0 || decor.getChildAt(0) == this) {
            return;
        }
        ViewGroup decorChild = (ViewGroup) decor.getChildAt(0);
        decor.removeView(decorChild);
        addView(decorChild);
        mContentView = decorChild;
        decor.addView(this);
    }

    public void setEnableGesture(boolean enable) {
        mEnable = enable;
    }

    public void scrollToFinishActivity() {
        if (mContentView == null) {
            finishActivity();
            return;
        }
        mDragHelper.smoothSlideViewTo(mContentView, mContentView.getWidth(), 0);
        invalidate();
    }

    private void finishActivity() {
        if (mActivity != null && !mActivity.isFinishing()) {
            mActivity.finish();
            // No exit animation, because the content has already slid off.
            mActivity.overridePendingTransition(0, 0);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (!mEnable || mContentView == null) {
            return false;
        }
        // A pointer-index error from the drag helper is treated as no intercept instead of a
        // crash.
        try {
            return mDragHelper.shouldInterceptTouchEvent(event);
        } catch (ArrayIndexOutOfBoundsException e) {
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mEnable || mContentView == null) {
            return false;
        }
        mDragHelper.processTouchEvent(event);
        return true;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Re-applies the drag offset, since a layout pass during a drag would otherwise put the
        // content back at 0.
        if (mContentView != null && mContentLeft != 0) {
            mContentView.offsetLeftAndRight(mContentLeft - mContentView.getLeft());
        }
    }

    @Override
    public void computeScroll() {
        // Keeps redrawing each frame until the settle animation ends.
        if (mDragHelper.continueSettling(true)) {
            postInvalidateOnAnimation();
        }
    }

    private class DragCallback extends ViewDragHelper.Callback {

        @Override
        public boolean tryCaptureView(View child, int pointerId) {
            // Only the wrapped content is captured, and only when the touch began at the left
            // edge.
            return child == mContentView && mDragHelper.isEdgeTouched(ViewDragHelper.EDGE_LEFT, pointerId);
        }

        @Override
        public int getViewHorizontalDragRange(View child) {
            return child.getWidth();
        }

        @Override
        public int clampViewPositionHorizontal(View child, int left, int dx) {
            // Keeps the content between 0 and its width, so it never moves left of its home
            // position.
            return Math.min(child.getWidth(), Math.max(left, 0));
        }

        @Override
        public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
            mContentLeft = left;
            mScrollPercent = changedView.getWidth() == 0 ? 0 : Math.abs((float) left / changedView.getWidth());
            invalidate();
            // Finishes once the content is fully off-screen, at left equal to width.
            if (mScrollPercent >= 1) {
                finishActivity();
            }
        }

        @Override
        public void onViewReleased(View releasedChild, float xvel, float yvel) {
            int width = releasedChild.getWidth();
            // A rightward fling, or a release with no velocity past 30%, settles off-screen. For
            // example, at width 1080, a still release at 400 (37%) goes to 1080. Any leftward
            // velocity returns to 0.
            int left = xvel > 0 || (xvel == 0 && mScrollPercent > SCROLL_THRESHOLD) ? width : 0;
            mDragHelper.settleCapturedViewAt(left, 0);
            invalidate();
        }
    }
}
