package com.cylalix.eschoolbag.teachercontroller.eventdata;

/**
 * Bus event: the board pages changed. Without a count the page count is 0, which keeps the pages
 * shown.
 */
public class EventBoard {
	private boolean isFinish;
	private int pageCount;
	private int pageIndex;

	/**
	 * Count and index stay 0 here, and a page count of 0 keeps the pages shown.
	 */
	public EventBoard(boolean isFinish) {
		this.isFinish = isFinish;
	}

	public EventBoard(boolean isFinish, int pageCount, int pageIndex) {
		this.isFinish = isFinish;
		this.pageCount = pageCount;
		this.pageIndex = pageIndex;
	}

	public boolean isFinish() {
		return isFinish;
	}

	public int getPageCount() {
		return pageCount;
	}

	public int getPageIndex() {
		return pageIndex;
	}
}
