/*
 * Event whose public finish flag is set once by the constructor.
 */
package com.cylalix.eschoolbag.teachercontroller.eventdata;

public class EventUpLoad {
	public boolean isFinish;

	public EventUpLoad(boolean b) {
		isFinish = b;
	}
}
