package com.cylalix.app.educloud.studentsanalysis.bean;

import java.io.Serializable;

/**
 * Serializable so the picker can return it as the "data" extra. Gson fills the fields by name.
 */
public class GetTextbookListBean implements Serializable {
	private static final long serialVersionUID = 1L;
	private String textbookId;
	private String textbookName;

	public String getTextbookId() {
		return textbookId;
	}

	public String getTextbookName() {
		return textbookName;
	}
}
