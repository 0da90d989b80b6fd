package com.cylalix.app.educloud.studentsanalysis.bean;

import java.util.List;

public class WrongQuestionBean {
	private String result;
	private String resultdesc;
	private List<WrongQuestionTitleBean> unitList;

	public String getResult() {
		return result;
	}

	/**
	 * Named resultdesc here, unlike resultDesc in KnowledgePointAnalysisResultBean.
	 */
	public String getResultdesc() {
		return resultdesc;
	}

	public List<WrongQuestionTitleBean> getUnitList() {
		return unitList;
	}
}
