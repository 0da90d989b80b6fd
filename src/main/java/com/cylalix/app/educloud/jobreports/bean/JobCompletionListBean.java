package com.cylalix.app.educloud.jobreports.bean;

/**
 * One user of a JobCompletionBean list: id, name and logo, all as text.
 */
public class JobCompletionListBean {
	private String userId;
	private String userName;
	private String userlogo;

	public String getUserId() {
		return userId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getUserlogo() {
		return userlogo;
	}
}
