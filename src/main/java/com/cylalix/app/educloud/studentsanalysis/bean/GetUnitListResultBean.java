package com.cylalix.app.educloud.studentsanalysis.bean;

import java.util.List;

/**
 * Gson fills the fields by name from the reply: result, resultDesc and unitList.
 */
public class GetUnitListResultBean {
	private String result;
	private String resultDesc;
	private List<GetUnitListBean> unitList;

	public String getResult() {
		return result;
	}

	public String getResultDesc() {
		return resultDesc;
	}

	public List<GetUnitListBean> getUnitList() {
		return unitList;
	}
}
