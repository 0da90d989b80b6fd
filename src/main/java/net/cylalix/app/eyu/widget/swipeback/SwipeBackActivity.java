package net.cylalix.app.eyu.widget.swipeback;

import android.os.Bundle;

import net.cylalix.app.eyu.ui.BaseActivity;

public class SwipeBackActivity extends BaseActivity implements SwipeBackActivityBase {

    private SwipeBackLayout mSwipeBackLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created early so that getSwipeBackLayout and setSwipeBackEnable work from onCreate
        // onward.
        mSwipeBackLayout = new SwipeBackLayout(this);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Attaching waits until onPostCreate so that content set during a subclass's onCreate is
        // already in the decor and can be moved.
        mSwipeBackLayout.attachToActivity(this);
    }

    @Override
    public SwipeBackLayout getSwipeBackLayout() {
        return mSwipeBackLayout;
    }

    @Override
    public void setSwipeBackEnable(boolean enable) {
        mSwipeBackLayout.setEnableGesture(enable);
    }

    @Override
    public void scrollToFinishActivity() {
        mSwipeBackLayout.scrollToFinishActivity();
    }
}
