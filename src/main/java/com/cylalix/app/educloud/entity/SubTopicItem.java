/*
 * Serializable sub-topic entry with page resource code, id, number and status; its fields are
 * private with no setters, so outside code cannot assign them directly.
 */
package com.cylalix.app.educloud.entity;

import java.io.Serializable;

public class SubTopicItem implements Serializable {
	private static final long serialVersionUID = 1L;
	private String subPageResCode;
	private String subTopicId;
	private String subtopicNum;
	private String subTopicStatus;

	public String getSubPageResCode() {
		return subPageResCode;
	}

	public String getSubTopicId() {
		return subTopicId;
	}

	public String getSubtopicNum() {
		return subtopicNum;
	}

	public String getSubTopicStatus() {
		return subTopicStatus;
	}
}
