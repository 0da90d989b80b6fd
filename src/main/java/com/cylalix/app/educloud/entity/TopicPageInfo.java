/*
 * Serializable page of a topic: its page number and page resource code, both private with getters
 * only.
 */
package com.cylalix.app.educloud.entity;

import java.io.Serializable;

public class TopicPageInfo implements Serializable{
	
	private String topicPageNum;
	private String pageResCode;
	
	public String getTopicPageNum() {
		return topicPageNum;
	}
	public String getPageResCode() {
		return pageResCode;
	}
	
}
