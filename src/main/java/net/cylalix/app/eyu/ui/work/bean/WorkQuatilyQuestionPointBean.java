package net.cylalix.app.eyu.ui.work.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 题库筛选用的知识点。
 */
public class WorkQuatilyQuestionPointBean implements Serializable {
	private static final long serialVersionUID = 1L;

	private String pointId;
	private String pointName;

	public String getPointId() {
		return pointId;
	}

	public void setPointId(String pointId) {
		this.pointId = pointId;
	}

	public String getPointName() {
		return pointName;
	}

	public void setPointName(String pointName) {
		this.pointName = pointName;
	}

	/**
	 * Missing keys become empty strings. A null object leaves both fields null rather than
	 * returning null.
	 */
	public static WorkQuatilyQuestionPointBean paserBean(JSONObject jsonObject) {
		WorkQuatilyQuestionPointBean bean = new WorkQuatilyQuestionPointBean();
		if (jsonObject != null) {
			bean.setPointId(jsonObject.optString("pointId"));
			bean.setPointName(jsonObject.optString("pointName"));
		}
		return bean;
	}

	/**
	 * A null array gives an empty list. Non-object entries still add a bean, so positions match
	 * the array.
	 */
	public static List<WorkQuatilyQuestionPointBean> paserList(JSONArray array) {
		List<WorkQuatilyQuestionPointBean> list = new ArrayList<WorkQuatilyQuestionPointBean>();
		if (array != null) {
			for (int i = 0; i < array.length(); i++) {
				list.add(paserBean(array.optJSONObject(i)));
			}
		}
		return list;
	}
}
