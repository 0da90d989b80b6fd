/*
 * Serializable topic entry used in both homework and lesson lists: number, id, status, rate, type
 * and subtype, a usage flag, a correction result and its page list. Unlike the other entities it
 * has setters for every field except the page list, so callers can update a topic's state in
 * place.
 */
package com.cylalix.app.educloud.entity;

import java.io.Serializable;
import java.util.List;

public class TopicItem implements Serializable {
	private static final long serialVersionUID = 1L;
	String topicNum;
	String topicId;
	String topicStatus;
	String rate;
	String subType;
	String topicType;
	String isUsed;
	
	String correctResult;

	List<TopicPageInfo> topicPageList;

	public String getTopicNum() {
		return topicNum;
	}

	public String getTopicId() {
		return topicId;
	}

	public String getTopicStatus() {
		return topicStatus;
	}

	public String getRate() {
		return rate;
	}

	public String getTopicType() {
		return topicType;
	}

	public List<TopicPageInfo> getTopicPageList() {
		return topicPageList;
	}
	
	/**
	 * The accessor pair is spelled getIsused and setIsused while the field is isUsed; keep these
	 * names in step when renaming.
	 */
	public String getIsused() {
		return isUsed;
	}

	public void setTopicNum(String topicNum) {
		this.topicNum = topicNum;
	}

	public void setTopicId(String topicId) {
		this.topicId = topicId;
	}

	public void setTopicStatus(String topicStatus) {
		this.topicStatus = topicStatus;
	}

	public void setRate(String rate) {
		this.rate = rate;
	}

	public void setTopicType(String topicType) {
		this.topicType = topicType;
	}

	public void setIsused(String isused) {
		isUsed = isused;
	}
	
	public String getSubType() {
		return subType;
	}

	public void setSubType(String subType) {
		this.subType = subType;
	}

	public String getCorrectResult() {
		return correctResult;
	}

	public void setCorrectResult(String correctResult) {
		this.correctResult = correctResult;
	}
}
