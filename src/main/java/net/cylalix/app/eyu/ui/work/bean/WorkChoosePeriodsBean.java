package net.cylalix.app.eyu.ui.work.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 添加教材时可选的学段。
 */
public class WorkChoosePeriodsBean implements Serializable {
	private static final long serialVersionUID = 1L;

	private String periodId;
	private String periodName;

	public String getPeriodId() {
		return periodId;
	}

	public void setPeriodId(String periodId) {
		this.periodId = periodId;
	}

	public String getPeriodName() {
		return periodName;
	}

	public void setPeriodName(String periodName) {
		this.periodName = periodName;
	}

	/**
	 * Missing keys become empty strings. A null object leaves both fields null rather than
	 * returning null.
	 */
	public static WorkChoosePeriodsBean paserBean(JSONObject jsonObject) {
		WorkChoosePeriodsBean bean = new WorkChoosePeriodsBean();
		if (jsonObject != null) {
			bean.setPeriodId(jsonObject.optString("periodId"));
			bean.setPeriodName(jsonObject.optString("periodName"));
		}
		return bean;
	}

	/**
	 * A null array gives an empty list. Non-object entries still add a bean, keeping the list as
	 * long as the array.
	 */
	public static List<WorkChoosePeriodsBean> paserList(JSONArray array) {
		List<WorkChoosePeriodsBean> list = new ArrayList<WorkChoosePeriodsBean>();
		if (array != null) {
			for (int i = 0; i < array.length(); i++) {
				list.add(paserBean(array.optJSONObject(i)));
			}
		}
		return list;
	}
}
