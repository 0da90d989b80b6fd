package net.cylalix.app.eyu.widget.ptr;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

public class PtrFrameLayout extends ViewGroup {

    public static final byte PTR_STATUS_INIT = 1;
    public static final byte PTR_STATUS_PREPARE = 2;
    public static final byte PTR_STATUS_LOADING = 3;
    public static final byte PTR_STATUS_COMPLETE = 4;

    private static final float RESISTANCE = 1.7f;
    private static final int DURATION_TO_CLOSE = 200;

    private View mHeaderView;
    private View mContent;
    private PtrHandler mPtrHandler;
    private final List<PtrUIHandler> mUIHandlers = new ArrayList<PtrUIHandler>();
    private final Scroller mScroller;
    private final int mTouchSlop;
    private byte mStatus = PTR_STATUS_INIT;
    private int mCurrentPos;
    private int mHeaderHeight;
    private float mLastY;
    private float mDownY;
    private boolean mUnderTouch;
    private boolean mDragging;

    public PtrFrameLayout(Context context) {
        this(context, null);
    }

    public PtrFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScroller = new Scroller(context);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if (getChildCount() >= 2) {
            mHeaderView = getChildAt(0);
            mContent = getChildAt(1);
        } else if (getChildCount() == 1) {
            mContent = getChildAt(0);
        }
        if (mHeaderView != null) {
            mHeaderView.bringToFront();
        }
    }

    public void setHeaderView(View header) {
        if (mHeaderView != null) {
            removeView(mHeaderView);
        }
        mHeaderView = header;
        addView(header);
    }

    public void setPtrHandler(PtrHandler handler) {
        mPtrHandler = handler;
    }

    public void addPtrUIHandler(PtrUIHandler handler) {
        if (!mUIHandlers.contains(handler)) {
            mUIHandlers.add(handler);
        }
    }

    public void refreshComplete() {
        if (mStatus != PTR_STATUS_LOADING) {
            return;
        }
        mStatus = PTR_STATUS_COMPLETE;
        for (PtrUIHandler handler : mUIHandlers) {
            handler.onUIRefreshComplete(this);
        }
        animateTo(0);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (mHeaderView != null) {
            measureChild(mHeaderView, widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            mHeaderHeight = mHeaderView.getMeasuredHeight();
        }
        if (mContent != null) {
            measureChild(mContent, widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = getPaddingLeft();
        int top = getPaddingTop();
        if (mHeaderView != null) {
            int headerTop = top + mCurrentPos - mHeaderHeight;
            mHeaderView.layout(left, headerTop, left + mHeaderView.getMeasuredWidth(), headerTop + mHeaderHeight);
        }
        if (mContent != null) {
            int contentTop = top + mCurrentPos;
            mContent.layout(left, contentTop, left + mContent.getMeasuredWidth(), contentTop + mContent.getMeasuredHeight());
        }
    }

    private boolean canStartPull() {
        return mContent != null && (mPtrHandler == null || mPtrHandler.checkCanDoRefresh(this, mContent, mHeaderView));
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent e) {
        if (mContent == null || mHeaderView == null) {
            return super.dispatchTouchEvent(e);
        }
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = e.getY();
                mLastY = mDownY;
                mUnderTouch = true;
                mDragging = false;
                mScroller.forceFinished(true);
                super.dispatchTouchEvent(e);
                return true;
            case MotionEvent.ACTION_MOVE:
                float dy = e.getY() - mLastY;
                mLastY = e.getY();
                if (!mDragging && Math.abs(e.getY() - mDownY) > mTouchSlop) {
                    mDragging = (dy > 0 && canStartPull()) || mCurrentPos > 0;
                }
                if (mDragging && (dy > 0 || mCurrentPos > 0)) {
                    movePos(dy / RESISTANCE);
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mUnderTouch = false;
                if (mCurrentPos > 0) {
                    onRelease();
                    if (mDragging) {
                        MotionEvent cancel = MotionEvent.obtain(e);
                        cancel.setAction(MotionEvent.ACTION_CANCEL);
                        super.dispatchTouchEvent(cancel);
                        cancel.recycle();
                        return true;
                    }
                }
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(e);
    }

    private void movePos(float delta) {
        int to = Math.max(0, (int) (mCurrentPos + delta));
        updatePos(to);
    }

    private void updatePos(int to) {
        int last = mCurrentPos;
        if (to == last) {
            return;
        }
        mCurrentPos = to;
        if (last == 0 && to > 0 && mStatus == PTR_STATUS_INIT) {
            mStatus = PTR_STATUS_PREPARE;
            for (PtrUIHandler handler : mUIHandlers) {
                handler.onUIRefreshPrepare(this);
            }
        }
        if (to == 0 && (mStatus == PTR_STATUS_COMPLETE || mStatus == PTR_STATUS_PREPARE)) {
            mStatus = PTR_STATUS_INIT;
            for (PtrUIHandler handler : mUIHandlers) {
                handler.onUIReset(this);
            }
        }
        mHeaderView.offsetTopAndBottom(to - last);
        mContent.offsetTopAndBottom(to - last);
        invalidate();
        float scale = mHeaderHeight == 0 ? 0 : (float) to / mHeaderHeight;
        float lastScale = mHeaderHeight == 0 ? 0 : (float) last / mHeaderHeight;
        for (PtrUIHandler handler : mUIHandlers) {
            handler.onUIPositionChange(this, mUnderTouch, mStatus, to, last, scale, lastScale);
        }
    }

    private void onRelease() {
        if (mStatus == PTR_STATUS_PREPARE && mCurrentPos >= mHeaderHeight) {
            mStatus = PTR_STATUS_LOADING;
            for (PtrUIHandler handler : mUIHandlers) {
                handler.onUIRefreshBegin(this);
            }
            if (mPtrHandler != null) {
                mPtrHandler.onRefreshBegin(this);
            }
        }
        animateTo(mStatus == PTR_STATUS_LOADING ? mHeaderHeight : 0);
    }

    private void animateTo(int to) {
        mScroller.forceFinished(true);
        mScroller.startScroll(0, mCurrentPos, 0, to - mCurrentPos, DURATION_TO_CLOSE);
        invalidate();
    }

    @Override
    public void computeScroll() {
        if (mScroller.computeScrollOffset()) {
            updatePos(mScroller.getCurrY());
            postInvalidateOnAnimation();
        }
    }
}
