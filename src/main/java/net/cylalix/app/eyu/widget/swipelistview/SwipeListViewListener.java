package net.cylalix.app.eyu.widget.swipelistview;

/**
 * Listener of actions on view
 */
public interface SwipeListViewListener {
	
	/**
	 * Called when open item
	 * @param position Position of list
	 * @param toRight If should be opened toward the right
	 */
	public void onOpened(int position, boolean toRight);
	
	/**
	 * Called when close item
	 * @param position Position of list
	 * @param fromRight If should be closed from right
	 */
	public void onClosed(int position, boolean fromRight);
	
	/**
	 * Called when user choses the type of change in swipe for item
	 * @param position Position of list
	 * @return 
	 * 		SwipeListView.SWIPE_MODE_DEFAULT
	 * 		SwipeListView.SWIPE_MODE_LEFT
	 * 		SwipeListView.SWIPE_MODE_RIGHT
	 * 		SwipeListView.SWIPE_MODE_BOTH
	 * 		SwipeListView.SWIPE_MODE_NONE
	 */
	public int onChangeSwipeMode(int position);
	
	/**
	 * Called when the list changed
	 */
	public void onListChanged();
	
	/**
	 * Called when the user is swiping
	 * @param position Position of list
	 */
	public void onMove(int position, float x);
	
	/**
	 * Called when the user starts the swipe
	 */
	public void onStartOpen(int position, int action, boolean right);
	
	/**
	 * Called when the user starts the swipe to close
	 */
	public void onStartClose(int position, boolean right);
	
	/**
	 * Called when the user ends the choice mode
	 */
	public void onChoiceEnded();
	
	/**
	 * Called when the user enters in the choice mode
	 */
	public void onChoiceStarted();
	
	/**
	 * Called when the user is selecting an item
	 * @param position Position of list
	 * @param selected If item is selected or not
	 */
	public void onChoiceChanged(int position, boolean selected);
	
	/**
	 * Called when the user has dismissed items
	 * @param reverseSortedPositions
	 */
	public void onDismiss(int[] reverseSortedPositions);
	
	
	/**
	 * Called when the list reaches the first item
	 */
	public void onFirstListItem();
	
	/**
	 * Called when the list reaches the last item
	 */
	public void onLastListItem();

}
