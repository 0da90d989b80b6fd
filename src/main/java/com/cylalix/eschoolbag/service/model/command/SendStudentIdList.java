/*
 * Exposes a public list of student ID strings, stored as the reference passed in.
 */
package com.cylalix.eschoolbag.service.model.command;

import java.util.List;

public class SendStudentIdList {

	public List<String> studentList;

	public SendStudentIdList(List<String> studentList) {
		super();
		this.studentList = studentList;
	}

}
