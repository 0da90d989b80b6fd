/*
 * Event carrying a login flag that is fixed at construction and cannot be changed.
 */
package com.cylalix.eschoolbag.teachercontroller.eventdata;

public class EventLogin {
	private boolean isLogin = false;

	public EventLogin(boolean b) {
		isLogin = b;
	}

	public boolean isLogin() {
		return isLogin;
	}
}
