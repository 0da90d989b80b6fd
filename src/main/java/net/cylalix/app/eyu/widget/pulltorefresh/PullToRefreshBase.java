package net.cylalix.app.eyu.widget.pulltorefresh;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import net.cylalix.app.eyu.R;
import net.cylalix.app.eyu.widget.pulltorefresh.internal.LoadingLayout;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    private static final float FRICTION = 2.0f;

    public enum Mode {
        DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH, MANUAL_REFRESH_ONLY;

        static Mode mapIntToValue(int value) {
            for (Mode mode : values()) {
                if (mode.ordinal() == value) {
                    return mode;
                }
            }
            return PULL_FROM_START;
        }

        boolean permitsPullToRefresh() {
            return this != DISABLED && this != MANUAL_REFRESH_ONLY;
        }

        boolean showHeaderLoadingLayout() {
            return this == PULL_FROM_START || this == BOTH;
        }

        boolean showFooterLoadingLayout() {
            return this == PULL_FROM_END || this == BOTH || this == MANUAL_REFRESH_ONLY;
        }
    }

    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    private Mode mMode = Mode.PULL_FROM_START;
    private Mode mCurrentMode = Mode.PULL_FROM_START;
    private final T mRefreshableView;
    private final FrameLayout mRefreshableViewWrapper;
    private final LoadingLayout mHeaderLayout;
    private final LoadingLayout mFooterLayout;
    private final int mTouchSlop;
    private boolean mRefreshing;
    private boolean mBeingDragged;
    private boolean mInterruptPullStart;
    private boolean mOverScrollEnabled = true;
    private float mInitialY;
    private float mInitialX;
    private OnRefreshListener<T> mOnRefreshListener;
    private OnRefreshListener2<T> mOnRefreshListener2;

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PullToRefresh);
            if (a.hasValue(R.styleable.PullToRefresh_ptrMode)) {
                mMode = Mode.mapIntToValue(a.getInteger(R.styleable.PullToRefresh_ptrMode, 1));
            }
            a.recycle();
        }
        mRefreshableView = createRefreshableView(context, attrs);
        mRefreshableView.setVisibility(View.VISIBLE);
        mRefreshableViewWrapper = new FrameLayout(context);
        mRefreshableViewWrapper.addView(mRefreshableView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        mHeaderLayout = new LoadingLayout(context, true);
        mFooterLayout = new LoadingLayout(context, false);
        super.addView(mHeaderLayout, -1, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
        super.addView(mRefreshableViewWrapper, -1,
                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1.0f));
        super.addView(mFooterLayout, -1, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        if (mRefreshableView instanceof ViewGroup) {
            ((ViewGroup) mRefreshableView).addView(child, index, params);
        } else {
            throw new UnsupportedOperationException("Refreshable View is not a ViewGroup so can't addView");
        }
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    protected abstract boolean isReadyForPullStart();

    protected abstract boolean isReadyForPullEnd();

    public final T getRefreshableView() {
        return mRefreshableView;
    }

    protected FrameLayout getRefreshableViewWrapper() {
        return mRefreshableViewWrapper;
    }

    public Mode getMode() {
        return mMode;
    }

    public void setMode(Mode mode) {
        mMode = mode;
        if (!mRefreshing) {
            setLoadingLayoutHeight(mHeaderLayout, 0);
            setLoadingLayoutHeight(mFooterLayout, 0);
        }
    }

    public Mode getCurrentMode() {
        return mCurrentMode;
    }

    public void setOnRefreshListener(OnRefreshListener<T> listener) {
        mOnRefreshListener = listener;
        mOnRefreshListener2 = null;
    }

    public void setOnRefreshListener(OnRefreshListener2<T> listener) {
        mOnRefreshListener2 = listener;
        mOnRefreshListener = null;
    }

    public void setPullToRefreshOverScrollEnabled(boolean enabled) {
        mOverScrollEnabled = enabled;
    }

    public boolean isPullToRefreshOverScrollEnabled() {
        return mOverScrollEnabled;
    }

    public void setInterruptPullStart(boolean interrupt) {
        mInterruptPullStart = interrupt;
    }

    public ILoadingLayout getLoadingLayoutProxy() {
        return getLoadingLayoutProxy(true, true);
    }

    public ILoadingLayout getLoadingLayoutProxy(boolean includeStart, boolean includeEnd) {
        final List<LoadingLayout> layouts = new ArrayList<LoadingLayout>();
        if (includeStart) {
            layouts.add(mHeaderLayout);
        }
        if (includeEnd) {
            layouts.add(mFooterLayout);
        }
        return new ILoadingLayout() {
            @Override
            public void setReleaseLabel(CharSequence label) {
                for (LoadingLayout l : layouts) {
                    l.setReleaseLabel(label);
                }
            }

            @Override
            public void setRefreshingLabel(CharSequence label) {
                for (LoadingLayout l : layouts) {
                    l.setRefreshingLabel(label);
                }
            }

            @Override
            public void setPullLabel(CharSequence label) {
                for (LoadingLayout l : layouts) {
                    l.setPullLabel(label);
                }
            }

            @Override
            public void setTextTypeface(Typeface tf) {
                for (LoadingLayout l : layouts) {
                    l.setTextTypeface(tf);
                }
            }

            @Override
            public void setLastUpdatedLabel(CharSequence label) {
                for (LoadingLayout l : layouts) {
                    l.setLastUpdatedLabel(label);
                }
            }

            @Override
            public void setLoadingDrawable(Drawable drawable) {
                for (LoadingLayout l : layouts) {
                    l.setLoadingDrawable(drawable);
                }
            }
        };
    }

    public boolean isRefreshing() {
        return mRefreshing;
    }

    public final void setRefreshing() {
        setRefreshing(true);
    }

    public final void setRefreshing(boolean doScroll) {
        if (!mRefreshing) {
            startRefreshing(mMode.showHeaderLoadingLayout() || !mMode.showFooterLoadingLayout()
                    ? Mode.PULL_FROM_START : Mode.PULL_FROM_END, doScroll);
        }
    }

    public void forceRefresh(boolean doScroll) {
        mRefreshing = false;
        startRefreshing(Mode.PULL_FROM_START, doScroll);
    }

    public final void onRefreshComplete() {
        mRefreshing = false;
        mBeingDragged = false;
        mHeaderLayout.reset();
        mFooterLayout.reset();
        setLoadingLayoutHeight(mHeaderLayout, 0);
        setLoadingLayoutHeight(mFooterLayout, 0);
    }

    private void startRefreshing(Mode from, boolean doScroll) {
        mRefreshing = true;
        mCurrentMode = from;
        LoadingLayout layout = from == Mode.PULL_FROM_END ? mFooterLayout : mHeaderLayout;
        layout.refreshing();
        if (doScroll) {
            setLoadingLayoutHeight(layout, layout.getContentSize());
        }
        if (mOnRefreshListener != null) {
            mOnRefreshListener.onRefresh(this);
        } else if (mOnRefreshListener2 != null) {
            if (from == Mode.PULL_FROM_END) {
                mOnRefreshListener2.onPullUpToRefresh(this);
            } else {
                mOnRefreshListener2.onPullDownToRefresh(this);
            }
        }
    }

    private void setLoadingLayoutHeight(View layout, int height) {
        ViewGroup.LayoutParams lp = layout.getLayoutParams();
        if (lp.height != height) {
            lp.height = height;
            layout.setLayoutParams(lp);
        }
    }

    private boolean isReadyForPull() {
        if (mMode.showHeaderLoadingLayout() && !mInterruptPullStart && isReadyForPullStart()) {
            return true;
        }
        return (mMode == Mode.PULL_FROM_END || mMode == Mode.BOTH) && isReadyForPullEnd();
    }

    private void checkStartDrag(MotionEvent event) {
        float dy = event.getY() - mInitialY;
        float dx = event.getX() - mInitialX;
        if (Math.abs(dy) <= mTouchSlop || Math.abs(dy) <= Math.abs(dx)) {
            return;
        }
        if (dy > 0 && mMode.showHeaderLoadingLayout() && !mInterruptPullStart && isReadyForPullStart()) {
            mCurrentMode = Mode.PULL_FROM_START;
            mBeingDragged = true;
        } else if (dy < 0 && (mMode == Mode.PULL_FROM_END || mMode == Mode.BOTH) && isReadyForPullEnd()) {
            mCurrentMode = Mode.PULL_FROM_END;
            mBeingDragged = true;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (!mMode.permitsPullToRefresh() || mRefreshing) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mInitialY = event.getY();
                mInitialX = event.getX();
                mBeingDragged = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!mBeingDragged) {
                    checkStartDrag(event);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mBeingDragged = false;
                break;
            default:
                break;
        }
        return mBeingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mMode.permitsPullToRefresh() || mRefreshing) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (isReadyForPull()) {
                    mInitialY = event.getY();
                    mInitialX = event.getX();
                    mBeingDragged = false;
                    return true;
                }
                return false;
            case MotionEvent.ACTION_MOVE:
                if (!mBeingDragged) {
                    checkStartDrag(event);
                }
                if (mBeingDragged) {
                    LoadingLayout layout = mCurrentMode == Mode.PULL_FROM_END ? mFooterLayout : mHeaderLayout;
                    int distance = (int) (Math.abs(event.getY() - mInitialY) / FRICTION);
                    setLoadingLayoutHeight(layout, distance);
                    if (distance >= layout.getContentSize()) {
                        layout.releaseToRefresh();
                    } else {
                        layout.pullToRefresh();
                    }
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mBeingDragged) {
                    mBeingDragged = false;
                    LoadingLayout layout = mCurrentMode == Mode.PULL_FROM_END ? mFooterLayout : mHeaderLayout;
                    if (layout.getLayoutParams().height >= layout.getContentSize()) {
                        startRefreshing(mCurrentMode, true);
                    } else {
                        setLoadingLayoutHeight(layout, 0);
                        layout.reset();
                    }
                    return true;
                }
                break;
            default:
                break;
        }
        return false;
    }
}
