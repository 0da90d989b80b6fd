package com.cylalix.eschoolbag.service.heartbeat.bean;

import java.io.Serializable;

/**
 * One pupil of the class as the classroom PC lists it: pupil, group and terminal.
 */
public class ClassHeartBeatStudentBean implements Serializable {

	/**
	 * The fields are public and also have getters and setters; both ways reach the same values.
	 */
	public String sId;
	public String sName;
	public String gId;
	public String gName;
	public String tId;
	private boolean IsSubmit;
	private boolean check;

	public String getsId() {
		return sId;
	}

	public void setsId(String sId) {
		this.sId = sId;
	}

	public String getsName() {
		return sName;
	}

	public void setsName(String sName) {
		this.sName = sName;
	}

	public String getgId() {
		return gId;
	}

	public void setgId(String gId) {
		this.gId = gId;
	}

	public String getgName() {
		return gName;
	}

	public void setgName(String gName) {
		this.gName = gName;
	}

	public String gettId() {
		return tId;
	}

	public void settId(String tId) {
		this.tId = tId;
	}

	public boolean isIsSubmit() {
		return IsSubmit;
	}

	public void setIsSubmit(boolean isSubmit) {
		IsSubmit = isSubmit;
	}

	public boolean isCheck() {
		return check;
	}

	public void setCheck(boolean check) {
		this.check = check;
	}

	@Override
	public String toString() {
		// IsSubmit and check are left out of the text.
		return "ClassHeartBeatStudentBean [sId=" + sId + ", sName=" + sName + ", gId=" + gId
				+ ", gName=" + gName + ", tId=" + tId + "]";
	}
}
