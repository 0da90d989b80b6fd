/*
 * Declares a no-argument callback for notifying a scroll change.
 */
package net.cylalix.app.eyu.ui.work;

public interface MyScrollChangedListener {
	void onScrollChanged();
}
