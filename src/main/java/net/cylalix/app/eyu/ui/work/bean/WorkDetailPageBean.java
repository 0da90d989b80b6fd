package net.cylalix.app.eyu.ui.work.bean;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 作业详情的分页信息。
 */
public class WorkDetailPageBean implements Serializable {
	private static final long serialVersionUID = 1L;

	private int currPage;
	private int pageSize;
	private int totalPage;

	public int getCurrPage() {
		return currPage;
	}

	public void setCurrPage(int currPage) {
		this.currPage = currPage;
	}

	public int getPageSize() {
		return pageSize;
	}

	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}

	public int getTotalPage() {
		return totalPage;
	}

	public void setTotalPage(int totalPage) {
		this.totalPage = totalPage;
	}

	/**
	 * Missing or non-numeric values become 0, so totalPage 0 means either no pages or an absent
	 * key. A null object also leaves all three at 0.
	 */
	public static WorkDetailPageBean parserBean(JSONObject jsonObject) {
		WorkDetailPageBean bean = new WorkDetailPageBean();
		if (jsonObject != null) {
			bean.setCurrPage(jsonObject.optInt("currPage"));
			bean.setPageSize(jsonObject.optInt("pageSize"));
			bean.setTotalPage(jsonObject.optInt("totalPage"));
		}
		return bean;
	}
}
