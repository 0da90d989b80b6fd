package com.cylalix.app.educloud.jobreports.bean;

import java.util.List;

/**
 * A completion report: result, resultDesc, and num and nonNum kept as text, with userList and
 * nonuserList holding one JobCompletionListBean per user.
 */
public class JobCompletionBean {
	private String result;
	private String resultDesc;
	private String num;
	private String nonNum;
	private List<JobCompletionListBean> userList;
	private List<JobCompletionListBean> nonuserList;

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}

	public void setResultDesc(String resultDesc) {
		this.resultDesc = resultDesc;
	}

	public String getNum() {
		return num;
	}

	public void setNum(String num) {
		this.num = num;
	}

	public String getNonNum() {
		return nonNum;
	}

	public void setNonNum(String nonNum) {
		this.nonNum = nonNum;
	}

	public List<JobCompletionListBean> getUserList() {
		return userList;
	}

	public void setUserList(List<JobCompletionListBean> userList) {
		this.userList = userList;
	}

	public List<JobCompletionListBean> getNonuserList() {
		return nonuserList;
	}

	public void setNonuserList(List<JobCompletionListBean> nonuserList) {
		this.nonuserList = nonuserList;
	}
}
