package net.cylalix.app.eyu.widget.photoview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import net.cylalix.app.eyu.widget.SpringBackViewPager;

/**
 * Pager used with photo views; its only change is how errors thrown while intercepting touches are
 * handled.
 */
public class HackyViewPager extends SpringBackViewPager {

    public HackyViewPager(Context context) {
        super(context);
    }

    public HackyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            return false;
        }
    }
}
