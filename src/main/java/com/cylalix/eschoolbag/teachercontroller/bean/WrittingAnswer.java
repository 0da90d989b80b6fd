/*
 * Holds one student's answer: a name, an id and image data kept as a string.
 */
package com.cylalix.eschoolbag.teachercontroller.bean;

public class WrittingAnswer {
	public String studentName;
	public String studentId;
	public String answerImageData;

	public WrittingAnswer() {
	}

	@Override
	public String toString() {
		return "WrittingAnswer [studentName=" + studentName + ", studentId="
				+ studentId + ", answerImageData=" + answerImageData + "]";
	}

}
