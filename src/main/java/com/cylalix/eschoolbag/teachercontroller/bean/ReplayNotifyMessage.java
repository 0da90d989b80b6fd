package com.cylalix.eschoolbag.teachercontroller.bean;

/**
 * Bus event: the classroom PC acknowledged a command.
 */
public class ReplayNotifyMessage {
	private String msg;

	public ReplayNotifyMessage(String msg) {
		// The text is carried as received, and nothing here parses it.
		this.msg = msg;
	}

	public String getMsg() {
		return msg;
	}
}
