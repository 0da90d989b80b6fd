package net.cylalix.app.eyu.ui.work.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 作业详情中的一个学生及其提交的答案
 */
public class WorkDetailStudentBean implements Serializable {
	private static final long serialVersionUID = 1L;

	private String sid; // 学生ID
	private String sName; // 学生姓名
	private String cid; // 班级ID
	private String hwId; // 作业ID
	private String score; // 评分 A-D
	private List<WorkDetailStudentAnswerBean> answers; // 提交的答案

	public String getSid() {
		return sid;
	}

	public void setSid(String sid) {
		this.sid = sid;
	}

	public String getsName() {
		return sName;
	}

	public void setsName(String sName) {
		this.sName = sName;
	}

	public String getCid() {
		return cid;
	}

	public void setCid(String cid) {
		this.cid = cid;
	}

	public String getHwId() {
		return hwId;
	}

	public void setHwId(String hwId) {
		this.hwId = hwId;
	}

	public String getScore() {
		return score;
	}

	public void setScore(String score) {
		this.score = score;
	}

	public List<WorkDetailStudentAnswerBean> getAnswers() {
		return answers;
	}

	public void setAnswers(List<WorkDetailStudentAnswerBean> answers) {
		this.answers = answers;
	}

	/**
	 * A null object leaves every field null, including answers. Any parsed object gets a non-null
	 * answers list.
	 */
	public static WorkDetailStudentBean parser(JSONObject jsonObject) {
		WorkDetailStudentBean bean = new WorkDetailStudentBean();
		if (jsonObject != null) {
			bean.setSid(jsonObject.optString("sid"));
			bean.setsName(jsonObject.optString("sName"));
			bean.setCid(jsonObject.optString("cid"));
			bean.setHwId(jsonObject.optString("hwId"));
			bean.setScore(jsonObject.optString("score"));
			// The list is built even when "answers" is absent or not an array, so callers get an
			// empty list.
			List<WorkDetailStudentAnswerBean> answers = new ArrayList<WorkDetailStudentAnswerBean>();
			JSONArray array = jsonObject.optJSONArray("answers");
			if (array != null) {
				for (int i = 0; i < array.length(); i++) {
					// Each entry goes to the answer parser, even when optJSONObject gives null for
					// a non-object entry.
					answers.add(WorkDetailStudentAnswerBean.parser(array.optJSONObject(i)));
				}
			}
			bean.setAnswers(answers);
		}
		return bean;
	}

	/**
	 * A null array gives an empty list. Each entry adds one student, so positions match the array.
	 */
	public static List<WorkDetailStudentBean> parserList(JSONArray array) {
		List<WorkDetailStudentBean> list = new ArrayList<WorkDetailStudentBean>();
		if (array != null) {
			for (int i = 0; i < array.length(); i++) {
				list.add(parser(array.optJSONObject(i)));
			}
		}
		return list;
	}
}
