/*
 * Event carrying a quit flag plus a message that defaults to an empty string. setMessage returns
 * the same object, so it can be chained as new EventQuit(true).setMessage(text) when posting.
 */
package com.cylalix.eschoolbag.teachercontroller.eventdata;

public class EventQuit {
	private boolean isQuit = false;
	private String message = "";

	public EventQuit(boolean b) {
		setQuit(b);
	}

	public boolean isQuit() {
		return isQuit;
	}

	public void setQuit(boolean quit) {
		isQuit = quit;
	}

	public String getMessage() {
		return message;
	}

	public EventQuit setMessage(String message) {
		this.message = message;
		return this;
	}
}
