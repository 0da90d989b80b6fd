/*
 * Serializable record of one homework assignment: its ids, name, subject, timing, status and
 * submission counts, plus the topics it contains. Every value is stored as a string, and the class
 * offers getters only.
 */
package com.cylalix.app.educloud.entity;

import java.io.Serializable;
import java.util.List;

public class HomeWorkItem implements Serializable {
	private static final long serialVersionUID = 1L;
	String endTime;
	String homeworkId;
	String homeworkName;
	String subjectName;
	String homeworkTime;
	String myHomeworkId;
	// 作业状态
	String homeworkStatus;
	// 未提交
	String nosubmitedtotal;
	// 已提交
	String submitedtotal;
	String noMark;
	String submitTime;
	List<TopicItem> topicList;
	
	public String getHomeworkTime() {
		return homeworkTime;
	}
	
	public String getEndTime() {
		return endTime;
	}

	public String getHomeworkId() {
		return homeworkId;
	}

	public String getMyHomeworkId() {
		return myHomeworkId;
	}

	public String getHomeworkName() {
		return homeworkName;
	}
	
	public String getSubjectName() {
		return subjectName;
	}
	
	public String getHomeworkStatus() {
		return homeworkStatus;
	}
	
	/**
	 * Returns the raw string; parse it before counting, and expect null if the field was never
	 * assigned.
	 */
	public String getNosubmitedtotal() {
		return nosubmitedtotal;
	}
	
	public String getSubmitedtotal() {
		return submitedtotal;
	}

	public String getNoMark() {
		return noMark;
	}
	public String getSubmitTime() {
		return submitTime;
	}

	public List<TopicItem> getTopicList() {
		return topicList;
	}
	
	
}
