package net.cylalix.app.eyu.ui.work.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 一个学生对一道题的作答：答案和对错状态。
 */
public class ExamResultBean implements Serializable {
	private static final long serialVersionUID = 1L;

	private String userId;
	private String userName;
	private String userAnswer;
	private int status;

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getUserAnswer() {
		return userAnswer;
	}

	public void setUserAnswer(String userAnswer) {
		this.userAnswer = userAnswer;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	/**
	 * Missing keys give "" for strings and 0 for status. A null object leaves the strings null.
	 */
	public static ExamResultBean paserBean(JSONObject jsonObject) {
		ExamResultBean bean = new ExamResultBean();
		if (jsonObject != null) {
			bean.setUserId(jsonObject.optString("userId"));
			bean.setUserName(jsonObject.optString("userName"));
			bean.setUserAnswer(jsonObject.optString("userAnswer"));
			bean.setStatus(jsonObject.optInt("status"));
		}
		return bean;
	}

	/**
	 * Always returns a list, with one default bean per non-object element so positions match the
	 * array.
	 */
	public static List<ExamResultBean> paserList(JSONArray array) {
		List<ExamResultBean> list = new ArrayList<ExamResultBean>();
		if (array != null) {
			for (int i = 0; i < array.length(); i++) {
				list.add(paserBean(array.optJSONObject(i)));
			}
		}
		return list;
	}
}
