package net.cylalix.app.eyu.widget.ptr;

/**
 * The UI handler to handle all the UI related operations to the header view
 * <p>
 */
public interface PtrUIHandler {

    //头部往下拉的时候回调
    public abstract void onUIRefreshPrepare(PtrFrameLayout frame);

    //头部往下拉回调最大 即做刷新动画时回调
    public abstract void onUIRefreshBegin(PtrFrameLayout frame);

    //刷新完成后回调
    public abstract void onUIRefreshComplete(PtrFrameLayout frame);

    /**
     * Called when the header goes back to its idle state, so the next pull starts clean.
     */
    public abstract void onUIReset(PtrFrameLayout frame);

    /**
     * Called on every header move with the old and new position and scale, so the header can be
     * drawn from the pull distance.
     */
    public abstract void onUIPositionChange(PtrFrameLayout frame, boolean isUnderTouch, byte status, int currentPos, int lastPos, float scaleY, float lastScaleY);

}
