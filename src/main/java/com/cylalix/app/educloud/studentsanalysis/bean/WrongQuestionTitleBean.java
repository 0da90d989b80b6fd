package com.cylalix.app.educloud.studentsanalysis.bean;

import com.cylalix.app.educloud.entity.TopicItem;
import java.util.List;

/**
 * One entry of WrongQuestionBean.unitList: a unit name with its topics.
 */
public class WrongQuestionTitleBean {
	private String unitName;
	private List<TopicItem> topicList;

	public String getUnitName() {
		return unitName;
	}

	public List<TopicItem> getTopicList() {
		return topicList;
	}
}
