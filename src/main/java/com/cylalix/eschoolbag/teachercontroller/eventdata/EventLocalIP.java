package com.cylalix.eschoolbag.teachercontroller.eventdata;

/**
 * Bus event: the classroom PC sent its file ports.
 */
public class EventLocalIP {
	private boolean isReceived;

	public EventLocalIP(boolean received) {
		isReceived = received;
	}

	public boolean isReceived() {
		return isReceived;
	}
}
