package net.cylalix.app.eyu.widget.touchgallery.gallerywidget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import net.cylalix.app.eyu.widget.touchgallery.touchview.TouchImageView;

public class GalleryViewPager extends ViewPager {

    public TouchImageView mCurrentView;

    public GalleryViewPager(Context context) {
        super(context);
    }

    public GalleryViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // An IllegalArgumentException from the pager's touch handling drops the event instead of
        // crashing.
        try {
            return super.onInterceptTouchEvent(event);
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Same guard as for intercepting.
        try {
            return super.onTouchEvent(event);
        } catch (IllegalArgumentException e) {
            return false;
        }
    }
}
