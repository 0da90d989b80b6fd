package com.cylalix.app.educloud.studentsanalysis.bean;

import java.util.List;

/**
 * Gson fills the fields by name from the reply: result, resultDesc and textbookList.
 */
public class GetTextbookListResultBean {
	private String result;
	private String resultDesc;
	private List<GetTextbookListBean> textbookList;

	public String getResult() {
		return result;
	}

	public String getResultDesc() {
		return resultDesc;
	}

	public List<GetTextbookListBean> getTextbookList() {
		return textbookList;
	}
}
