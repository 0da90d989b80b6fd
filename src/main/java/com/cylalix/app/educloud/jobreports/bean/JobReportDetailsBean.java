/*
 * Holds the details of a homework report as strings, plus a list of TopicItem entries, through
 * public fields and matching getters and setters. It implements Serializable so an instance can be
 * passed whole. Only the success-rate getter does more than return its field.
 */
package com.cylalix.app.educloud.jobreports.bean;

import com.cylalix.app.educloud.entity.TopicItem;

import java.io.Serializable;
import java.util.List;

public class JobReportDetailsBean implements Serializable{

	/**
	 * Public like every field here, so callers can read or write it directly and bypass the
	 * getters, including the trimming in getSuccessRate.
	 */
	public String result;
	public String resultDesc;
	public String successRate;
	public String publicTime;
	public String homeworkName;
	public String topicTotal;
	public String correctedTotal;
	public String nosubmitTotal;
	public String subjectiveRate;
	public String objectiveRate;
	public String homeworkstatus;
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
	 * Cuts the stored rate to its first four characters and writes that back into the field, so
	 * later direct reads of the field also see the short form. For example, 85.714 becomes 85.7
	 * and 0.8571 becomes 0.85. Null, or a string of four or fewer characters, passes through
	 * unchanged.
	 */
	public String getSuccessRate() {
		if(successRate!= null && successRate.length()>4){
			successRate= successRate.substring(0, 4);
		}
		return successRate;
	}

	public void setSuccessRate(String successRate) {
		this.successRate = successRate;
	}

	public String getPublicTime() {
		return publicTime;
	}

	public void setPublicTime(String publicTime) {
		this.publicTime = publicTime;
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

	public String getNosubmitTotal() {
		return nosubmitTotal;
	}

	public void setNosubmitTotal(String nosubmitTotal) {
		this.nosubmitTotal = nosubmitTotal;
	}

	public String getSubjectiveRate() {
		return subjectiveRate;
	}

	public void setSubjectiveRate(String subjectiveRate) {
		this.subjectiveRate = subjectiveRate;
	}

	public String getObjectiveRate() {
		return objectiveRate;
	}

	public void setObjectiveRate(String objectiveRate) {
		this.objectiveRate = objectiveRate;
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
