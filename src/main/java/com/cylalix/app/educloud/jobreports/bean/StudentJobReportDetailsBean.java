/*
 * Holds one student's homework report: result fields, a success rate, a subject time, the homework
 * name and counts, all as strings, plus a list of TopicItem entries. Every field is public and
 * every getter returns its field unchanged, so unlike JobReportDetailsBean the success rate is not
 * trimmed.
 */
package com.cylalix.app.educloud.jobreports.bean;

import com.cylalix.app.educloud.entity.TopicItem;

import java.io.Serializable;
import java.util.List;

public class StudentJobReportDetailsBean implements Serializable{

	public String result;
	public String resultDesc;
	public String successRate;
	public String subjectTime;
	public String homeworkName;
	public String topicTotal;
	public String correctedTotal;
	public String homeworkstatus;
	/**
	 * Stays null until set; the getter hands out this same list reference.
	 */
	public List<TopicItem> topicList;

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}

	public String getResultDesc() {
		return resultDesc;
	}

	public void setResultDesc(String resultDesc) {
		this.resultDesc = resultDesc;
	}

	/**
	 * Returns the rate exactly as stored, so 85.714 stays 85.714; callers that want a shorter form
	 * must cut it themselves.
	 */
	public String getSuccessRate() {
		return successRate;
	}

	public void setSuccessRate(String successRate) {
		this.successRate = successRate;
	}

	public String getSubjectTime() {
		return subjectTime;
	}

	public void setSubjectTime(String subjectTime) {
		this.subjectTime = subjectTime;
	}

	public String getHomeworkName() {
		return homeworkName;
	}

	public void setHomeworkName(String homeworkName) {
		this.homeworkName = homeworkName;
	}

	public String getTopicTotal() {
		return topicTotal;
	}

	public void setTopicTotal(String topicTotal) {
		this.topicTotal = topicTotal;
	}

	public String getCorrectedTotal() {
		return correctedTotal;
	}

	public void setCorrectedTotal(String correctedTotal) {
		this.correctedTotal = correctedTotal;
	}

	public String getHomeworkstatus() {
		return homeworkstatus;
	}

	public void setHomeworkstatus(String homeworkstatus) {
		this.homeworkstatus = homeworkstatus;
	}

	public List<TopicItem> getTopicList() {
		return topicList;
	}

	public void setTopicList(List<TopicItem> topicList) {
		this.topicList = topicList;
	}

}
