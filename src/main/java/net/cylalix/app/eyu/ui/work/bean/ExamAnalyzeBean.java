/*
 * Builds an exam-analysis record from a JSON object by handing its "member", "paper" and
 * "questionList" parts to the matching bean parsers. It also builds lists of such records from a
 * JSON array.
 */
package net.cylalix.app.eyu.ui.work.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ExamAnalyzeBean implements Serializable{

	private static final long serialVersionUID = 1L;
	
	private ExamAnalyzeMemberBean member;
	private ExamPaperBean paper;
	private List<ExamQuestionBean> questionList;
	
	
	/**
	 * A null argument returns a bean whose three fields stay null. Otherwise each field holds
	 * whatever the nested parser returns for its part.
	 */
	public static ExamAnalyzeBean paserBean(JSONObject jsonObject){
		ExamAnalyzeBean bean=new ExamAnalyzeBean();
		if (jsonObject!=null) {
			bean.setMember(ExamAnalyzeMemberBean.paserBean(jsonObject.optJSONObject("member")));
			bean.setPaper(ExamPaperBean.paserBean(jsonObject.optJSONObject("paper")));
			bean.setQuestionList(ExamQuestionBean.paserList(jsonObject.optJSONArray("questionList")));
		}
		return bean;
	}
	
	public static List<ExamAnalyzeBean> paserList(JSONArray jArray){
		List<ExamAnalyzeBean> list=new ArrayList<ExamAnalyzeBean>();
		if (jArray!=null) {
			// optJSONObject gives null for a non-object element, and paserBean turns that null
			// into an empty bean. The list therefore has one entry per array element: [{...}, 5]
			// yields two beans, the second one empty.
			for (int i = 0; i < jArray.length(); i++) {
				list.add(paserBean(jArray.optJSONObject(i)));
			}
		}
		return list;
	}

	public ExamAnalyzeMemberBean getMember() {
		return member;
	}

	public void setMember(ExamAnalyzeMemberBean member) {
		this.member = member;
	}

	public ExamPaperBean getPaper() {
		return paper;
	}

	public void setPaper(ExamPaperBean paper) {
		this.paper = paper;
	}

	public List<ExamQuestionBean> getQuestionList() {
		return questionList;
	}

	public void setQuestionList(List<ExamQuestionBean> questionList) {
		this.questionList = questionList;
	}
	
}
