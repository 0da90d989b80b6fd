/*
 * Carries one member's result in a guided question set: rank, right and wrong counts, score,
 * correct rate, status and timing. parserBean reads a single member from JSON and parserList reads
 * a whole array of them. The rank and ranking fields come from separate keys, and neither is
 * derived from the other or from the score.
 */
package net.cylalix.app.eyu.ui.work.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 辅导作业成员
 */
public class WorkGuidanceQuestionMemberBean implements Serializable{
	
	private static final long serialVersionUID = 1L;
	
	//ID
	private String id;
	//排名
	private int rank;
	//排名
	private int ranking;
	//答对的题目数量
	private int rightNum;
	//得分
	private double score;
	//来源
	private String source;
	//状态
	private int status;
	//用户ID
	private String userId;
	//用户姓名
	private String userName;
	//答错的题目数量
	private int wrongNum;
	//提交时间
	private String finishTime;
	//正确率
	private double correctRate;
	//用时
	private String consumeTime;
	
	/**
	 * For a null object every field keeps its default. For a present object, absent string keys
	 * become empty strings and absent int keys become 0.
	 */
	public static WorkGuidanceQuestionMemberBean parserBean(JSONObject jsonObject) {
		WorkGuidanceQuestionMemberBean bean=new WorkGuidanceQuestionMemberBean();
		if(jsonObject!=null) {
			bean.setId(jsonObject.optString("id"));
			bean.setRank(jsonObject.optInt("rank"));
			bean.setRanking(jsonObject.optInt("ranking"));
			bean.setRightNum(jsonObject.optInt("rightNum"));
			// optDouble gives NaN, not 0, when score is missing or not numeric, so display or
			// arithmetic code should test Double.isNaN first; the same holds for correctRate
			// below.
			bean.setScore(jsonObject.optDouble("score"));
			bean.setSource(jsonObject.optString("source"));
			bean.setStatus(jsonObject.optInt("status"));
			bean.setUserId(jsonObject.optString("userId"));
			bean.setUserName(jsonObject.optString("userName"));
			bean.setWrongNum(jsonObject.optInt("wrongNum"));
			bean.setFinishTime(jsonObject.optString("finishTime"));
			bean.setCorrectRate(jsonObject.optDouble("correctRate"));
			bean.setConsumeTime(jsonObject.optString("consumeTime"));
		}
		return bean;
	}
	
	/**
	 * Returns an empty list for a null array; otherwise it adds one bean per index. A non-object
	 * entry gives a bean whose fields are all at their defaults, so a three-entry array always
	 * gives three members.
	 */
	public static List<WorkGuidanceQuestionMemberBean> parserList(JSONArray array) {
		List<WorkGuidanceQuestionMemberBean> list=new ArrayList<>();
		if(array!=null) {
			for(int i=0;i<array.length();i++) {
				list.add(parserBean(array.optJSONObject(i)));
			}
		}
		return list;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public int getRank() {
		return rank;
	}

	public void setRank(int rank) {
		this.rank = rank;
	}

	public int getRanking() {
		return ranking;
	}

	public void setRanking(int ranking) {
		this.ranking = ranking;
	}

	public int getRightNum() {
		return rightNum;
	}

	public void setRightNum(int rightNum) {
		this.rightNum = rightNum;
	}

	public double getScore() {
		return score;
	}

	public void setScore(double score) {
		this.score = score;
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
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

	public int getWrongNum() {
		return wrongNum;
	}

	public void setWrongNum(int wrongNum) {
		this.wrongNum = wrongNum;
	}

	public String getFinishTime() {
		return finishTime;
	}

	public void setFinishTime(String finishTime) {
		this.finishTime = finishTime;
	}

	public double getCorrectRate() {
		return correctRate;
	}

	public void setCorrectRate(double correctRate) {
		this.correctRate = correctRate;
	}

	public String getConsumeTime() {
		return consumeTime;
	}

	public void setConsumeTime(String consumeTime) {
		this.consumeTime = consumeTime;
	}
}
