package net.cylalix.app.eyu.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertical picker showing three rows with the middle one selected. One blank row pads each end so
 * the first and last items can reach the middle.
 */
public class WheelView extends ScrollView {

    private static final int OFFSET = 1;
    private static final int DISPLAY_COUNT = OFFSET * 2 + 1;

    private final LinearLayout mViews;
    private final List<String> mItems = new ArrayList<String>();
    private int mItemHeight;
    private int mSelectedIndex;

    private final Runnable mSnapTask = new Runnable() {
        @Override
        public void run() {
            // Guards the division below.
            if (mItemHeight == 0) {
                return;
            }
            int y = getScrollY();
            // Rounds to the nearest row. Example: row height 120, scrollY 170 gives 1.42, so index
            // 1, then scrolls to 120.
            int index = Math.round((float) y / mItemHeight);
            // With no items the min gives -1 and the max lifts it to 0.
            index = Math.max(0, Math.min(mItems.size() - 1, index));
            select(index);
            if (y != index * mItemHeight) {
                smoothScrollTo(0, index * mItemHeight);
            }
        }
    };

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setVerticalScrollBarEnabled(false);
        mViews = new LinearLayout(context);
        mViews.setOrientation(LinearLayout.VERTICAL);
        addView(mViews);
        mItemHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40,
                getResources().getDisplayMetrics());
    }

    public void setItems(List<String> items) {
        mItems.clear();
        if (items != null) {
            mItems.addAll(items);
        }
        mViews.removeAllViews();
        for (int i = 0; i < OFFSET; i++) {
            mViews.addView(createView(""));
        }
        for (String item : mItems) {
            mViews.addView(createView(item));
        }
        for (int i = 0; i < OFFSET; i++) {
            mViews.addView(createView(""));
        }
        // Needs existing layout params on this view. Height is exactly three rows.
        getLayoutParams().height = mItemHeight * DISPLAY_COUNT;
        setLayoutParams(getLayoutParams());
        mSelectedIndex = 0;
        scrollTo(0, 0);
        refreshItemColors();
    }

    public int getSeletedIndex() {
        return mSelectedIndex;
    }

    private void select(int index) {
        mSelectedIndex = index;
        refreshItemColors();
    }

    private TextView createView(String text) {
        TextView tv = new TextView(getContext());
        tv.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, mItemHeight));
        tv.setSingleLine(true);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        tv.setText(text);
        tv.setGravity(Gravity.CENTER);
        return tv;
    }

    private void refreshItemColors() {
        for (int i = 0; i < mViews.getChildCount(); i++) {
            TextView tv = (TextView) mViews.getChildAt(i);
            // Child i shows item i - OFFSET because of the leading blank row.
            tv.setTextColor(i == mSelectedIndex + OFFSET ? Color.parseColor("#0288ce") : Color.parseColor("#bbbbbb"));
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (mItemHeight != 0) {
            // Highlight follows the scroll live; snapping waits for the timer.
            int index = Math.max(0, Math.min(mItems.size() - 1, Math.round((float) t / mItemHeight)));
            if (index != mSelectedIndex) {
                select(index);
            }
        }
        // Each scroll change restarts the 100ms timer, so snapping runs only once scrolling
        // pauses, including after a fling.
        removeCallbacks(mSnapTask);
        postDelayed(mSnapTask, 100);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Also arms the snap on release, in case the finger lifts without a further scroll change.
        if (ev.getAction() == MotionEvent.ACTION_UP) {
            removeCallbacks(mSnapTask);
            postDelayed(mSnapTask, 100);
        }
        return super.onTouchEvent(ev);
    }
}
