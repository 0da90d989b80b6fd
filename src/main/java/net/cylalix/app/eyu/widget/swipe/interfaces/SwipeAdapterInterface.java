/*
 * Maps a list position to the swipe layout's resource id.
 */
package net.cylalix.app.eyu.widget.swipe.interfaces;

public interface SwipeAdapterInterface {
    public int getSwipeLayoutResourceId(int position);
}
