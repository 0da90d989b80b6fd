package net.cylalix.app.eyu.widget;

import android.animation.ArgbEvaluator;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * The background fades between the page colors while the pager scrolls. Pages past the fifth reuse
 * the colors in order.
 */
public class ColorAnimationView extends View implements ViewPager.OnPageChangeListener {

    private static final int[] COLORS = {0xFF45C018, 0xFF0288CE, 0xFFFF9800, 0xFFE91E63, 0xFF673AB7};

    private final ArgbEvaluator mEvaluator = new ArgbEvaluator();
    private ViewPager.OnPageChangeListener mPageChangeListener;
    private int mCount;

    public ColorAnimationView(Context context) {
        this(context, null);
    }

    public ColorAnimationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(COLORS[0]);
    }

    /**
     * Takes over the pager's listener. Other code must register through setOnPageChangeListener
     * here to keep getting page events.
     */
    public void setmViewPager(ViewPager viewPager, int count) {
        mCount = count;
        viewPager.setOnPageChangeListener(this);
        setBackgroundColor(colorAt(viewPager.getCurrentItem()));
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        mPageChangeListener = listener;
    }

    private int colorAt(int position) {
        return COLORS[position % COLORS.length];
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // next never passes the last page: with mCount 3, position 2 gives next 2, so nothing
        // fades past the end.
        int next = Math.min(position + 1, Math.max(mCount - 1, 0));
        // Offset 0.5 gives the color midway between the two pages.
        setBackgroundColor((Integer) mEvaluator.evaluate(positionOffset, colorAt(position), colorAt(next)));
        if (mPageChangeListener != null) {
            mPageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        if (mPageChangeListener != null) {
            mPageChangeListener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (mPageChangeListener != null) {
            mPageChangeListener.onPageScrollStateChanged(state);
        }
    }
}
