/*
 * Holds one answer to a guidance assignment: who answered, what and when, its score and praise
 * flag, and nested praise, comment and attached-file records. parserBean reads the scalar values
 * as strings and hands each nested part to the matching bean's parser, and parserList applies
 * parserBean to every array element. getFirstCommentBean gives callers the leading comment without
 * their own null and size checks.
 */
package net.cylalix.app.eyu.ui.work.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 指导布置后答案
 * */
public class NewWorkGuidanceAnswerBean implements Serializable{

	private static final long serialVersionUID = 1L;
	
	private String id;//12,
	private String objectId;//12,
	private String userId;
	private String userName;
	private String answerContent;//作答信息",
	private String answerTime;//作答时间",
	/**
	 * Kept as the raw string. Unlike NewHomeWorkItem.getIsPublic, no boolean getter is offered, so
	 * callers compare the value themselves.
	 */
	private String isPraise;//Y:已赞;N:未赞",
	/**
	 * The score is stored as text, so numeric use needs parsing by the caller.
	 */
	private String score;//评分",
	
	private List<NewWorkGuidancePraiseBean> praiseList;//点赞列表", 
	private List<NewWorkGuidanceCommentBean> commentList;//[评论]",
	
	
	/**
	 * file and fileList come from the separate keys "file" and "fileList" and are parsed
	 * independently; neither is derived from the other.
	 */
	private WorkExtraBean file;
	private List<WorkExtraBean> fileList;
	
	

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getObjectId() {
		return objectId;
	}

	public void setObjectId(String objectId) {
		this.objectId = objectId;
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

	public String getAnswerContent() {
		return answerContent;
	}

	public void setAnswerContent(String answerContent) {
		this.answerContent = answerContent;
	}

	public String getAnswerTime() {
		return answerTime;
	}

	public void setAnswerTime(String answerTime) {
		this.answerTime = answerTime;
	}

	public String getIsPraise() {
		return isPraise;
	}

	public void setIsPraise(String isPraise) {
		this.isPraise = isPraise;
	}

	public String getScore() {
		return score;
	}

	public void setScore(String score) {
		this.score = score;
	}

	public List<NewWorkGuidancePraiseBean> getPraiseList() {
		return praiseList;
	}

	public void setPraiseList(List<NewWorkGuidancePraiseBean> praiseList) {
		this.praiseList = praiseList;
	}

	public List<NewWorkGuidanceCommentBean> getCommentList() {
		return commentList;
	}

	public void setCommentList(List<NewWorkGuidanceCommentBean> commentList) {
		this.commentList = commentList;
	}

	public WorkExtraBean getFile() {
		return file;
	}

	public void setFile(WorkExtraBean file) {
		this.file = file;
	}

	public List<WorkExtraBean> getFileList() {
		return fileList;
	}

	public void setFileList(List<WorkExtraBean> fileList) {
		this.fileList = fileList;
	}
	
	/**
	 * Returns null both when commentList is null and when it is empty, so callers must check for
	 * null. Otherwise it returns the element at index 0.
	 */
	public NewWorkGuidanceCommentBean getFirstCommentBean(){
		if (commentList!=null&&commentList.size()>0) {
			return commentList.get(0);
		}else {
			return null;
		}
	}

	public static NewWorkGuidanceAnswerBean parserBean(JSONObject jsonObject){
		NewWorkGuidanceAnswerBean bean=new NewWorkGuidanceAnswerBean();
		// A null argument returns a bean with every field null, including the lists, since no
		// nested parser is called.
		if (jsonObject!=null) {
			bean.setId(jsonObject.optString("id"));
			bean.setObjectId(jsonObject.optString("objectId"));
			bean.setUserId(jsonObject.optString("userId"));
			bean.setUserName(jsonObject.optString("userName"));
			bean.setAnswerContent(jsonObject.optString("answerContent"));
			bean.setAnswerTime(jsonObject.optString("answerTime"));
			bean.setIsPraise(jsonObject.optString("isPraise"));
			bean.setScore(jsonObject.optString("score"));
			
			// optJSONArray and optJSONObject return null for an absent or wrongly typed key, and
			// that null is passed on to the nested parser.
			bean.setPraiseList(NewWorkGuidancePraiseBean.parserList(jsonObject.optJSONArray("praiseList")));
			bean.setCommentList(NewWorkGuidanceCommentBean.parserList(jsonObject.optJSONArray("commentList")));
			
			bean.setFile(WorkExtraBean.parserBean(jsonObject.optJSONObject("file")));
			bean.setFileList(WorkExtraBean.parserList(jsonObject.optJSONArray("fileList")));
		}
		return bean;
	}
	
	public static List<NewWorkGuidanceAnswerBean> parserList(JSONArray jArray){
		List<NewWorkGuidanceAnswerBean> list=new ArrayList<NewWorkGuidanceAnswerBean>();
		if (jArray!=null) {
			// A non-object element still produces an entry, an empty bean from parserBean, so the
			// list length matches the array length.
			for (int i = 0; i < jArray.length(); i++) {
				list.add(parserBean(jArray.optJSONObject(i)));
			}
		}
		return list;
	}
	
}
