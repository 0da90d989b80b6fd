/*
 * Carries a single message string; the no-argument constructor leaves it null until setMsg is
 * called.
 */
package com.cylalix.eschoolbag.teachercontroller.bean;

public class FileUploadSucessEvent {

	private String msg;

	public FileUploadSucessEvent(String msg) {
		this.msg = msg;
	}

	public FileUploadSucessEvent() {
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

}
