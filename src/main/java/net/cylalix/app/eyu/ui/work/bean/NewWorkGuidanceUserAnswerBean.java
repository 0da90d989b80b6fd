/*
 * Holds one user's answers to a guidance item and parses them from JSON. parserList collects the
 * per-user entries, and parserBean drops users who have no answers.
 */
package net.cylalix.app.eyu.ui.work.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class NewWorkGuidanceUserAnswerBean implements Serializable {
	private static final long serialVersionUID = 1L;

	private String userId; // 用户ID
	private List<NewWorkGuidanceAnswerBean> answerList; // 答题列表

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public List<NewWorkGuidanceAnswerBean> getAnswerList() {
		return answerList;
	}

	public void setAnswerList(List<NewWorkGuidanceAnswerBean> answerList) {
		this.answerList = answerList;
	}

	// 没有答题记录时返回 null
	public static NewWorkGuidanceUserAnswerBean parserBean(JSONObject jsonObject) {
		NewWorkGuidanceUserAnswerBean bean = new NewWorkGuidanceUserAnswerBean();
		// A null object skips this block and returns an empty, non-null bean, which parserList
		// keeps. Only a present object without answers yields null.
		if (jsonObject != null) {
			bean.setUserId(jsonObject.optString("userId"));
			JSONArray arr = jsonObject.optJSONArray("answerList");
			if (arr != null && arr.length() > 0) {
				bean.setAnswerList(NewWorkGuidanceAnswerBean.parserList(arr));
			} else {
				bean = null;
			}

		}
		return bean;
	}

	public static List<NewWorkGuidanceUserAnswerBean> parserList(JSONArray arr) {
		List<NewWorkGuidanceUserAnswerBean> list = new ArrayList<>();
		if (arr != null) {
			for (int i = 0; i < arr.length(); i++) {
				NewWorkGuidanceUserAnswerBean bean = NewWorkGuidanceUserAnswerBean
						.parserBean(arr.optJSONObject(i));
				// Filters out the nulls parserBean returns for users without answers, so list
				// positions need not line up with array indexes.
				if (bean != null) {
					list.add(bean);
				}
			}
		}
		return list;
	}
}
