package com.cylalix.eschoolbag.teachercontroller.bean;

/**
 * Why the classroom PC refused control.
 */
public class FailedControlBean {
	/**
	 * Stays null until setMessage is called.
	 */
	private String message;

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}
}
