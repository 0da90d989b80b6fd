package net.cylalix.app.eyu.ui.work.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 科目下可选的教材版本。
 */
public class WorkChooseEditionsBean implements Serializable {
	private static final long serialVersionUID = 1L;

	private String editionId;
	private String editionName;

	public String getEditionId() {
		return editionId;
	}

	public void setEditionId(String editionId) {
		this.editionId = editionId;
	}

	public String getEditionName() {
		return editionName;
	}

	public void setEditionName(String editionName) {
		this.editionName = editionName;
	}

	/**
	 * Missing keys become empty strings. A null object leaves both fields null instead of
	 * returning null.
	 */
	public static WorkChooseEditionsBean paserBean(JSONObject jsonObject) {
		WorkChooseEditionsBean bean = new WorkChooseEditionsBean();
		if (jsonObject != null) {
			bean.setEditionId(jsonObject.optString("editionId"));
			bean.setEditionName(jsonObject.optString("editionName"));
		}
		return bean;
	}

	/**
	 * A null array gives an empty list. Non-object entries still add a bean, so the list is as
	 * long as the array.
	 */
	public static List<WorkChooseEditionsBean> paserList(JSONArray array) {
		List<WorkChooseEditionsBean> list = new ArrayList<WorkChooseEditionsBean>();
		if (array != null) {
			for (int i = 0; i < array.length(); i++) {
				list.add(paserBean(array.optJSONObject(i)));
			}
		}
		return list;
	}
}
