package com.cylalix.eschoolbag.teachercontroller.eventdata;

/**
 * Bus event of the connection: 1 reconnecting, 2 gave up reconnecting.
 */
public class EventReconnect {
	private int status;

	public EventReconnect(int status) {
		// Other values are not checked here.
		this.status = status;
	}

	public int getStatus() {
		return status;
	}
}
