/*
 * Holds one list of extended class session records, storing the constructor's list reference as
 * given, with no copy or null check.
 */
package com.cylalix.eschoolbag.service.heartbeat.bean;

import java.util.List;

public class EventLoginedList {
	
	private List<ClassSuperBean> loginedClass;
	
	public EventLoginedList(List<ClassSuperBean> list) {
		this.setLoginedClass(list);
	}

	public List<ClassSuperBean> getLoginedClass() {
		return loginedClass;
	}

	public void setLoginedClass(List<ClassSuperBean> loginedClass) {
		this.loginedClass = loginedClass;
	}

}
