package com.cylalix.eschoolbag.teachercontroller.eventdata;

/**
 * Bus event: the classroom PC sent its file ports.
 */
public class EventLocalIP {
	private boolean isReceived;

	public EventLocalIP(boolean b) {
		// Only the flag travels. The ports themselves are not in this event.
		isReceived = b;
	}

	public boolean isReceived() {
		return isReceived;
	}
}
