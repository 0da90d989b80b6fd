package net.cylalix.app.eyu.widget.swipe.implments;

import net.cylalix.app.eyu.widget.swipe.interfaces.SwipeAdapterInterface;

/**
 * Holds the swipe mode and the adapter it was created for.
 */
public class SwipeItemMangerImpl {

    public enum Mode {
        Single, Multiple
    }

    /**
     * Single until setMode is called.
     */
    private Mode mode = Mode.Single;
    protected final SwipeAdapterInterface mSwipeAdapterInterface;

    public SwipeItemMangerImpl(SwipeAdapterInterface swipeAdapterInterface) {
        mSwipeAdapterInterface = swipeAdapterInterface;
    }

    public Mode getMode() {
        return mode;
    }

    public void setMode(Mode mode) {
        this.mode = mode;
    }
}
