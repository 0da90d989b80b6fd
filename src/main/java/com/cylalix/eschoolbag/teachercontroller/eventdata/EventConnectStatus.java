/*
 * Event object carrying a connection flag; reading the flag also logs its value at debug level.
 */
package com.cylalix.eschoolbag.teachercontroller.eventdata;

import android.util.Log;

public class EventConnectStatus {
	private boolean isConnected = false;

	public EventConnectStatus(boolean b) {
		isConnected = b;
	}

	public boolean isConnected() {
		Log.d("EventConnectStatus","isConnected: " + isConnected);
		return isConnected;
	}
}
