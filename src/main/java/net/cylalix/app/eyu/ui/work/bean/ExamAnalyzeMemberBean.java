package net.cylalix.app.eyu.ui.work.bean;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 测验分析中答题人的成绩。
 */
public class ExamAnalyzeMemberBean implements Serializable {
	private static final long serialVersionUID = 1L;

	private int rightNum;
	private int score;

	public int getRightNum() {
		return rightNum;
	}

	public void setRightNum(int rightNum) {
		this.rightNum = rightNum;
	}

	public int getScore() {
		return score;
	}

	public void setScore(int score) {
		this.score = score;
	}

	/**
	 * A null object gives a bean with zero counts. Missing or non-numeric fields also read as 0.
	 */
	public static ExamAnalyzeMemberBean paserBean(JSONObject jsonObject) {
		ExamAnalyzeMemberBean bean = new ExamAnalyzeMemberBean();
		if (jsonObject != null) {
			bean.setRightNum(jsonObject.optInt("rightNum"));
			bean.setScore(jsonObject.optInt("score"));
		}
		return bean;
	}
}
