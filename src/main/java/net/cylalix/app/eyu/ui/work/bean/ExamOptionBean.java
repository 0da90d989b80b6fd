/*
 * Holds one answer option of an exam question, parsed from JSON, with its right flag, its
 * selection flag and a per-option result list. paserList maps a JSON array to these beans one
 * element at a time.
 */
package net.cylalix.app.eyu.ui.work.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ExamOptionBean implements Serializable{
	
	/**
	 * RIGHT and WRONG are the values stored in isRight, and SELECTED_YES and SELECTED_NO are the
	 * values stored in selected.
	 */
	public static final int RIGHT=1;
	public static final int WRONG=0;
	public static final int SELECTED_YES=1;
	public static final int SELECTED_NO=0;

	private static final long serialVersionUID = 1L;
	
	private String content;
	private String orderABC;
	private int isRight;//0 1
	private int orderNum;
	private int selected;//0 1
	/**
	 * resultSize is read from its own key and is not derived from resultList, so the two can
	 * disagree.
	 */
	private int resultSize;
	private List<ExamResultBean> resultList;
	
	
	public static ExamOptionBean paserBean(JSONObject jsonObject){
		ExamOptionBean bean=new ExamOptionBean();
		if (jsonObject!=null) {
			bean.setContent(jsonObject.optString("content"));
			bean.setOrderABC(jsonObject.optString("orderABC"));
			// optInt returns 0 when the key is missing or not a number. An option without
			// "isRight" therefore reads as WRONG, and one without "selected" reads as SELECTED_NO.
			bean.setIsRight(jsonObject.optInt("isRight"));
			bean.setOrderNum(jsonObject.optInt("orderNum"));
			bean.setSelected(jsonObject.optInt("selected"));
			bean.setResultSize(jsonObject.optInt("resultSize"));
			bean.setResultList(ExamResultBean.paserList(jsonObject.optJSONArray("resultList")));
		}
		return bean;
	}
	
	public static List<ExamOptionBean> paserList(JSONArray jArray){
		List<ExamOptionBean> list=new ArrayList<ExamOptionBean>();
		if (jArray!=null) {
			// A non-object element becomes an empty option, which keeps the list length equal to
			// the array length.
			for (int i = 0; i < jArray.length(); i++) {
				list.add(paserBean(jArray.optJSONObject(i)));
			}
		}
		return list;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getOrderABC() {
		return orderABC;
	}

	public void setOrderABC(String orderABC) {
		this.orderABC = orderABC;
	}

	public int getIsRight() {
		return isRight;
	}

	public void setIsRight(int isRight) {
		this.isRight = isRight;
	}

	public int getOrderNum() {
		return orderNum;
	}

	public void setOrderNum(int orderNum) {
		this.orderNum = orderNum;
	}

	public int getSelected() {
		return selected;
	}

	public void setSelected(int selected) {
		this.selected = selected;
	}

	public int getResultSize() {
		return resultSize;
	}

	public void setResultSize(int resultSize) {
		this.resultSize = resultSize;
	}

	public List<ExamResultBean> getResultList() {
		return resultList;
	}

	public void setResultList(List<ExamResultBean> resultList) {
		this.resultList = resultList;
	}

}
