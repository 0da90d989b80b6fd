package net.cylalix.app.eyu.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class SpringBackViewPager extends ViewPager {

    private static final float RESISTANCE = 0.35f;

    private int mCurrentIndex;
    private int mPagerCount;
    private float mLastX;
    private boolean mSpringing;

    public SpringBackViewPager(Context context) {
        super(context);
    }

    public SpringBackViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCurrentIndex(int currentIndex) {
        mCurrentIndex = currentIndex;
    }

    public void setPagerCount(int pagerCount) {
        mPagerCount = pagerCount;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mLastX = ev.getX();
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastX = ev.getX();
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - mLastX;
                boolean atStart = mCurrentIndex == 0 && dx > 0;
                boolean atEnd = mPagerCount > 0 && mCurrentIndex == mPagerCount - 1 && dx < 0;
                if (atStart || atEnd || mSpringing) {
                    mSpringing = true;
                    setTranslationX(dx * RESISTANCE);
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mSpringing) {
                    mSpringing = false;
                    animate().translationX(0).setDuration(200).start();
                }
                break;
            default:
                break;
        }
        return super.onTouchEvent(ev);
    }
}
