/*
 * Holds a wrong question's id, its display number and a correctness flag as plain strings, with a
 * getter and setter for each.
 */
package com.cylalix.app.educloud.studentsanalysis.bean;

public class WrongQuestionContentBean {
	private static final long serialVersionUID = 1L;
	String subjectId; // 题目id
	String subjectNum; // 题目标号
	String ischange; // 是否作对

	public String getSubjectId() {
		return subjectId;
	}

	public void setSubjectId(String subjectId) {
		this.subjectId = subjectId;
	}

	public String getSubjectNum() {
		return subjectNum;
	}

	public void setSubjectNum(String subjectNum) {
		this.subjectNum = subjectNum;
	}

	public String getIschange() {
		return ischange;
	}

	public void setIschange(String ischange) {
		this.ischange = ischange;
	}

}
