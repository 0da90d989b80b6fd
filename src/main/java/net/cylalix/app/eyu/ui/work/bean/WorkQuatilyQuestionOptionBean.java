package net.cylalix.app.eyu.ui.work.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 题库题目的一个选项：选项标记和内容。
 */
public class WorkQuatilyQuestionOptionBean implements Serializable {
	private static final long serialVersionUID = 1L;

	private String optTag;
	private String opt;

	public String getOptTag() {
		return optTag;
	}

	public void setOptTag(String optTag) {
		this.optTag = optTag;
	}

	public String getOpt() {
		return opt;
	}

	public void setOpt(String opt) {
		this.opt = opt;
	}

	/**
	 * Missing keys become empty strings. A null object leaves optTag and opt null rather than
	 * returning null.
	 */
	public static WorkQuatilyQuestionOptionBean paserBean(JSONObject jsonObject) {
		WorkQuatilyQuestionOptionBean bean = new WorkQuatilyQuestionOptionBean();
		if (jsonObject != null) {
			bean.setOptTag(jsonObject.optString("optTag"));
			bean.setOpt(jsonObject.optString("opt"));
		}
		return bean;
	}

	/**
	 * A null array gives an empty list. Non-object entries still add a bean with null fields, so
	 * positions match the array.
	 */
	public static List<WorkQuatilyQuestionOptionBean> paserList(JSONArray array) {
		List<WorkQuatilyQuestionOptionBean> list = new ArrayList<WorkQuatilyQuestionOptionBean>();
		if (array != null) {
			for (int i = 0; i < array.length(); i++) {
				list.add(paserBean(array.optJSONObject(i)));
			}
		}
		return list;
	}
}
