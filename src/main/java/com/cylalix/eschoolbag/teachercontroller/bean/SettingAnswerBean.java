/*
 * Holds two answer settings as ints, a count and a type. The only constructor requires both
 * values, so the class has no no-argument form.
 */
package com.cylalix.eschoolbag.teachercontroller.bean;

public class SettingAnswerBean {
	 private int AnswerTimes;
	 private int AnswerType;
	public SettingAnswerBean(int answerTimes, int answerType) {
		super();
		this.AnswerTimes = answerTimes;
		this.AnswerType = answerType;
	}
	public int getAnswerTimes() {
		return AnswerTimes;
	}
	public void setAnswerTimes(int answerTimes) {
		this.AnswerTimes = answerTimes;
	}
	public int getAnswerType() {
		return AnswerType;
	}
	public void setAnswerType(int answerType) {
		this.AnswerType = answerType;
	}
	 
}
