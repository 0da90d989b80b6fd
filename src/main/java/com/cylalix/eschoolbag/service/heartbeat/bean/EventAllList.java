/*
 * Wraps a list of extended class session records in one object, storing the given list reference
 * without copying.
 */
package com.cylalix.eschoolbag.service.heartbeat.bean;

import java.util.List;

/**一个消息对象*/
public class EventAllList {
	
	private List<ClassSuperBean> allClass;
	
	public EventAllList(List<ClassSuperBean> list) {
		this.setAllClass(list);
	}

	public List<ClassSuperBean> getAllClass() {
		return allClass;
	}

	public void setAllClass(List<ClassSuperBean> allClass) {
		this.allClass = allClass;
	}
	

}
