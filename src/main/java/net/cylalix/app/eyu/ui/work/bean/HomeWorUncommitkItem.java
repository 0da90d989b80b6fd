package net.cylalix.app.eyu.ui.work.bean;

import java.io.Serializable;

/**
 * 作业提交名单中的一个学生。
 */
public class HomeWorUncommitkItem implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Plain holder with no parser. Every field is null until set, and isCommit is kept as a
	 * string.
	 */
	private String sid;
	private String sName;
	private String isCommit;

	public String getSid() {
		return sid;
	}

	public void setSid(String sid) {
		this.sid = sid;
	}

	public String getsName() {
		return sName;
	}

	public void setsName(String sName) {
		this.sName = sName;
	}

	public String getIsCommit() {
		return isCommit;
	}

	public void setIsCommit(String isCommit) {
		this.isCommit = isCommit;
	}
}
