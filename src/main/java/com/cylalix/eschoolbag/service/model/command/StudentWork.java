/*
 * Records one student's submission state: ID, real name, whether the work was submitted, and a
 * separate check flag. The constructor does not set the check flag, so it starts false until
 * setCheck is called.
 */
package com.cylalix.eschoolbag.service.model.command;

import java.io.Serializable;

public class StudentWork implements Serializable {
	/**
	 * A fixed serialVersionUID keeps serialized objects readable across builds as long as the
	 * fields stay compatible.
	 */
	private static final long serialVersionUID = 1L;
	private String StudentId;
	private String RealName;
	private boolean IsSubmit;
	private boolean isCheck;

	public StudentWork(String studentId, String realName, boolean isSubmit) {
		super();
		StudentId = studentId;
		RealName = realName;
		IsSubmit = isSubmit;
	}

	public String getStudentId() {
		return StudentId;
	}

	public void setStudentId(String studentId) {
		StudentId = studentId;
	}

	public String getRealName() {
		return RealName;
	}

	public void setRealName(String realName) {
		RealName = realName;
	}

	/**
	 * The getter is named isIsSubmit because the field name itself begins with Is.
	 */
	public boolean isIsSubmit() {
		return IsSubmit;
	}

	public void setIsSubmit(boolean isSubmit) {
		IsSubmit = isSubmit;
	}

	public boolean isCheck() {
		return isCheck;
	}

	public void setCheck(boolean isCheck) {
		this.isCheck = isCheck;
	}

}
