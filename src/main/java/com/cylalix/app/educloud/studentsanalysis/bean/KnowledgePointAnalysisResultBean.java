package com.cylalix.app.educloud.studentsanalysis.bean;

import java.util.List;

public class KnowledgePointAnalysisResultBean {
	private String result;
	private String resultDesc;
	private List<KnowLedgePointAnalysisBean> knowLedgePointList;

	public String getResult() {
		return result;
	}

	public String getResultDesc() {
		return resultDesc;
	}

	/**
	 * SpiderWebChart.setData copies a list of this type, and passing null there throws.
	 */
	public List<KnowLedgePointAnalysisBean> getKnowLedgePointList() {
		return knowLedgePointList;
	}
}
