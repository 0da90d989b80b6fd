/*
 * Serializable response carrying a result code, its description and the list of HomeWorkItem
 * entries returned with it, read through getters.
 */
package com.cylalix.app.educloud.entity;

import java.io.Serializable;
import java.util.List;

public class HomeWorkList implements Serializable{
	private static final long serialVersionUID = 1L;
	String result;
	String resultdesc;
	List<HomeWorkItem> homeworkList;
	public String getResult() {
		return result;
	}
	public String getResultdesc() {
		return resultdesc;
	}
	
	public List<HomeWorkItem> getHomeworkList() {
		return homeworkList;
	}
	
}
