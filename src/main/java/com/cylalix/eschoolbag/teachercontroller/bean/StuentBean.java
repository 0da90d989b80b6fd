/*
 * Holds one student's answer entry in public fields, with no accessors.
 */
package com.cylalix.eschoolbag.teachercontroller.bean;

import java.io.Serializable;

public class StuentBean implements Serializable {

	/**
	 * A fixed serialVersionUID keeps serialized objects readable across builds as long as the
	 * field layout stays compatible.
	 */
	private static final long serialVersionUID = 1L;
	public String questionId;
	public String studentID;
	public String studentName;
	public String answerThumbImagePath;
	public String groupId;
	public String groupName;
	public boolean isCheck;
	public boolean isCommit;
	/**
	 * The text leaves out isCheck and isCommit.
	 */
	@Override
	public String toString() {
		return "StuentBean [questionId=" + questionId + ", studentID="
				+ studentID + ", studentName=" + studentName
				+ ", answerThumbImagePath=" + answerThumbImagePath
				+ ", groupId=" + groupId + ", groupName=" + groupName + "]";
	}
	
}
