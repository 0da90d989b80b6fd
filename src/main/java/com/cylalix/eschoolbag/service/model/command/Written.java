/*
 * Holds the same question progress as WorksInfo, meaning current index, question total and
 * received flag, but without the question list and without being Serializable. The fields are
 * public and also have getters and setters, so they can be changed either way.
 */
package com.cylalix.eschoolbag.service.model.command;

public class Written {
    public int CurrentQuestionIndex;
    public int QuestionSum;
    public boolean CurrentQuestionReceiveStatus;

    /**
     * No check ties the index to the total, so an index of 5 with a total of 3 is kept as given.
     */
    public Written(int currentQuestionIndex, int questionSum,
                   boolean currentQuestionReceiveStatus) {
        super();
        CurrentQuestionIndex = currentQuestionIndex;
        QuestionSum = questionSum;
        CurrentQuestionReceiveStatus = currentQuestionReceiveStatus;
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

}
