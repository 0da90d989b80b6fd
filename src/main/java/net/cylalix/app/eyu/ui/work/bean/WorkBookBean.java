package net.cylalix.app.eyu.ui.work.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 教师添加的一本教材。
 */
public class WorkBookBean implements Serializable {
	private static final long serialVersionUID = 1L;

	private String id;
	private String textbookId;
	private String textbookName;
	private String periodId;
	private String subjectId;
	private String subjectName;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTextbookId() {
		return textbookId;
	}

	public void setTextbookId(String textbookId) {
		this.textbookId = textbookId;
	}

	public String getTextbookName() {
		return textbookName;
	}

	public void setTextbookName(String textbookName) {
		this.textbookName = textbookName;
	}

	public String getPeriodId() {
		return periodId;
	}

	public void setPeriodId(String periodId) {
		this.periodId = periodId;
	}

	public String getSubjectId() {
		return subjectId;
	}

	public void setSubjectId(String subjectId) {
		this.subjectId = subjectId;
	}

	public String getSubjectName() {
		return subjectName;
	}

	public void setSubjectName(String subjectName) {
		this.subjectName = subjectName;
	}

	/**
	 * Missing keys become empty strings through optString, and non-string values become their text
	 * form. A null object gives a bean whose fields all stay null.
	 */
	public static WorkBookBean paserBean(JSONObject jsonObject) {
		WorkBookBean bean = new WorkBookBean();
		if (jsonObject != null) {
			bean.setId(jsonObject.optString("id"));
			bean.setTextbookId(jsonObject.optString("textbookId"));
			bean.setTextbookName(jsonObject.optString("textbookName"));
			bean.setPeriodId(jsonObject.optString("periodId"));
			bean.setSubjectId(jsonObject.optString("subjectId"));
			bean.setSubjectName(jsonObject.optString("subjectName"));
		}
		return bean;
	}

	/**
	 * A null array gives an empty list. Non-object entries still add a bean with null fields, so
	 * the list is always as long as the array.
	 */
	public static List<WorkBookBean> paserList(JSONArray array) {
		List<WorkBookBean> list = new ArrayList<WorkBookBean>();
		if (array != null) {
			for (int i = 0; i < array.length(); i++) {
				list.add(paserBean(array.optJSONObject(i)));
			}
		}
		return list;
	}
}
