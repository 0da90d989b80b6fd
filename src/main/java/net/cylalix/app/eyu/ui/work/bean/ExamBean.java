package net.cylalix.app.eyu.ui.work.bean;

import java.io.Serializable;
import java.util.List;

import org.json.JSONObject;

/**
 * 一次测验：试卷信息、题目和参与学生
 */
public class ExamBean implements Serializable {
	private static final long serialVersionUID = 1L;

	private String id; // 测验ID
	private String title; // 标题
	private String classId; // 班级ID
	private String subjectName; // 科目
	private String chapterName; // 章节
	private String createrName; // 布置人
	private String createTime; // 布置时间
	private int questionNum; // 题目数量
	private int studentNum; // 学生数量
	private int partInNum; // 参与人数
	private double avgscore; // 平均分
	/**
	 * Null until set, or until parsed from a non-null object.
	 */
	private List<ExamQuestionBean> questionList; // 题目
	private List<ExamMemberBean> memberList; // 学生作答

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getClassId() {
		return classId;
	}

	public void setClassId(String classId) {
		this.classId = classId;
	}

	public String getSubjectName() {
		return subjectName;
	}

	public void setSubjectName(String subjectName) {
		this.subjectName = subjectName;
	}

	public String getChapterName() {
		return chapterName;
	}

	public void setChapterName(String chapterName) {
		this.chapterName = chapterName;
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

	public int getQuestionNum() {
		return questionNum;
	}

	public void setQuestionNum(int questionNum) {
		this.questionNum = questionNum;
	}

	public int getStudentNum() {
		return studentNum;
	}

	public void setStudentNum(int studentNum) {
		this.studentNum = studentNum;
	}

	public int getPartInNum() {
		return partInNum;
	}

	public void setPartInNum(int partInNum) {
		this.partInNum = partInNum;
	}

	public double getAvgscore() {
		return avgscore;
	}

	public void setAvgscore(double avgscore) {
		this.avgscore = avgscore;
	}

	public List<ExamQuestionBean> getQuestionList() {
		return questionList;
	}

	public void setQuestionList(List<ExamQuestionBean> questionList) {
		this.questionList = questionList;
	}

	public List<ExamMemberBean> getMemberList() {
		return memberList;
	}

	public void setMemberList(List<ExamMemberBean> memberList) {
		this.memberList = memberList;
	}

	/**
	 * With a null object every field keeps its default, both lists included as null. Otherwise
	 * missing strings become "" rather than null and missing counts become 0.
	 */
	public static ExamBean paserBean(JSONObject jsonObject) {
		ExamBean bean = new ExamBean();
		if (jsonObject != null) {
			bean.setId(jsonObject.optString("id"));
			bean.setTitle(jsonObject.optString("title"));
			bean.setClassId(jsonObject.optString("classId"));
			bean.setSubjectName(jsonObject.optString("subjectName"));
			bean.setChapterName(jsonObject.optString("chapterName"));
			bean.setCreaterName(jsonObject.optString("createrName"));
			bean.setCreateTime(jsonObject.optString("createTime"));
			bean.setQuestionNum(jsonObject.optInt("questionNum"));
			bean.setStudentNum(jsonObject.optInt("studentNum"));
			bean.setPartInNum(jsonObject.optInt("partInNum"));
			// The same 0 comes from an absent, non-numeric or real zero average.
			bean.setAvgscore(jsonObject.optDouble("avgscore", 0));
			// Neither list is null here, because a missing array gives an empty list.
			bean.setQuestionList(ExamQuestionBean.paserList(jsonObject.optJSONArray("questionList")));
			bean.setMemberList(ExamMemberBean.paserList(jsonObject.optJSONArray("memberList")));
		}
		return bean;
	}
}
