package net.cylalix.app.eyu.widget.pinnedlistview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * ListView that draws a copy of the current section row pinned at the top, pushed up by the next
 * section row.
 */
public class PinnedSectionListView extends ListView {

    public interface PinnedSectionListAdapter extends ListAdapter {
        boolean isItemViewTypePinned(int viewType);
    }

    /**
     * Shadow fades from translucent black to transparent below the pinned row.
     */
    private final GradientDrawable mShadowDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
            new int[]{0x40000000, 0x00000000});
    private final int mShadowHeight;
    private boolean mShadowVisible = true;
    private View mPinnedView;
    private int mPinnedPosition = -1;
    private int mPinnedViewType = -1;
    private int mTranslateY;
    private View mIndexbarView;
    /**
     * Caller's scroll listener; the internal listener stays installed and forwards to it.
     */
    private OnScrollListener mDelegateOnScrollListener;

    private final OnScrollListener mOnScrollListener = new OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            if (mDelegateOnScrollListener != null) {
                mDelegateOnScrollListener.onScrollStateChanged(view, scrollState);
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            if (mDelegateOnScrollListener != null) {
                mDelegateOnScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
            }
            // Runs after the caller's listener on every scroll, so the pinned view tracks the
            // visible rows.
            updatePinnedView(firstVisibleItem, visibleItemCount);
        }
    };

    public PinnedSectionListView(Context context) {
        this(context, null);
    }

    public PinnedSectionListView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.listViewStyle);
    }

    public PinnedSectionListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mShadowHeight = (int) (4 * getResources().getDisplayMetrics().density);
        // super is used because the overridden setOnScrollListener only stores a delegate.
        super.setOnScrollListener(mOnScrollListener);
    }

    @Override
    public void setOnScrollListener(OnScrollListener listener) {
        mDelegateOnScrollListener = listener;
    }

    public void setShadowVisible(boolean visible) {
        mShadowVisible = visible;
        invalidate();
    }

    public void setIndexbarView(View indexbarView) {
        mIndexbarView = indexbarView;
    }

    public View getIndexbarView() {
        return mIndexbarView;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // The old pinned view came from the old adapter, so it is dropped before the new adapter
        // is set.
        mPinnedView = null;
        mPinnedPosition = -1;
        super.setAdapter(adapter);
    }

    /**
     * Header-wrapped adapters are unwrapped so the caller's adapter decides which types pin.
     */
    protected boolean isItemViewTypePinned(ListAdapter adapter, int viewType) {
        if (adapter instanceof HeaderViewListAdapter) {
            adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
        }
        return adapter instanceof PinnedSectionListAdapter
                && ((PinnedSectionListAdapter) adapter).isItemViewTypePinned(viewType);
    }

    private boolean isPinned(ListAdapter adapter, int position) {
        if (position < 0 || position >= adapter.getCount()) {
            return false;
        }
        int type = adapter.getItemViewType(position);
        // Negative view types, as given to header and footer rows, never pin.
        return type >= 0 && isItemViewTypePinned(adapter, type);
    }

    private void updatePinnedView(int firstVisibleItem, int visibleItemCount) {
        ListAdapter adapter = getAdapter();
        // No adapter, no rows or nothing visible clears the pinned view.
        if (adapter == null || adapter.getCount() == 0 || visibleItemCount == 0) {
            mPinnedView = null;
            mPinnedPosition = -1;
            return;
        }
        int section = -1;
        // Walks back from the first visible row to the nearest section row at or above it.
        for (int i = firstVisibleItem; i >= 0; i--) {
            if (isPinned(adapter, i)) {
                section = i;
                break;
            }
        }
        // No pin is drawn when there is no section above, or when the section row is itself first
        // and not yet scrolled past the top padding, since the real row is fully visible.
        if (section == -1 || (section == firstVisibleItem && getChildAt(0) != null && getChildAt(0).getTop() >= getPaddingTop())) {
            mPinnedView = null;
            mPinnedPosition = -1;
            invalidate();
            return;
        }
        // A new view is only built when the section changes or none exists.
        if (section != mPinnedPosition || mPinnedView == null) {
            int type = adapter.getItemViewType(section);
            // The old view is offered for reuse only when its type matches, since adapters expect
            // convert views of the requested type.
            View recycled = type == mPinnedViewType ? mPinnedView : null;
            mPinnedView = adapter.getView(section, recycled, this);
            mPinnedViewType = type;
            mPinnedPosition = section;
            ViewGroup.LayoutParams lp = mPinnedView.getLayoutParams();
            // A positive layout height is honoured exactly; otherwise the row takes its natural
            // height.
            int heightSpec = lp != null && lp.height > 0
                    ? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY)
                    : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            int width = getWidth() - getPaddingLeft() - getPaddingRight();
            mPinnedView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightSpec);
            mPinnedView.layout(0, 0, mPinnedView.getMeasuredWidth(), mPinnedView.getMeasuredHeight());
        }
        mTranslateY = 0;
        int pinnedHeight = mPinnedView.getMeasuredHeight();
        // Finds the next visible section row; child i matches adapter position firstVisibleItem +
        // i.
        for (int i = 1; i < visibleItemCount; i++) {
            int position = firstVisibleItem + i;
            if (isPinned(adapter, position)) {
                View next = getChildAt(i);
                if (next != null && next.getTop() < pinnedHeight + getPaddingTop()) {
                    // A negative offset pushes the pin up by the overlap. Example: pin height 40,
                    // padding 0, next section top at 25 gives -15.
                    mTranslateY = next.getTop() - pinnedHeight - getPaddingTop();
                }
                break;
            }
        }
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Drawn after the children so the pinned row sits on top of the list.
        super.dispatchDraw(canvas);
        if (mPinnedView != null) {
            int left = getPaddingLeft();
            int top = getPaddingTop() + mTranslateY;
            canvas.save();
            // Clip top is the padding edge, so a pushed-up pin is cut off there; the clip includes
            // the shadow when shown.
            canvas.clipRect(left, getPaddingTop(), left + mPinnedView.getWidth(),
                    top + mPinnedView.getHeight() + (mShadowVisible ? mShadowHeight : 0));
            canvas.translate(left, top);
            mPinnedView.draw(canvas);
            if (mShadowVisible) {
                mShadowDrawable.setBounds(0, mPinnedView.getHeight(), mPinnedView.getWidth(),
                        mPinnedView.getHeight() + mShadowHeight);
                mShadowDrawable.draw(canvas);
            }
            canvas.restore();
        }
    }
}
