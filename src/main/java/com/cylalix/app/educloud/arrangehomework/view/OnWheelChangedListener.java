package com.cylalix.app.educloud.arrangehomework.view;

/**
 * Wheel changed listener interface.
 * <p>The onChanged() method is called whenever current wheel positions is changed</p>
 * <p>Wheel may be change due to scrolling (both by touch-scroll and scroll animation) and due to items layout changes.</p> 
 */
public interface OnWheelChangedListener {
	/**
	 * Callback method to be invoked when current item changed
	 * @param wheel the wheel view whose state has changed
	 * @param oldValue the old value of current item
	 * @param newValue the new value of current item
	 */
	void onChanged(WheelView wheel, int oldValue, int newValue);
}
