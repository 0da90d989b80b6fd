/*
 * Event carrying a stop flag for uploading, set at construction and changeable through its setter.
 */
package com.cylalix.eschoolbag.teachercontroller.eventdata;

public class EventStopUpload {
	private boolean isStop = false;

	public EventStopUpload(boolean b) {
		setStop(b);
	}

	public boolean isStop() {
		return isStop;
	}

	public void setStop(boolean stop) {
		isStop = stop;
	}

}
