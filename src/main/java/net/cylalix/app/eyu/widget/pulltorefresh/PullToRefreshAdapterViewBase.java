package net.cylalix.app.eyu.widget.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListAdapter;

/**
 * Pull-to-refresh base for AbsListView content, adding adapter, click and empty-view helpers.
 */
public abstract class PullToRefreshAdapterViewBase<T extends AbsListView> extends PullToRefreshBase<T> {

    private View mEmptyView;

    public PullToRefreshAdapterViewBase(Context context) {
        super(context);
    }

    public PullToRefreshAdapterViewBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(ListAdapter adapter) {
        getRefreshableView().setAdapter(adapter);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        getRefreshableView().setOnItemClickListener(listener);
    }

    public final void setEmptyView(View emptyView) {
        FrameLayout wrapper = getRefreshableViewWrapper();
        if (mEmptyView != null && mEmptyView.getParent() == wrapper) {
            wrapper.removeView(mEmptyView);
        }
        if (emptyView != null) {
            // Clickable so touches on the empty view do not fall through to the list beneath.
            emptyView.setClickable(true);
            ViewParent parent = emptyView.getParent();
            // The view is detached from any other parent before being added to the wrapper,
            // filling it.
            if (parent instanceof ViewGroup && parent != wrapper) {
                ((ViewGroup) parent).removeView(emptyView);
            }
            if (emptyView.getParent() == null) {
                wrapper.addView(emptyView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
            }
        }
        // null clears the list's empty view; the previous one has already been removed from the
        // wrapper.
        getRefreshableView().setEmptyView(emptyView);
        mEmptyView = emptyView;
    }

    @Override
    protected boolean isReadyForPullStart() {
        T view = getRefreshableView();
        // An empty list, or one with no laid-out children, is always ready to pull.
        if (view.getCount() == 0 || view.getChildCount() == 0) {
            return true;
        }
        // Ready only when the first row is shown and its top has not scrolled above the padding.
        return view.getFirstVisiblePosition() == 0 && view.getChildAt(0).getTop() >= view.getPaddingTop();
    }

    @Override
    protected boolean isReadyForPullEnd() {
        T view = getRefreshableView();
        int count = view.getCount();
        if (count == 0 || view.getChildCount() == 0) {
            return true;
        }
        // Not ready until the last item is at least partly visible.
        if (view.getLastVisiblePosition() < count - 1) {
            return false;
        }
        View last = view.getChildAt(view.getChildCount() - 1);
        // The last child's bottom must sit within the bottom padding.
        return last != null && last.getBottom() <= view.getHeight() - view.getPaddingBottom();
    }
}
