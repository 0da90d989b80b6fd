package com.cylalix.eschoolbag.teachercontroller.eventdata;

/**
 * Bus event: the classroom PC stopped the timer.
 */
public class EventTimer {
	private boolean isStop;

	public EventTimer(boolean stop) {
		isStop = stop;
	}

	public boolean isStop() {
		return isStop;
	}
}
