/*
 * Wraps one question id, which is set once by the constructor.
 */
package com.cylalix.eschoolbag.teachercontroller.bean;

public class WrittingModel {

	public String questionId;
	public WrittingModel(String questionId) {
		this.questionId = questionId;
	}
}
