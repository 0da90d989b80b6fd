/*
 * Callback that fills a SwipeMenu with its items.
 */
package net.cylalix.app.eyu.widget.swipemenulistview;

public interface SwipeMenuCreator {

	void create(SwipeMenu menu);

}
