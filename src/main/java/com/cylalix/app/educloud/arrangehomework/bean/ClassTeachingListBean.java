package com.cylalix.app.educloud.arrangehomework.bean;

import java.io.Serializable;

/**
 * One class the teacher teaches: its id, name, size, subject and textbook.
 */
public class ClassTeachingListBean implements Serializable {

	/**
	 * Every field is kept as text as given, counts included, like classTotal.
	 */
	private String classId;
	private String className;
	private String classTotal;
	private String subjectName;
	/**
	 * The textbook of the class's subject.
	 */
	private String textBookId;

	public String getClassId() {
		return classId;
	}

	public void setClassId(String classId) {
		this.classId = classId;
	}

	public String getClassName() {
		return className;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	public void setClassTotal(String classTotal) {
		this.classTotal = classTotal;
	}

	public String getSubjectName() {
		return subjectName;
	}

	public void setSubjectName(String subjectName) {
		this.subjectName = subjectName;
	}

	public String getTextBookId() {
		return textBookId;
	}

	public void setTextBookId(String textBookId) {
		this.textBookId = textBookId;
	}

}
