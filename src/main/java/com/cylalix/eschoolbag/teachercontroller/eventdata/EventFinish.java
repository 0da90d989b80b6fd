/*
 * Event carrying a finish flag, false by default, set by the constructor and changeable through
 * its setter.
 */
package com.cylalix.eschoolbag.teachercontroller.eventdata;

public class EventFinish {
	private boolean needFinish = false;

	public EventFinish(boolean b) {
		setNeedFinish(b);
	}

	public boolean isNeedFinish() {
		return needFinish;
	}

	public void setNeedFinish(boolean needFinish) {
		this.needFinish = needFinish;
	}
}
