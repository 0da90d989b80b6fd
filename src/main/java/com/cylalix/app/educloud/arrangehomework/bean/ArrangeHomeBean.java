/*
 * Serializable bean carrying a single topic id, readable directly or through its accessor pair.
 */
package com.cylalix.app.educloud.arrangehomework.bean;

import java.io.Serializable;

public class ArrangeHomeBean implements Serializable {

	public String topicId;

	public String getTopicId() {
		return topicId;
	}

	public void setTopicId(String topicId) {
		this.topicId = topicId;
	}

}
