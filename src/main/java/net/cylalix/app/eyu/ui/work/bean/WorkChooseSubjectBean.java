package net.cylalix.app.eyu.ui.work.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 学段下可选的科目。
 */
public class WorkChooseSubjectBean implements Serializable {
	private static final long serialVersionUID = 1L;

	private String subjectId;
	private String subjectName;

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
	 * Missing keys become empty strings. A null object leaves both fields null instead of
	 * returning null.
	 */
	public static WorkChooseSubjectBean paserBean(JSONObject jsonObject) {
		WorkChooseSubjectBean bean = new WorkChooseSubjectBean();
		if (jsonObject != null) {
			bean.setSubjectId(jsonObject.optString("subjectId"));
			bean.setSubjectName(jsonObject.optString("subjectName"));
		}
		return bean;
	}

	/**
	 * A null array gives an empty list. Non-object entries still add a bean, so positions match
	 * the array one to one.
	 */
	public static List<WorkChooseSubjectBean> paserList(JSONArray array) {
		List<WorkChooseSubjectBean> list = new ArrayList<WorkChooseSubjectBean>();
		if (array != null) {
			for (int i = 0; i < array.length(); i++) {
				list.add(paserBean(array.optJSONObject(i)));
			}
		}
		return list;
	}
}
