/*
 * Event carrying an offline flag, set at construction and changeable later through its setter.
 */
package com.cylalix.eschoolbag.teachercontroller.eventdata;

public class EventOffline {
	private boolean isOffline = false;

	public EventOffline(boolean b) {
		setOffline(b);
	}

	public boolean isOffline() {
		return isOffline;
	}

	public void setOffline(boolean offline) {
		isOffline = offline;
	}
}
