package net.cylalix.app.eyu.ui.work.manager;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

/**
 * A linear layout manager that sizes the list to the sum of its items, so a wrap_content
 * RecyclerView fits its content.
 */
public class WrappingLayoutManager extends LinearLayoutManager {

    private final Rect mInsets = new Rect();

    public WrappingLayoutManager(Context context) {
        super(context);
    }

    /**
     * Auto-measure is off, so RecyclerView calls the onMeasure override below instead of measuring
     * by itself.
     */
    @Override
    public boolean isAutoMeasureEnabled() {
        return false;
    }

    @Override
    public void onMeasure(RecyclerView.Recycler recycler, RecyclerView.State state, int widthSpec, int heightSpec) {
        int widthMode = View.MeasureSpec.getMode(widthSpec);
        int heightMode = View.MeasureSpec.getMode(heightSpec);
        int widthSize = View.MeasureSpec.getSize(widthSpec);
        int heightSize = View.MeasureSpec.getSize(heightSpec);
        int width = 0;
        int height = 0;
        // In pre-layout no item is measured, so the size is padding only. Otherwise every item is
        // bound and measured on each pass, and the cost grows with item count.
        int count = state.isPreLayout() ? 0 : state.getItemCount();
        for (int i = 0; i < count; i++) {
            View view = recycler.getViewForPosition(i);
            RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) view.getLayoutParams();
            int childWidthSpec = ViewGroup.getChildMeasureSpec(widthSpec,
                    getPaddingLeft() + getPaddingRight(), lp.width);
            int childHeightSpec = ViewGroup.getChildMeasureSpec(heightSpec,
                    getPaddingTop() + getPaddingBottom(), lp.height);
            // The scrolling axis is left unconstrained so each item reports its full natural
            // length.
            if (getOrientation() == HORIZONTAL) {
                childWidthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            } else {
                childHeightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            }
            view.measure(childWidthSpec, childHeightSpec);
            calculateItemDecorationsForChild(view, mInsets);
            int childWidth = view.getMeasuredWidth() + mInsets.left + mInsets.right + lp.leftMargin + lp.rightMargin;
            int childHeight = view.getMeasuredHeight() + mInsets.top + mInsets.bottom + lp.topMargin + lp.bottomMargin;
            // Each view goes back to the recycler right after measuring, so measuring holds on to
            // no views.
            recycler.recycleView(view);
            if (getOrientation() == HORIZONTAL) {
                width += childWidth;
                height = Math.max(height, childHeight);
            } else {
                height += childHeight;
                width = Math.max(width, childWidth);
            }
        }
        width += getPaddingLeft() + getPaddingRight();
        height += getPaddingTop() + getPaddingBottom();
        // Parent limits win. EXACTLY takes the given size, AT_MOST caps the sum, and UNSPECIFIED
        // keeps it. For example, three 100px rows plus 10px padding on each side under AT_MOST 250
        // give min(320, 250) = 250.
        if (widthMode == View.MeasureSpec.EXACTLY) {
            width = widthSize;
        } else if (widthMode == View.MeasureSpec.AT_MOST) {
            width = Math.min(width, widthSize);
        }
        if (heightMode == View.MeasureSpec.EXACTLY) {
            height = heightSize;
        } else if (heightMode == View.MeasureSpec.AT_MOST) {
            height = Math.min(height, heightSize);
        }
        setMeasuredDimension(width, height);
    }
}
