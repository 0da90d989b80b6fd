/*
 * Serializable record of one class: its id, name, total and textbook id, all kept as strings and
 * exposed only through getters.
 */
package com.cylalix.app.educloud.entity;

import java.io.Serializable;

public class ClassItem implements Serializable {
	private static final long serialVersionUID = 1L;
	String classId;
	String className;
	String classTotal;
	String textbookId;
	public String getClassId() {
		return classId;
	}
	public String getClassName() {
		return className;
	}
	public String getClassTotal() {
		return classTotal;
	}
	public String getTextbookId() {
		return textbookId;
	}
	
}
