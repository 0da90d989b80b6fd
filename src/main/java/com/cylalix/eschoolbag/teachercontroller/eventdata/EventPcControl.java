/*
 * Event carrying a PC-control flag, false by default, set by the constructor and changeable
 * through its setter.
 */
package com.cylalix.eschoolbag.teachercontroller.eventdata;

public class EventPcControl {
	private boolean isPcControled = false;

	public EventPcControl(boolean b) {
		setPcControled(b);
	}

	public boolean isPcControled() {
		return isPcControled;
	}

	public void setPcControled(boolean pcControled) {
		isPcControled = pcControled;
	}
}
