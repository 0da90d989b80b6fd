/*
 * Describes one question: its ID, its title, the IDs of the students it concerns, and a list of
 * SortStudents groups. The three-argument constructor leaves the group list null, and the
 * no-argument constructor leaves every field null, so callers must set whatever they later read.
 * All lists are kept by reference through the constructors and setters.
 */
package com.cylalix.eschoolbag.service.model.command;

import java.io.Serializable;
import java.util.List;

public class WorkQuestionModel implements Serializable{
	
	private static final long serialVersionUID = 1L;
	private String QuestionId;
	private String QuestionTitle;
	private List<String> StudentIdList;
	/**
	 * Serializing this model also serializes each SortStudents group and, through it, the student
	 * beans.
	 */
	private List<SortStudents> mSortStudents;
	
	public WorkQuestionModel() {
	}
	
	public WorkQuestionModel(String questionId, String questionTitle,
			List<String> studentIdList) {
		super();
		QuestionId = questionId;
		QuestionTitle = questionTitle;
		StudentIdList = studentIdList;
	}

	public String getQuestionId() {
		return QuestionId;
	}

	public void setQuestionId(String questionId) {
		QuestionId = questionId;
	}

	public String getQuestionTitle() {
		return QuestionTitle;
	}

	public void setQuestionTitle(String questionTitle) {
		QuestionTitle = questionTitle;
	}

	public List<String> getStudentIdList() {
		return StudentIdList;
	}

	public void setStudentIdList(List<String> studentIdList) {
		StudentIdList = studentIdList;
	}

	public List<SortStudents> getmSortStudents() {
		return mSortStudents;
	}

	public void setmSortStudents(List<SortStudents> mSortStudents) {
		this.mSortStudents = mSortStudents;
	}
	
}
