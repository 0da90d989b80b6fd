/*
 * Pairs an answer count with a right-answer string; toString prints both, e.g. SetResult
 * [answerTimes=3, rightAnswer=A], and prints null for the answer when none was given.
 */
package com.cylalix.eschoolbag.service.model.command;

/**
 * @param <T>
 *            用于学生收到老师结束后，将结果返回给老师
 */

public class SetResult<T> {

	int answerTimes;
	String rightAnswer;

	public SetResult(int answerTimes, String rightAnswer) {
		super();
		this.answerTimes = answerTimes;
		this.rightAnswer = rightAnswer;
	}

	@Override
	public String toString() {
		return "SetResult [answerTimes=" + answerTimes + ", rightAnswer="
				+ rightAnswer + "]";
	}
}
