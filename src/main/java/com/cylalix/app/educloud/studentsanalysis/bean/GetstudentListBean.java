package com.cylalix.app.educloud.studentsanalysis.bean;

import java.io.Serializable;

public class GetstudentListBean implements Serializable {
	/**
	 * Fixed at 1 so serialized copies keep matching this class.
	 */
	private static final long serialVersionUID = 1L;
	private String studentId;
	private String studentName;

	public String getStudentId() {
		return studentId;
	}

	public String getStudentName() {
		return studentName;
	}
}
