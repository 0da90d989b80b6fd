/*
 * Carries one selected student ID string, with no getter or setter, unlike SelectedStudentId.
 */
package com.cylalix.eschoolbag.service.model.command;

/**
 * 
 * @param <T>
 *            点击学生头像时使用此类
 * 
 */
public class SendStudentId<T> {
	String SelectedStudentId;

	public SendStudentId(String selectedStudentId) {
		SelectedStudentId = selectedStudentId;
	}
}
