/*
 * Serializable row of a homework list, holding course, dates, summary, read state and reply state.
 * Gson fills it in HomeWorkList.paserHomeWorkList by matching JSON keys to these field names, so
 * renaming a field silently stops that key from being read.
 */
package net.cylalix.app.eyu.entity;

import java.io.Serializable;

public class HomeWorkItem implements Serializable{
	
	/**
	 * Fixed version number, so serialized instances stay readable as long as the class stays
	 * compatible.
	 */
	private static final long serialVersionUID = 1L;
	
	private String course;// 课程
	private String endDate;// 截止时间

	private String messageContent;// 简介
	private String parentState;// 家长查看状态
	private String parentStateSingle;// 家长查看单人状态
	/**
	 * Dates are kept as the text received and are never parsed here.
	 */
	private String publishDate;// 发布时间
	private String workmessageid;// 作业id

    //0未回复 1已回复 2标签 3图片 4视频 5音频
    private String parentVerify;

    //阅读
    private int isRead;

	public String getEndDate() {
		return endDate;
	}

	public void setEndDate(String endDate) {
		this.endDate = endDate;
	}

	public String getMessageContent() {
		return messageContent;
	}

	public void setMessageContent(String messageContent) {
		this.messageContent = messageContent;
	}

	public String getParentState() {
		return parentState;
	}

	public void setParentState(String parentState) {
		this.parentState = parentState;
	}

	public String getPublishDate() {
		return publishDate;
	}

	public void setPublishDate(String publishDate) {
		this.publishDate = publishDate;
	}

	public String getWorkmessageid() {
		return workmessageid;
	}

	public void setWorkmessageid(String workmessageid) {
		this.workmessageid = workmessageid;
	}

	public String getParentStateSingle() {
		return parentStateSingle;
	}

	public void setParentStateSingle(String parentStateSingle) {
		this.parentStateSingle = parentStateSingle;
	}

	public String getCourse() {
		return course;
	}

	public void setCourse(String course) {
		this.course = course;
	}

    public String getParentVerify() {
        return parentVerify;
    }

    public void setParentVerify(String parentVerify) {
        this.parentVerify = parentVerify;
    }

    /**
     * Stays 0 when the JSON row has no isRead key, because Gson leaves fields it does not find at
     * their defaults.
     */
    public int getIsRead() {
        return isRead;
    }

    public void setIsRead(int isRead) {
        this.isRead = isRead;
    }
}
