/*
 * Mutable boolean flag: the constructor sets the initial state through setLock, replacing the
 * false default.
 */
package com.cylalix.eschoolbag.teachercontroller.bean;

public class EventLock {
	private boolean isLock=false;
	
	public EventLock(boolean isLock){
		this.setLock(isLock);
	}

	public boolean isLock() {
		return isLock;
	}

	public void setLock(boolean isLock) {
		this.isLock = isLock;
	}

}
