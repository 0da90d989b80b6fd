/*
 * Groups the data for one answer round: a state, a question type, total and current answer counts,
 * the list of right answers, and an option count. Values are stored as given with no checks, so
 * the current count can exceed the total.
 */
package com.cylalix.eschoolbag.teachercontroller.bean;

import java.util.List;

public class StudentAnswer {
	/**
	 * Unlike the other fields, this one is private and is left out of both the full constructor
	 * and toString. It can only be set through setOptionCount and stays 0 until then.
	 */
	private int OptionCount;//答案选项数量
	int AnswerState;
	int QuestionTypes;
	int AnswerSumTimes;
	int CurrentAnswerTimes;
	List<String>RightAnswerList;
	public StudentAnswer() {
		super();
		
	}
	
	/**
	 * Keeps the caller's list itself rather than a copy, so later changes to that list show
	 * through getRightAnswerList.
	 */
	public StudentAnswer(int answerState, int questionTypes,
			int answerSumTimes, int currentAnswerTimes,
			List<String> rightAnswerList) {
		super();
		this.AnswerState = answerState;
		this.QuestionTypes = questionTypes;
		this.AnswerSumTimes = answerSumTimes;
		this.CurrentAnswerTimes = currentAnswerTimes;
		this.RightAnswerList = rightAnswerList;
	}

	public int getCurrentAnswerTimes() {
		return CurrentAnswerTimes;
	}

	public void setCurrentAnswerTimes(int currentAnswerTimes) {
		this.CurrentAnswerTimes = currentAnswerTimes;
	}

	public int getAnswerState() {
		return AnswerState;
	}
	public void setAnswerState(int answerState) {
		this.AnswerState = answerState;
	}
	public int getQuestionTypes() {
		return QuestionTypes;
	}
	public void setQuestionTypes(int questionTypes) {
		this.QuestionTypes = questionTypes;
	}
	public int getAnswerSumTimes() {
		return AnswerSumTimes;
	}
	public void setAnswerSumTimes(int answerSumTimes) {
		this.AnswerSumTimes = answerSumTimes;
	}
	public List<String> getRightAnswerList() {
		return RightAnswerList;
	}
	public void setRightAnswerList(List<String> rightAnswerList) {
		this.RightAnswerList = rightAnswerList;
	}
	
	
	@Override
	public String toString() {
		return "StudentAnswer [AnswerState=" + AnswerState
				+ ", QuestionTypes=" + QuestionTypes + ", AnswerSumTimes="
				+ AnswerSumTimes + ", CurrentAnswerTimes=" + CurrentAnswerTimes
				+ ", RightAnswerList=" + RightAnswerList + "]";
	}

    /**
     * 获取答案的选项数
     */
	public int getOptionCount() {
		return OptionCount;
	}

    /**
     * 设置答案的选项数
     */
	public void setOptionCount(int optionCount) {
		OptionCount = optionCount;
	}
	 
	 
}
