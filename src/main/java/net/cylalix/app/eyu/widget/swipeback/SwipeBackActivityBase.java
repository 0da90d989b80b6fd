package net.cylalix.app.eyu.widget.swipeback;

/**
 * An interface that represents activities with swipeback functionality
 */
public interface SwipeBackActivityBase {
    /**
     * @return the SwipeBackLayout associated with this activity.
     */
	public abstract SwipeBackLayout getSwipeBackLayout();

	/**
	 * With false the swipe gesture is ignored and the activity closes only by normal means.
	 */
	public abstract void setSwipeBackEnable(boolean enable);

    /**
     * Scroll out contentView and finish the activity
     */
	public abstract void scrollToFinishActivity();
  
}
