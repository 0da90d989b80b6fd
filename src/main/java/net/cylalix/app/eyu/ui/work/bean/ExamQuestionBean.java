package net.cylalix.app.eyu.ui.work.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 测验中的一道题目，含选项、答案、解析和当前用户的答题结果
 */
public class ExamQuestionBean implements Serializable {
	private static final long serialVersionUID = 1L;

	private String id; // 题目ID
	private String paperId; // 试卷ID
	private String content; // 题干
	private int type; // 题型
	private String answer; // 正确答案
	private String analysis; // 解析
	private double avgCorrectRate; // 平均正确率
	private List<ExamOptionBean> optionList; // 选项
	/**
	 * Stays null when the object has no "result", unlike the other fields, which get defaults.
	 */
	private ExamResultBean result; // 答题结果

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getPaperId() {
		return paperId;
	}

	public void setPaperId(String paperId) {
		this.paperId = paperId;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getAnswer() {
		return answer;
	}

	public void setAnswer(String answer) {
		this.answer = answer;
	}

	public String getAnalysis() {
		return analysis;
	}

	public void setAnalysis(String analysis) {
		this.analysis = analysis;
	}

	public double getAvgCorrectRate() {
		return avgCorrectRate;
	}

	public void setAvgCorrectRate(double avgCorrectRate) {
		this.avgCorrectRate = avgCorrectRate;
	}

	public List<ExamOptionBean> getOptionList() {
		return optionList;
	}

	public void setOptionList(List<ExamOptionBean> optionList) {
		this.optionList = optionList;
	}

	public ExamResultBean getResult() {
		return result;
	}

	public void setResult(ExamResultBean result) {
		this.result = result;
	}

	public static ExamQuestionBean paserBean(JSONObject jsonObject) {
		ExamQuestionBean bean = new ExamQuestionBean();
		if (jsonObject != null) {
			bean.setId(jsonObject.optString("id"));
			bean.setPaperId(jsonObject.optString("paperId"));
			bean.setContent(jsonObject.optString("content"));
			bean.setType(jsonObject.optInt("type"));
			bean.setAnswer(jsonObject.optString("answer"));
			bean.setAnalysis(jsonObject.optString("analysis"));
			// The fallback 0 is shared by absent, non-numeric and real zero rates.
			bean.setAvgCorrectRate(jsonObject.optDouble("avgCorrectRate", 0));
			bean.setOptionList(ExamOptionBean.paserList(jsonObject.optJSONArray("optionList")));
			JSONObject result = jsonObject.optJSONObject("result");
			if (result != null) {
				bean.setResult(ExamResultBean.paserBean(result));
			}
		}
		return bean;
	}

	/**
	 * A null array gives an empty list. Non-object elements become default beans in place, keeping
	 * positions aligned.
	 */
	public static List<ExamQuestionBean> paserList(JSONArray array) {
		List<ExamQuestionBean> list = new ArrayList<ExamQuestionBean>();
		if (array != null) {
			for (int i = 0; i < array.length(); i++) {
				list.add(paserBean(array.optJSONObject(i)));
			}
		}
		return list;
	}
}
