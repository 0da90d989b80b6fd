package com.cylalix.app.educloud.studentsanalysis.bean;

import java.io.Serializable;

/**
 * Serializable with a fixed serialVersionUID; it has getters only and no setters.
 */
public class MyErrorSubjectListBean implements Serializable {
	private static final long serialVersionUID = 1L;
	private String textbookId;
	private String subjectName;

	public String getTextbookId() {
		return textbookId;
	}

	public String getSubjectName() {
		return subjectName;
	}
}
