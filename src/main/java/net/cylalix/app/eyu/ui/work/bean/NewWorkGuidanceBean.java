/*
 * Holds one guidance item as a serializable data object built from a server JSON object. It
 * carries chapter and teacher details, the push target, counts, attached resources, students,
 * per-user answers, questions and the answering teacher. The static parserNewWorkExtraBean fills
 * every field in one pass. It reads plain values with opt getters and hands each nested array or
 * object to that bean type's own parser, so the nested beans decide how their elements are built.
 * Because the class implements Serializable, the lists and nested beans it holds must also be
 * serializable for the whole object to be written out.
 */
package net.cylalix.app.eyu.ui.work.bean;

import java.io.Serializable;
import java.util.List;

import org.json.JSONObject;

public class NewWorkGuidanceBean implements Serializable {
	/**
	 * Java serialization compares this value when reading a stored object back and rejects a
	 * mismatch.
	 */
	private static final long serialVersionUID = 1L;

	private String chapterId; // 章节ID
	private String chapterName; // 章节名称
	private String content; // 内容
	private String guidanceId; // 辅导ID
	private String id; // ID
	/**
	 * Filled by NewWorkGuidanceJoinBean.parserList from the joinList array, so that parser yields
	 * plain strings rather than join beans.
	 */
	private List<String> joinList; // 参与列表
	private String needAnswer; // 需要答案解析
	private String answerType; // 答题类型
	/**
	 * Read with optInt, so a missing or non-numeric value becomes 0, and 0 also stands for an
	 * absent count.
	 */
	private int partInNum; // 参与人数
	private String pushDate; // 推送日期
	private String pushObjectId; // 推送对象id
	private String pushObjectName; // 推送对象名称
	/**
	 * Parsed from the JSON key fileResources, not resourceList, so a rename must change both sides
	 * together.
	 */
	private List<WorkExtraBean> resourceList; // 资源列表
	private List<NewWorkGuidanceStudentBean> studentList; // 学生列表
	/**
	 * Like partInNum, this is 0 when the key is missing.
	 */
	private int studentNum; // 学生数量
	private String subject; // 科目
	private String teacherId; // 老师ID
	private String teacherName; // 老师名称
	/**
	 * Parsed from the JSON key answerListByUser. Users whose answer array is missing or empty are
	 * dropped by NewWorkGuidanceUserAnswerBean.parserList, so this list can be shorter than that
	 * array.
	 */
	private List<NewWorkGuidanceUserAnswerBean> userAnswerList; // 用户答题列表

	// 题目信息
	private List<ExamQuestionBean> questionList; // 题目列表
	/**
	 * Filled from the questionMemberList array by WorkGuidanceQuestionMemberBean.parserList and
	 * kept beside questionList under the question-info heading.
	 */
	private List<WorkGuidanceQuestionMemberBean> questionMemberList;
	private ExamAnalyzeMemberBean member; // 答题 教师信息

	public String getChapterId() {
		return chapterId;
	}

	public void setChapterId(String chapterId) {
		this.chapterId = chapterId;
	}

	public String getChapterName() {
		return chapterName;
	}

	public void setChapterName(String chapterName) {
		this.chapterName = chapterName;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getGuidanceId() {
		return guidanceId;
	}

	public void setGuidanceId(String guidanceId) {
		this.guidanceId = guidanceId;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public List<String> getJoinList() {
		return joinList;
	}

	public void setJoinList(List<String> joinList) {
		this.joinList = joinList;
	}

	public String getNeedAnswer() {
		return needAnswer;
	}

	public void setNeedAnswer(String needAnswer) {
		this.needAnswer = needAnswer;
	}

	public String getAnswerType() {
		return answerType;
	}

	public void setAnswerType(String answerType) {
		this.answerType = answerType;
	}

	public int getPartInNum() {
		return partInNum;
	}

	public void setPartInNum(int partInNum) {
		this.partInNum = partInNum;
	}

	public String getPushDate() {
		return pushDate;
	}

	public void setPushDate(String pushDate) {
		this.pushDate = pushDate;
	}

	public String getPushObjectId() {
		return pushObjectId;
	}

	public void setPushObjectId(String pushObjectId) {
		this.pushObjectId = pushObjectId;
	}

	public String getPushObjectName() {
		return pushObjectName;
	}

	public void setPushObjectName(String pushObjectName) {
		this.pushObjectName = pushObjectName;
	}

	public List<WorkExtraBean> getResourceList() {
		return resourceList;
	}

	public void setResourceList(List<WorkExtraBean> resourceList) {
		this.resourceList = resourceList;
	}

	public List<NewWorkGuidanceStudentBean> getStudentList() {
		return studentList;
	}

	public void setStudentList(List<NewWorkGuidanceStudentBean> studentList) {
		this.studentList = studentList;
	}

	public int getStudentNum() {
		return studentNum;
	}

	public void setStudentNum(int studentNum) {
		this.studentNum = studentNum;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getTeacherId() {
		return teacherId;
	}

	public void setTeacherId(String teacherId) {
		this.teacherId = teacherId;
	}

	public String getTeacherName() {
		return teacherName;
	}

	public void setTeacherName(String teacherName) {
		this.teacherName = teacherName;
	}

	public List<NewWorkGuidanceUserAnswerBean> getUserAnswerList() {
		return userAnswerList;
	}

	public void setUserAnswerList(List<NewWorkGuidanceUserAnswerBean> userAnswerList) {
		this.userAnswerList = userAnswerList;
	}

	public List<ExamQuestionBean> getQuestionList() {
		return questionList;
	}

	public void setQuestionList(List<ExamQuestionBean> questionList) {
		this.questionList = questionList;
	}

	public List<WorkGuidanceQuestionMemberBean> getQuestionMemberList() {
		return questionMemberList;
	}

	public void setQuestionMemberList(List<WorkGuidanceQuestionMemberBean> questionMemberList) {
		this.questionMemberList = questionMemberList;
	}

	public ExamAnalyzeMemberBean getMember() {
		return member;
	}

	public void setMember(ExamAnalyzeMemberBean member) {
		this.member = member;
	}

	/**
	 * Never returns null. A null argument yields a bean whose strings and lists are null and whose
	 * counts are 0. With a non-null object, missing string keys become empty strings through
	 * optString, and missing arrays or objects reach the nested parsers as null.
	 */
	public static NewWorkGuidanceBean parserNewWorkExtraBean(JSONObject jsonObject) {
		NewWorkGuidanceBean bean = new NewWorkGuidanceBean();
		if (jsonObject != null) {
			bean.setChapterId(jsonObject.optString("chapterId"));
			bean.setChapterName(jsonObject.optString("chapterName"));
			bean.setContent(jsonObject.optString("content"));
			bean.setGuidanceId(jsonObject.optString("guidanceId"));
			bean.setId(jsonObject.optString("id"));
			// optJSONArray returns null when the key is missing or holds something other than an
			// array, so every nested parser called here receives null in that case.
			bean.setJoinList(NewWorkGuidanceJoinBean.parserList(jsonObject.optJSONArray("joinList")));
			bean.setNeedAnswer(jsonObject.optString("needAnswer"));
			bean.setAnswerType(jsonObject.optString("answerType"));
			bean.setPartInNum(jsonObject.optInt("partInNum"));
			bean.setPushDate(jsonObject.optString("pushDate"));
			bean.setPushObjectId(jsonObject.optString("pushObjectId"));
			bean.setPushObjectName(jsonObject.optString("pushObjectName"));
			bean.setResourceList(WorkExtraBean.parserList(jsonObject.optJSONArray("fileResources")));
			bean.setStudentList(
					NewWorkGuidanceStudentBean.parserList(jsonObject.optJSONArray("studentList")));
			bean.setStudentNum(jsonObject.optInt("studentNum"));
			bean.setSubject(jsonObject.optString("subject"));
			bean.setTeacherId(jsonObject.optString("teacherId"));
			bean.setTeacherName(jsonObject.optString("teacherName"));
			bean.setUserAnswerList(
					NewWorkGuidanceUserAnswerBean.parserList(jsonObject.optJSONArray("answerListByUser")));

			// 设置题目 List
			bean.setQuestionList(ExamQuestionBean.paserList(jsonObject.optJSONArray("questionList")));
			// Questions and question members come from separate arrays and are not matched to each
			// other here.
			bean.setQuestionMemberList(WorkGuidanceQuestionMemberBean.parserList(jsonObject.optJSONArray("questionMemberList")));
			// 设置教师信息
			bean.setMember(ExamAnalyzeMemberBean.paserBean(jsonObject.optJSONObject("member")));
		}
		return bean;
	}
}
