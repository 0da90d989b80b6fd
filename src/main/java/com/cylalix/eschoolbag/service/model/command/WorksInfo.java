/*
 * Holds progress through a set of questions: the current question index, the question total, a
 * flag for whether the current question was received, and the list of WorkQuestionModel entries.
 * Nothing ties the index or the total to the list's size, so code that reads
 * WorkDataModel.get(CurrentQuestionIndex) has to keep them in range itself; for example, index 3
 * against a list of 3 models throws IndexOutOfBoundsException.
 */
package com.cylalix.eschoolbag.service.model.command;

import java.io.Serializable;
import java.util.List;

public class WorksInfo implements Serializable {

	private static final long serialVersionUID = 1L;
	private int CurrentQuestionIndex;
	private int QuestionSum;
	private boolean CurrentQuestionReceiveStatus;
	/**
	 * Serializing this object also serializes each WorkQuestionModel and its nested groups.
	 */
	private List<WorkQuestionModel> WorkDataModel;

	public WorksInfo(int currentQuestionIndex, int questionSum,
			boolean currentQuestionReceiveStatus,
			List<WorkQuestionModel> workDataModel) {
		super();
		CurrentQuestionIndex = currentQuestionIndex;
		QuestionSum = questionSum;
		CurrentQuestionReceiveStatus = currentQuestionReceiveStatus;
		WorkDataModel = workDataModel;
	}

	public int getCurrentQuestionIndex() {
		return CurrentQuestionIndex;
	}

	public void setCurrentQuestionIndex(int currentQuestionIndex) {
		CurrentQuestionIndex = currentQuestionIndex;
	}

	public int getQuestionSum() {
		return QuestionSum;
	}

	public void setQuestionSum(int questionSum) {
		QuestionSum = questionSum;
	}

	public boolean isCurrentQuestionReceiveStatus() {
		return CurrentQuestionReceiveStatus;
	}

	public void setCurrentQuestionReceiveStatus(
			boolean currentQuestionReceiveStatus) {
		CurrentQuestionReceiveStatus = currentQuestionReceiveStatus;
	}

	public List<WorkQuestionModel> getWorkDataModel() {
		return WorkDataModel;
	}

	public void setWorkDataModel(List<WorkQuestionModel> workDataModel) {
		WorkDataModel = workDataModel;
	}

}
