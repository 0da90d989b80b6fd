/*
 * Serializable lesson entry with id, name and its TopicItem list; it sits between UnitItem and
 * TopicItem in the catalog tree.
 */
package com.cylalix.app.educloud.entity;

import java.io.Serializable;
import java.util.List;

public class LessonItem implements Serializable {
	private static final long serialVersionUID = 1L;
	String lessonId;
	String lessonName;
	List<TopicItem> topicList;
	public String getLessonId() {
		return lessonId;
	}
	public String getLessonName() {
		return lessonName;
	}
	public List<TopicItem> getTopicList() {
		return topicList;
	}
	
	
}
