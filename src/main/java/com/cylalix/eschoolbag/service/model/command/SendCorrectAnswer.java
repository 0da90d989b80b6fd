/*
 * Pairs an answer string with an integer answer type, both set once in the constructor.
 */
package com.cylalix.eschoolbag.service.model.command;

public class SendCorrectAnswer<T> {
    String CorrectAnswer;
    int AnswerType;

    public SendCorrectAnswer(String correctAnswer, int answerType) {
        CorrectAnswer = correctAnswer;
        AnswerType = answerType;
    }
}
