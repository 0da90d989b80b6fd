package com.cylalix.eschoolbag.teachercontroller.bean;

/**
 * Bus event: the classroom PC reports a pupil demonstration.
 */
public class StudentMonNotify {
	private String msg;

	public StudentMonNotify(String msg) {
		// The text is carried as received, and nothing here parses it.
		this.msg = msg;
	}

	public String getMsg() {
		return msg;
	}
}
