package net.cylalix.app.eyu.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Horizontal tab row bound to a ViewPager: one TextView per page, an indicator under the current
 * tab that slides with the swipe offset, and a thin underline across the whole strip.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

    private final LinearLayout mTabsContainer;
    private final Paint mRectPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final PageListener mPageListener = new PageListener();
    private ViewPager.OnPageChangeListener mDelegatePageListener;
    private ViewPager mPager;
    private int mTabCount;
    private int mCurrentPosition;
    private float mCurrentPositionOffset;
    private boolean mShouldExpand;
    private int mTabPadding;
    private final int mIndicatorHeight;
    private final int mUnderlineHeight;
    private final int mIndicatorColor = 0xFF45C018;
    private final int mUnderlineColor = 0x1A000000;
    private final int mTextColor = 0xFF666666;
    private final int mSelectedTextColor = 0xFF45C018;
    private final int mTextSize;

    public PagerSlidingTabStrip(Context context) {
        this(context, null);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFillViewport(true);
        // ViewGroups skip onDraw by default; without this the indicator and underline never
        // appear.
        setWillNotDraw(false);
        setHorizontalScrollBarEnabled(false);
        mTabsContainer = new LinearLayout(context);
        mTabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        addView(mTabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        float density = getResources().getDisplayMetrics().density;
        mIndicatorHeight = (int) (3 * density);
        mUnderlineHeight = (int) (1 * density);
        mTabPadding = (int) (24 * density);
        mTextSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 15, getResources().getDisplayMetrics());
        mRectPaint.setStyle(Paint.Style.FILL);
    }

    /**
     * The pager must already have an adapter, otherwise this throws. It replaces the pager's page
     * change listener, so other listeners must go through setOnPageChangeListener here.
     */
    public void setViewPager(ViewPager pager) {
        mPager = pager;
        if (pager.getAdapter() == null) {
            throw new IllegalStateException("ViewPager does not have adapter instance.");
        }
        pager.setOnPageChangeListener(mPageListener);
        notifyDataSetChanged();
    }

    /**
     * Receives every pager callback after the strip has handled it.
     */
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        mDelegatePageListener = listener;
    }

    /**
     * Tab layout params are chosen only when tabs are built, so they are rebuilt, and only once a
     * pager is set.
     */
    public void setShouldExpand(boolean shouldExpand) {
        mShouldExpand = shouldExpand;
        if (mPager != null) {
            notifyDataSetChanged();
        }
    }

    /**
     * Restyles existing tabs only.
     */
    public void setTabPaddingLeftRight(int paddingPx) {
        mTabPadding = paddingPx;
        updateTabStyles();
    }

    /**
     * Rebuilds every tab from the adapter; call after the page count or titles change. Needs
     * setViewPager first. Null titles show as empty text.
     */
    public void notifyDataSetChanged() {
        mTabsContainer.removeAllViews();
        mTabCount = mPager.getAdapter().getCount();
        for (int i = 0; i < mTabCount; i++) {
            CharSequence title = mPager.getAdapter().getPageTitle(i);
            addTab(i, title == null ? "" : title.toString());
        }
        mCurrentPosition = mPager.getCurrentItem();
        updateTabStyles();
    }

    private void addTab(final int position, String title) {
        TextView tab = new TextView(getContext());
        tab.setText(title);
        tab.setGravity(Gravity.CENTER);
        tab.setSingleLine();
        tab.setFocusable(true);
        tab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mPager.setCurrentItem(position);
            }
        });
        // Expanded tabs get width 0 and weight 1, so they share the width equally; otherwise each
        // wraps its text.
        LinearLayout.LayoutParams lp = mShouldExpand
                ? new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f)
                : new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        mTabsContainer.addView(tab, position, lp);
    }

    private void updateTabStyles() {
        for (int i = 0; i < mTabsContainer.getChildCount(); i++) {
            TextView tab = (TextView) mTabsContainer.getChildAt(i);
            tab.setPadding(mTabPadding, 0, mTabPadding, 0);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSize);
            tab.setTextColor(i == mCurrentPosition ? mSelectedTextColor : mTextColor);
        }
    }

    /**
     * Scrolls so the tab at position, plus offset pixels into it, sits a third of the way from the
     * left edge. Example: tab left 600, offset 0, width 900 gives scrollX 300. The first tab at
     * offset 0 stays flush left.
     */
    private void scrollToChild(int position, int offset) {
        if (mTabCount == 0 || position >= mTabsContainer.getChildCount()) {
            return;
        }
        int newScrollX = mTabsContainer.getChildAt(position).getLeft() + offset;
        if (position > 0 || offset > 0) {
            newScrollX -= getWidth() / 3;
        }
        scrollTo(newScrollX, 0);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Nothing to draw before tabs exist or when the position has no tab.
        if (isInEditMode() || mTabCount == 0 || mCurrentPosition >= mTabsContainer.getChildCount()) {
            return;
        }
        int height = getHeight();
        View currentTab = mTabsContainer.getChildAt(mCurrentPosition);
        float lineLeft = currentTab.getLeft();
        float lineRight = currentTab.getRight();
        // While swiping, the indicator edges are interpolated toward the next tab. Example: offset
        // 0.25, current left 0, next left 200 gives left 50.
        if (mCurrentPositionOffset > 0f && mCurrentPosition < mTabCount - 1) {
            View nextTab = mTabsContainer.getChildAt(mCurrentPosition + 1);
            lineLeft = mCurrentPositionOffset * nextTab.getLeft() + (1f - mCurrentPositionOffset) * lineLeft;
            lineRight = mCurrentPositionOffset * nextTab.getRight() + (1f - mCurrentPositionOffset) * lineRight;
        }
        mRectPaint.setColor(mIndicatorColor);
        canvas.drawRect(lineLeft, height - mIndicatorHeight, lineRight, height, mRectPaint);
        mRectPaint.setColor(mUnderlineColor);
        // Spans the container, not the viewport, so the underline also covers tabs scrolled off
        // screen.
        canvas.drawRect(0, height - mUnderlineHeight, mTabsContainer.getWidth(), height, mRectPaint);
    }

    private class PageListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            mCurrentPosition = position;
            mCurrentPositionOffset = positionOffset;
            if (position < mTabsContainer.getChildCount()) {
                scrollToChild(position, (int) (positionOffset * mTabsContainer.getChildAt(position).getWidth()));
            }
            invalidate();
            if (mDelegatePageListener != null) {
                mDelegatePageListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // Once scrolling settles, aligns the strip to the selected tab with no offset.
            if (state == ViewPager.SCROLL_STATE_IDLE) {
                scrollToChild(mPager.getCurrentItem(), 0);
            }
            if (mDelegatePageListener != null) {
                mDelegatePageListener.onPageScrollStateChanged(state);
            }
        }

        @Override
        public void onPageSelected(int position) {
            mCurrentPosition = position;
            // Zero offset keeps the indicator exactly under the new tab until the next scroll
            // callback.
            mCurrentPositionOffset = 0f;
            updateTabStyles();
            invalidate();
            if (mDelegatePageListener != null) {
                mDelegatePageListener.onPageSelected(position);
            }
        }
    }
}
