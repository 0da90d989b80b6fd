/*
 * Holds one selected student ID string, which can be read and replaced through its getter and
 * setter.
 */
package com.cylalix.eschoolbag.service.model.command;

/**
 *
 * @param <T>
 *           点击学生头像时使用此类
 * 
 */
public class SelectedStudentId<T> {
	/**
	 * The field has the same name as its class; the getter and setter reach it under that name.
	 */
	String SelectedStudentId;

	public SelectedStudentId(String selectedStudentId) {
		SelectedStudentId = selectedStudentId;
	}

	public String getSelectedStudentId() {
		return SelectedStudentId;
	}

	public void setSelectedStudentId(String selectedStudentId) {
		SelectedStudentId = selectedStudentId;
	}
}
