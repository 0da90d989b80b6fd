/*
 * Holds playback state for one video, identified by selfId and boardId.
 */
package com.cylalix.eschoolbag.teachercontroller.bean;

public class VideoInfo {
	public String  selfId;
	public String  boardId;
	public String  additionalInfo;
	public int playStatus;
	public int type=0;
	public boolean isFullScreen = false;
	public boolean selected = false;
	/**
	 * Copies only three fields, leaving the ids, type and selected unchanged; it overloads
	 * Object.clone rather than overriding it.
	 */
	public void clone(VideoInfo info){
		additionalInfo = info.additionalInfo;
		playStatus =  info.playStatus;
		isFullScreen =  info.isFullScreen;
	}
	public String toString(){
		return " playStatus="+playStatus + " isFullScreen="+isFullScreen;
	}
}
