package net.cylalix.app.eyu.ui.work.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 测验中一个学生的作答情况。
 */
public class ExamMemberBean implements Serializable {
	private static final long serialVersionUID = 1L;

	private String id;
	private String userId;
	private String userName;
	private int rank;
	private int rightNum;
	private int wrongNum;
	private int score;
	private int status;
	private int correctRate;
	private String finishTime;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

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

	public int getRank() {
		return rank;
	}

	public void setRank(int rank) {
		this.rank = rank;
	}

	public int getRightNum() {
		return rightNum;
	}

	public void setRightNum(int rightNum) {
		this.rightNum = rightNum;
	}

	public int getWrongNum() {
		return wrongNum;
	}

	public void setWrongNum(int wrongNum) {
		this.wrongNum = wrongNum;
	}

	public int getScore() {
		return score;
	}

	public void setScore(int score) {
		this.score = score;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getCorrectRate() {
		return correctRate;
	}

	public void setCorrectRate(int correctRate) {
		this.correctRate = correctRate;
	}

	public String getFinishTime() {
		return finishTime;
	}

	public void setFinishTime(String finishTime) {
		this.finishTime = finishTime;
	}

	/**
	 * A null object yields an all-default bean. Integer fields read through optInt truncate
	 * decimals, so a correctRate of 85.7 becomes 85 and a missing one becomes 0.
	 */
	public static ExamMemberBean paserBean(JSONObject jsonObject) {
		ExamMemberBean bean = new ExamMemberBean();
		if (jsonObject != null) {
			bean.setId(jsonObject.optString("id"));
			bean.setUserId(jsonObject.optString("userId"));
			bean.setUserName(jsonObject.optString("userName"));
			bean.setRank(jsonObject.optInt("rank"));
			bean.setRightNum(jsonObject.optInt("rightNum"));
			bean.setWrongNum(jsonObject.optInt("wrongNum"));
			bean.setScore(jsonObject.optInt("score"));
			bean.setStatus(jsonObject.optInt("status"));
			bean.setCorrectRate(jsonObject.optInt("correctRate"));
			bean.setFinishTime(jsonObject.optString("finishTime"));
		}
		return bean;
	}

	/**
	 * A null array gives an empty list. An element that is not an object still adds a default
	 * bean, so indexes match the array.
	 */
	public static List<ExamMemberBean> paserList(JSONArray array) {
		List<ExamMemberBean> list = new ArrayList<ExamMemberBean>();
		if (array != null) {
			for (int i = 0; i < array.length(); i++) {
				list.add(paserBean(array.optJSONObject(i)));
			}
		}
		return list;
	}
}
