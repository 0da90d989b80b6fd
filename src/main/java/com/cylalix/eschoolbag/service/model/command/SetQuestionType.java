/*
 * Carries a question type and an option count, which toString prints as, e.g., SetQuestionType
 * [QuestionType=2,OptionCount=4].
 */
package com.cylalix.eschoolbag.service.model.command;

public class SetQuestionType<T> {
	int QuestionType;
	int OptionCount;

	/**
	 * With this constructor OptionCount keeps its default of 0.
	 */
	public SetQuestionType(int questionType) {
		QuestionType = questionType;
	}
	/**
	 * The second argument is stored as OptionCount.
	 */
	public SetQuestionType(int questionType,int questionCount) {
		QuestionType = questionType;
		OptionCount = questionCount;
	}

	@Override
	public String toString() {
		return "SetQuestionType [QuestionType=" + QuestionType + ",OptionCount=" + OptionCount + "]";
	}
}
