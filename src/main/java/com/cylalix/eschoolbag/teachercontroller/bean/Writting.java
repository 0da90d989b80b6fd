/*
 * Wraps one question id, which is set by the constructor.
 */
package com.cylalix.eschoolbag.teachercontroller.bean;

public class Writting {

	public Writting(String currentQuestionId) {
		super();
		this.currentQuestionId = currentQuestionId;
	}

	public String currentQuestionId;
}
