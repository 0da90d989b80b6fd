/*
 * Detail of a single homework: course, dates, summary, time length, id, receiver names, a tree
 * string, attached resources and the teacher's name. Three static parsers fill it from different
 * response shapes. paserHomeWorkMsg reads the top-level names, treeStr and resList, then hands the
 * nested "workMessageBean" to paserTeacherHomeWorkItem. paserHomeWorkItem reads resList and a
 * nested "vo" object, which also carries parentState and teacherName. None of the parsers sets
 * workMessageItems.
 */
package net.cylalix.app.eyu.entity;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class HomeWorkMsg implements Serializable{
	
	private static final long serialVersionUID = 1L;
	
	// 作业     
	private String course;// 课程
	/**
	 * endDate and endDateStr, like publishDate and publishDateStr, are stored as separate strings
	 * exactly as received; neither is derived from the other.
	 */
	private String endDate;// 截止时间
	private String messageContent;// 简介
	private String publishDate;// 发布时间
	private String endDateStr;// 截止时间str
	private String publishDateStr;// 发布时间str
	private String timeLength;// 完成时长
	private String workmessageid;// 作业id 

	// div_BodyB
	private List<String> names;

	// tree
	private String treeStr;

	// resList
	private List<WorkResVo> resList;
	
	//回帖
	private List<WorkMessageItem> workMessageItems;
	
	//家长批改
	private String parentState;		//查看作业回执

	//教师信息
	private String teacherName;				//老师名称
	public String getCourse() {
		return course;
	}

	public void setCourse(String course) {
		this.course = course;
	}

	public String getEndDate() {
		return endDate;
	}

	public void setEndDate(String endDate) {
		this.endDate = endDate;
	}

	public String getMessageContent() {
		return messageContent;
	}

	public void setMessageContent(String messageContent) {
		this.messageContent = messageContent;
	}

	public String getPublishDate() {
		return publishDate;
	}

	public void setPublishDate(String publishDate) {
		this.publishDate = publishDate;
	}

	public String getEndDateStr() {
		return endDateStr;
	}

	public void setEndDateStr(String endDateStr) {
		this.endDateStr = endDateStr;
	}

	public String getPublishDateStr() {
		return publishDateStr;
	}

	public void setPublishDateStr(String publishDateStr) {
		this.publishDateStr = publishDateStr;
	}

	public String getTimeLength() {
		return timeLength;
	}

	public void setTimeLength(String timeLength) {
		this.timeLength = timeLength;
	}

	public String getWorkmessageid() {
		return workmessageid;
	}

	public void setWorkmessageid(String workmessageid) {
		this.workmessageid = workmessageid;
	}

	public void setNames(List<String> names) {
		this.names = names;
	}

	public List<String> getNames() {
		return names;
	}

	public String getTreeStr() {
		return treeStr;
	}

	public void setTreeStr(String treeStr) {
		this.treeStr = treeStr;
	}

	public List<WorkResVo> getResList() {
		return resList;
	}

	public void setResList(List<WorkResVo> resList) {
		this.resList = resList;
	}
	
	
	public List<WorkMessageItem> getWorkMessageItems() {
		return workMessageItems;
	}

	public void setWorkMessageItems(List<WorkMessageItem> workMessageItems) {
		this.workMessageItems = workMessageItems;
	}

	 
	public String getParentState() {
		return parentState;
	}

	public void setParentState(String parentState) {
		this.parentState = parentState;
	}

	public String getTeacherName() {
		return teacherName;
	}

	public void setTeacherName(String teacherName) {
		this.teacherName = teacherName;
	}

	/**
	 * Creates the instance when none is given, so it always returns a non-null object; jsonObject
	 * itself must be non-null.
	 */
	public static HomeWorkMsg paserHomeWorkMsg(HomeWorkMsg homeWorkMsg,JSONObject jsonObject){
		Gson gson = new Gson();
		if(homeWorkMsg == null){
			homeWorkMsg = new HomeWorkMsg();
		}
		
		//names
		Type namestype = new TypeToken<List<String>>()
		{}.getType();
		JSONArray namesobj = jsonObject.optJSONArray("names");
		// Without a "names" array the existing names list is kept.
		if(namesobj != null){
			List<String> names = gson.fromJson(namesobj.toString(), namestype);
			homeWorkMsg.setNames(names);
		}
		
		//tree
		homeWorkMsg.setTreeStr(jsonObject.optString("treeStr"));

		//resList
		homeWorkMsg.setResList(paserResList(jsonObject.optJSONArray("resList")));
		
		//work Item
		JSONObject workMessageBeanObj = jsonObject.optJSONObject("workMessageBean");
		// The return value is ignored because the parser fills the same instance. If
		// "workMessageBean" is missing, a null is passed and the homework fields stay unchanged.
		paserTeacherHomeWorkItem(homeWorkMsg,workMessageBeanObj);
		
		return homeWorkMsg;
	}
	
	/**
	 * Unlike paserHomeWorkMsg this does not create an instance, so homeWorkMsg must be non-null
	 * whenever jsonObject is non-null. A null jsonObject returns the argument untouched.
	 */
	public static HomeWorkMsg paserHomeWorkItem(HomeWorkMsg homeWorkMsg,JSONObject jsonObject){
		if(jsonObject != null){
			//resList
			homeWorkMsg.setResList(paserResList(jsonObject.optJSONArray("resList")));
			
			JSONObject voObject = jsonObject.optJSONObject("vo");
			if(voObject != null){
				// optString returns an empty string for missing keys, so absent values become ""
				// rather than null.
				homeWorkMsg.setCourse(voObject.optString("course"));
				homeWorkMsg.setEndDate(voObject.optString("endDate"));
				homeWorkMsg.setEndDateStr(voObject.optString("endDateStr"));
				homeWorkMsg.setParentState(voObject.optString("parentState"));
				homeWorkMsg.setMessageContent(voObject.optString("messageContent"));
				homeWorkMsg.setPublishDate(voObject.optString("publishDate"));
				homeWorkMsg.setPublishDateStr(voObject.optString("publishDateStr"));
				homeWorkMsg.setTimeLength(voObject.optString("timeLength"));
				homeWorkMsg.setWorkmessageid(voObject.optString("workmessageid"));
				homeWorkMsg.setTeacherName(voObject.optString("teacherName"));
			}
		}
		return homeWorkMsg;
	}
	
	/**
	 * Reads the same keys as the "vo" branch of paserHomeWorkItem except parentState and
	 * teacherName, which keep their earlier values.
	 */
	public static HomeWorkMsg paserTeacherHomeWorkItem(HomeWorkMsg homeWorkMsg,JSONObject jsonObject){
		if(jsonObject != null){
			homeWorkMsg.setCourse(jsonObject.optString("course"));
			homeWorkMsg.setEndDate(jsonObject.optString("endDate"));
			homeWorkMsg.setEndDateStr(jsonObject.optString("endDateStr"));
			homeWorkMsg.setMessageContent(jsonObject.optString("messageContent"));
			homeWorkMsg.setPublishDate(jsonObject.optString("publishDate"));
			homeWorkMsg.setPublishDateStr(jsonObject.optString("publishDateStr"));
			homeWorkMsg.setTimeLength(jsonObject.optString("timeLength"));
			homeWorkMsg.setWorkmessageid(jsonObject.optString("workmessageid"));
		}
		return homeWorkMsg;
	}
	
	/**
	 * A null array maps to null instead of an empty list, so callers store null.
	 */
	private static List<WorkResVo> paserResList(JSONArray jsonArray){
		if(jsonArray == null){
			return null;
		}
		
		Gson gson = new Gson();
		Type namestype = new TypeToken<List<WorkResVo>>()
		{}.getType();
		return gson.fromJson(jsonArray.toString(), namestype);
	}
}
