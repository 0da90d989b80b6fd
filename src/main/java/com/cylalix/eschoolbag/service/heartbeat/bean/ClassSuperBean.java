/*
 * Extends the class session record with what the local network side keeps per session: the
 * session's IP and the last live and last login times, both starting at -1 to mark a time not yet
 * recorded.
 */
package com.cylalix.eschoolbag.service.heartbeat.bean;

import java.io.Serializable;

/**
 * 
 * 扩展一些课堂类别，加入局域网中用到的信息，如最后更新时间，IP
 */
public class ClassSuperBean extends ClassHeartBeatBean implements Serializable {
	
	private long lastLiveTime = -1;
	private long lastLoginTime = -1;
	private String classIp;
	
	public long getLastLiveTime() {
		return lastLiveTime;
	}
	public long getLastLoginTime() {
		return lastLoginTime;
	}
	public void setLastLiveTime(long lastLiveTime) {
		this.lastLiveTime = lastLiveTime;
	}
	public void setLastLoginTime(long lastlogintime) {
		this.lastLoginTime = lastlogintime;
	}
	public String getClassIp() {
		return classIp;
	}
	public void setClassIp(String classIp) {
		this.classIp = classIp;
	}
	
}
