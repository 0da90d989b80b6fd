/*
 * Models one guidance item in a user's list: its chapter, subject, textbook, title and content,
 * plus its sharing state and collection, push, score and view counters. paserBean reads a single
 * item from JSON and paserList reads a whole array of them. Flags such as isCollect and isShare
 * are kept as the raw text from the JSON, so callers compare strings rather than booleans. Every
 * field is a String or an int, so serializing the bean involves no nested objects.
 */
package net.cylalix.app.eyu.ui.work.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 我的辅导
 */
public class WorkMyGuidanceBean implements Serializable{
	
	private static final long serialVersionUID = 1L;
	
	//ID
	private String guidanceId;
	//用户ID
	private String userId;
	//用户名称
	private String userName;
	private String answerType;
	//章节ID
	private String chapterId;
	//章节名称
	private String chapterName;
	//科目ID
	private String subjectId;
	//科目名称
	private String subjectName;
	//教材ID
	private String textbookId;
	//教材名称
	private String textbookName;
	//标题
	private String title;
	/**
	 * Kept as a string, like isCollect and isShare, so its value is neither checked nor converted
	 * during parsing.
	 */
	private String needAnswer;
	//创建时间
	private String createDate;
	//更新时间
	private String updateDate;
	//推送次数
	private int pushCount;
	//收藏次数
	private int collectCount;
	//收藏时间
	private String collectTime;
	//内容
	private String content;
	//是否收藏
	private String isCollect;
	//是否分享
	private String isShare;
	
	/**
	 * The fields from here down are each filled from the JSON key of the same name. sharetime
	 * keeps its lower-case t both in the field name and in the key it is read from.
	 */
	private String orgName;

	private int resourceCount;

	private String resourceExts;

	private int score;

	private int scoreCount;

	private String sectionId;

	private String shareType;

	private String sharetime;

	private String showSpaceUrl;

	private String source;

	private String sourceId;

	private int viewCount;

	/**
	 * Copies each field from the key of the same name. A null object gives a bean with null
	 * strings and zero counts. A present object with missing keys gives empty strings and 0, so
	 * null text marks a bean that was never filled.
	 */
	public static WorkMyGuidanceBean paserBean(JSONObject object) {
		WorkMyGuidanceBean bean=new WorkMyGuidanceBean();
		if(object!=null) {
			bean.setGuidanceId(object.optString("guidanceId"));
			bean.setUserId(object.optString("userId"));
			bean.setUserName(object.optString("userName"));
			bean.setAnswerType(object.optString("answerType"));
			bean.setChapterId(object.optString("chapterId"));
			bean.setChapterName(object.optString("chapterName"));
			bean.setSubjectId(object.optString("subjectId"));
			bean.setSubjectName(object.optString("subjectName"));
			bean.setTextbookId(object.optString("textbookId"));
			bean.setTextbookName(object.optString("textbookName"));
			bean.setTitle(object.optString("title"));
			bean.setNeedAnswer(object.optString("needAnswer"));
			bean.setCreateDate(object.optString("createDate"));
			bean.setUpdateDate(object.optString("updateDate"));
			// Counters default to 0 when their key is absent or not a number, so a missing
			// pushCount reads the same as zero pushes.
			bean.setPushCount(object.optInt("pushCount"));
			bean.setCollectCount(object.optInt("collectCount"));
			bean.setCollectTime(object.optString("collectTime"));
			bean.setContent(object.optString("content"));
			// These flags store whatever text the JSON holds. A JSON true becomes "true" and a
			// number 1 becomes "1", so comparisons must match the exact form the server sends.
			bean.setIsCollect(object.optString("isCollect"));
			bean.setIsShare(object.optString("isShare"));
			bean.setOrgName(object.optString("orgName"));
			bean.setResourceCount(object.optInt("resourceCount"));
			bean.setResourceExts(object.optString("resourceExts"));
			// score is read with optInt, so a fractional value is cut toward zero; for example,
			// 4.7 becomes 4.
			bean.setScore(object.optInt("score"));
			bean.setScoreCount(object.optInt("scoreCount"));
			bean.setSectionId(object.optString("sectionId"));
			bean.setShareType(object.optString("shareType"));
			bean.setSharetime(object.optString("sharetime"));
			bean.setShowSpaceUrl(object.optString("showSpaceUrl"));
			bean.setSource(object.optString("source"));
			bean.setSourceId(object.optString("sourceId"));
			bean.setViewCount(object.optInt("viewCount"));
		}
		return bean;
	}
	
	/**
	 * Never returns null: a null array gives an empty list. Each index adds exactly one bean, and
	 * a non-object entry gives a bean with all fields at their defaults, so list positions match
	 * array positions.
	 */
	public static List<WorkMyGuidanceBean> paserList(JSONArray array) {
		List<WorkMyGuidanceBean> list=new ArrayList<>();
		if(array!=null) {
			for(int i=0;i<array.length();i++) {
				JSONObject object=array.optJSONObject(i);
				list.add(paserBean(object));
			}
		}
		return list;
	}

	public String getGuidanceId() {
		return guidanceId;
	}

	public void setGuidanceId(String guidanceId) {
		this.guidanceId = guidanceId;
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

	public String getAnswerType() {
		return answerType;
	}

	public void setAnswerType(String answerType) {
		this.answerType = answerType;
	}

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

	public String getSubjectId() {
		return subjectId;
	}

	public void setSubjectId(String subjectId) {
		this.subjectId = subjectId;
	}

	public String getSubjectName() {
		return subjectName;
	}

	public void setSubjectName(String subjectName) {
		this.subjectName = subjectName;
	}

	public String getTextbookId() {
		return textbookId;
	}

	public void setTextbookId(String textbookId) {
		this.textbookId = textbookId;
	}

	public String getTextbookName() {
		return textbookName;
	}

	public void setTextbookName(String textbookName) {
		this.textbookName = textbookName;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getNeedAnswer() {
		return needAnswer;
	}

	public void setNeedAnswer(String needAnswer) {
		this.needAnswer = needAnswer;
	}

	public String getCreateDate() {
		return createDate;
	}

	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	}

	public String getUpdateDate() {
		return updateDate;
	}

	public void setUpdateDate(String updateDate) {
		this.updateDate = updateDate;
	}

	public int getPushCount() {
		return pushCount;
	}

	public void setPushCount(int pushCount) {
		this.pushCount = pushCount;
	}

	public int getCollectCount() {
		return collectCount;
	}

	public void setCollectCount(int collectCount) {
		this.collectCount = collectCount;
	}

	public String getCollectTime() {
		return collectTime;
	}

	public void setCollectTime(String collectTime) {
		this.collectTime = collectTime;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getIsCollect() {
		return isCollect;
	}

	public void setIsCollect(String isCollect) {
		this.isCollect = isCollect;
	}

	public String getIsShare() {
		return isShare;
	}

	public void setIsShare(String isShare) {
		this.isShare = isShare;
	}

	public String getOrgName() {
		return orgName;
	}

	public void setOrgName(String orgName) {
		this.orgName = orgName;
	}

	public int getResourceCount() {
		return resourceCount;
	}

	public void setResourceCount(int resourceCount) {
		this.resourceCount = resourceCount;
	}

	public String getResourceExts() {
		return resourceExts;
	}

	public void setResourceExts(String resourceExts) {
		this.resourceExts = resourceExts;
	}

	public int getScore() {
		return score;
	}

	public void setScore(int score) {
		this.score = score;
	}

	public int getScoreCount() {
		return scoreCount;
	}

	public void setScoreCount(int scoreCount) {
		this.scoreCount = scoreCount;
	}

	public String getSectionId() {
		return sectionId;
	}

	public void setSectionId(String sectionId) {
		this.sectionId = sectionId;
	}

	public String getShareType() {
		return shareType;
	}

	public void setShareType(String shareType) {
		this.shareType = shareType;
	}

	public String getSharetime() {
		return sharetime;
	}

	public void setSharetime(String sharetime) {
		this.sharetime = sharetime;
	}

	public String getShowSpaceUrl() {
		return showSpaceUrl;
	}

	public void setShowSpaceUrl(String showSpaceUrl) {
		this.showSpaceUrl = showSpaceUrl;
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public String getSourceId() {
		return sourceId;
	}

	public void setSourceId(String sourceId) {
		this.sourceId = sourceId;
	}

	public int getViewCount() {
		return viewCount;
	}

	public void setViewCount(int viewCount) {
		this.viewCount = viewCount;
	}
}
