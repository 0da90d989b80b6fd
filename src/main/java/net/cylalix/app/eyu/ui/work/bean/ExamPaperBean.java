package net.cylalix.app.eyu.ui.work.bean;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 测验分析中的试卷信息。
 */
public class ExamPaperBean implements Serializable {
	private static final long serialVersionUID = 1L;

	private String title;
	private String subjectName;
	private String createrName;
	private String createTime;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getSubjectName() {
		return subjectName;
	}

	public void setSubjectName(String subjectName) {
		this.subjectName = subjectName;
	}

	public String getCreaterName() {
		return createrName;
	}

	public void setCreaterName(String createrName) {
		this.createrName = createrName;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	/**
	 * Missing keys read as "" while a null object leaves all four fields null, so callers can meet
	 * either.
	 */
	public static ExamPaperBean paserBean(JSONObject jsonObject) {
		ExamPaperBean bean = new ExamPaperBean();
		if (jsonObject != null) {
			bean.setTitle(jsonObject.optString("title"));
			bean.setSubjectName(jsonObject.optString("subjectName"));
			bean.setCreaterName(jsonObject.optString("createrName"));
			bean.setCreateTime(jsonObject.optString("createTime"));
		}
		return bean;
	}
}
