/*
 * Holds one student's submitted answer to a homework, built from a JSON object by the static
 * parser. The parser fills the plain fields directly, hands the attachments to
 * WorkExtraBean.parserList and hands each evaluation to WorkDetailStudentCommentBean.parser.
 * getFirstEvaluation then lets callers read the leading evaluation without their own null or size
 * checks.
 */
package net.cylalix.app.eyu.ui.work.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 学生提交的作业详细内容
 */
public class WorkDetailStudentAnswerBean implements Serializable{
	
	private static final long serialVersionUID = 1L;
	
	//答案ID
	private String aid;
	//学生ID
	private String sid;
	//作业ID
	private String hwId;
	//描述
	private String descriptions;
	//回答时间
	private String answerTime;
	//是否点赞
	private int isPraised;
	//点赞总数
	private int praisedNum;
	//点赞人员姓名
	private List<String> praisedNames;
	//文件资源
	private List<WorkExtraBean> fileResources;
	//评分评语
	private List<WorkDetailStudentCommentBean> evaluations;
	
	public String getAid() {
		return aid;
	}
	public void setAid(String aid) {
		this.aid = aid;
	}
	public String getSid() {
		return sid;
	}
	public void setSid(String sid) {
		this.sid = sid;
	}
	public String getHwId() {
		return hwId;
	}
	public void setHwId(String hwId) {
		this.hwId = hwId;
	}
	public String getDescriptions() {
		return descriptions;
	}
	public void setDescriptions(String descriptions) {
		this.descriptions = descriptions;
	}
	public String getAnswerTime() {
		return answerTime;
	}
	public void setAnswerTime(String answerTime) {
		this.answerTime = answerTime;
	}
	public int getIsPraised() {
		return isPraised;
	}
	public void setIsPraised(int isPraised) {
		this.isPraised = isPraised;
	}
	public int getPraisedNum() {
		return praisedNum;
	}
	public void setPraisedNum(int praisedNum) {
		this.praisedNum = praisedNum;
	}
	public List<String> getPraisedNames() {
		return praisedNames;
	}
	public void setPraisedNames(List<String> praisedNames) {
		this.praisedNames = praisedNames;
	}
	public List<WorkExtraBean> getFileResources() {
		return fileResources;
	}
	public void setFileResources(List<WorkExtraBean> fileResources) {
		this.fileResources = fileResources;
	}
	public List<WorkDetailStudentCommentBean> getEvaluations() {
		return evaluations;
	}
	public void setEvaluations(List<WorkDetailStudentCommentBean> evaluations) {
		this.evaluations = evaluations;
	}
	/**
	 * Returns null when evaluations was never set, because its key was absent or not an array, or
	 * when the list is empty; otherwise it returns index 0, so two evaluations yield the first.
	 */
	public WorkDetailStudentCommentBean getFirstEvaluation() {
		return evaluations!=null&&evaluations.size()>0?evaluations.get(0):null;
	}
	/**
	 * A null argument yields a bean with every field at its default: null strings and lists, and 0
	 * for the ints. For a present object, missing string keys become empty strings and missing
	 * numeric keys become 0.
	 */
	public static WorkDetailStudentAnswerBean parser(JSONObject jsonObject) {
		WorkDetailStudentAnswerBean bean=new WorkDetailStudentAnswerBean();
		if(jsonObject!=null) {
			bean.setAid(jsonObject.optString("aid"));
			bean.setSid(jsonObject.optString("sid"));
			bean.setHwId(jsonObject.optString("hwId"));
			bean.setDescriptions(jsonObject.optString("descriptions"));
			bean.setAnswerTime(jsonObject.optString("answerTime"));
			bean.setIsPraised(jsonObject.optInt("isPraised"));
			bean.setPraisedNum(jsonObject.optInt("praisedNum"));
			// After parsing, fileResources is never null, since parserList returns an empty list
			// for a missing array; praisedNames and evaluations below stay null in that case.
			bean.setFileResources(WorkExtraBean.parserList(jsonObject.optJSONArray("fileResources")));
			// Each name is read with optString, so a numeric entry such as 5 is stored as the text
			// "5".
			JSONArray pnArray=jsonObject.optJSONArray("praisedNames");
			if(pnArray!=null) {
				List<String> pnList=new ArrayList<>();
				for(int i=0;i<pnArray.length();i++) {
					pnList.add(pnArray.optString(i));
				}
				bean.setPraisedNames(pnList);
			}
			JSONArray eArray=jsonObject.optJSONArray("evaluations");
			if(eArray!=null) {
				List<WorkDetailStudentCommentBean> sscList=new ArrayList<>();
				for(int i=0;i<eArray.length();i++) {
					// optJSONObject gives null for an entry that is not an object, and that null
					// is passed to WorkDetailStudentCommentBean.parser, so the list keeps one slot
					// per array entry.
					JSONObject sscObject=eArray.optJSONObject(i);
					sscList.add(WorkDetailStudentCommentBean.parser(sscObject));
				}
				bean.setEvaluations(sscList);
			}
		}
		return bean;
	}
}
