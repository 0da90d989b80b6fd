package net.cylalix.app.eyu.widget.ptr;

import android.view.View;

/**
 * The handler to check whether to do refresh operation
 * <p>
 */
public interface PtrHandler {

    //子类必须重写该方法
    public abstract boolean checkCanDoRefresh(final PtrFrameLayout frame, final View content, final View header);

    /**
     * Called once the pull passes the refresh point; the implementation starts loading and later
     * finishes the refresh on the frame.
     */
    public abstract void onRefreshBegin(final PtrFrameLayout frame);

}
