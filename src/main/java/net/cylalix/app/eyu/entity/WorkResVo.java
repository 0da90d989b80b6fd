/*
 * Carries one homework resource result as strings: an ID, large and small avatar URLs, a voice
 * file URL and the voice length.
 */
package net.cylalix.app.eyu.entity;

import java.io.Serializable;

public class WorkResVo implements Serializable{

	private static final long serialVersionUID = 1L;
	//ID
    public String id;
    //大头像URL
    public String largeLogoUrl;
    //小头像URL
    public String smallLogoUrl;
    // 语音文件URL
    public String soundFileUrl;
    //语音时长
    public String soundLength;
	/**
	 * The fields are also public, so callers may skip these accessors; both routes read and write
	 * the same field.
	 */
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getLargeLogoUrl() {
		return largeLogoUrl;
	}
	public void setLargeLogoUrl(String largeLogoUrl) {
		this.largeLogoUrl = largeLogoUrl;
	}
	public String getSmallLogoUrl() {
		return smallLogoUrl;
	}
	public void setSmallLogoUrl(String smallLogoUrl) {
		this.smallLogoUrl = smallLogoUrl;
	}
	public String getSoundFileUrl() {
		return soundFileUrl;
	}
	public void setSoundFileUrl(String soundFileUrl) {
		this.soundFileUrl = soundFileUrl;
	}
	public String getSoundLength() {
		return soundLength;
	}
	public void setSoundLength(String soundLength) {
		this.soundLength = soundLength;
	}
    
}
