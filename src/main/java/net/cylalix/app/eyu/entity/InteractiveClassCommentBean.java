/*
 * Holds one comment record decoded from a JSON object: parserBean copies each known key into a
 * field through its setter, and parserList applies parserBean to every element of a JSON array to
 * build a list. All fields are plain strings except the two integer counts, so callers read them
 * through the getters with no further conversion. A second group of fields prefixed replyed
 * mirrors the author fields of the first group, and both groups are filled in the same pass.
 */
package net.cylalix.app.eyu.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 评论
 */
public class InteractiveClassCommentBean implements Serializable{
	/**
	 * Fixed at 1, so Java serialization keeps treating instances as the same class version when
	 * fields are added or removed, rather than rejecting older serialized data outright.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * Every String field stays null until set; after parserBean with a non-null object each one
	 * holds the key's text or an empty string when the key is missing, so null here means the bean
	 * came from a null object or was never parsed.
	 */
	private String id;
	private String userId;
	private String businessId;
	private String businessType;
	private String businessSubId;
	private String businessSubType;
	private String content;
	private String account;
	private String realName;
	private String workspaceUrl;
	private String type;
	private String platformCode;
	private String parentId;
	private String replyedUserId;
	private String replyedRealName;
	private String replyedPlatformCode;
	private String replyedWorkspaceUrl;
	private String replyedCommentId;
	private String createTime;
	/**
	 * The only int fields besides the UID are score and nextCount, read with optInt, so a missing
	 * or non-numeric value becomes 0 rather than failing.
	 */
	private int score;
	private int nextCount;
	private String loginPlatformCode;
	private String replyedLoginPlatformCode;
	
	/**
	 * Never returns null: with a null argument it skips every read and returns a bean whose
	 * strings are null and whose ints are 0.
	 */
	public static InteractiveClassCommentBean parserBean(final JSONObject jsonObject) {
		InteractiveClassCommentBean bean = new InteractiveClassCommentBean();
		if (jsonObject != null) {
			// optString returns an empty string when the key is absent, so a partial object such
			// as {"id":"7"} yields id "7", every other string empty and no exception.
			bean.setId(jsonObject.optString("id"));
			bean.setUserId(jsonObject.optString("userId"));
			bean.setBusinessId(jsonObject.optString("businessId"));
			bean.setBusinessType(jsonObject.optString("businessType"));
			bean.setBusinessSubId(jsonObject.optString("businessSubId"));
			bean.setBusinessSubType(jsonObject.optString("businessSubType"));
			bean.setContent(jsonObject.optString("content"));
			bean.setAccount(jsonObject.optString("account"));
			bean.setRealName(jsonObject.optString("realName"));
			bean.setWorkspaceUrl(jsonObject.optString("workspaceUrl"));
			bean.setType(jsonObject.optString("type"));
			bean.setPlatformCode(jsonObject.optString("platformCode"));
			bean.setParentId(jsonObject.optString("parentId"));
			bean.setReplyedUserId(jsonObject.optString("replyedUserId"));
			bean.setReplyedRealName(jsonObject.optString("replyedRealName"));
			bean.setReplyedPlatformCode(jsonObject.optString("replyedPlatformCode"));
			bean.setReplyedWorkspaceUrl(jsonObject.optString("replyedWorkspaceUrl"));
			bean.setReplyedCommentId(jsonObject.optString("replyedCommentId"));
			bean.setCreateTime(jsonObject.optString("createTime"));
			// optInt also coerces numeric strings, so "score":"4" gives 4, while "score":"abc"
			// gives 0.
			bean.setScore(jsonObject.optInt("score"));
			bean.setNextCount(jsonObject.optInt("nextCount"));
			bean.setLoginPlatformCode(jsonObject.optString("loginPlatformCode"));
			bean.setReplyedLoginPlatformCode(jsonObject.optString("replyedLoginPlatformCode"));
		}
		return bean;
	}
	
	/**
	 * Returns a new list even for a null array, so callers can iterate the result without a null
	 * check.
	 */
	public static List<InteractiveClassCommentBean> parserList(final JSONArray jsonArray) {
		List<InteractiveClassCommentBean> list = new ArrayList<InteractiveClassCommentBean>();
		if (jsonArray != null) {
			for (int i = 0; i < jsonArray.length(); i++) {
				// optJSONObject returns null for an element that is not an object, and parserBean
				// turns null into a default bean, so the list length always equals the array
				// length: [{...}, 5, {...}] gives three beans, the middle one with null strings.
				InteractiveClassCommentBean bean = parserBean(jsonArray.optJSONObject(i));
				if (bean != null) {
					list.add(bean);
				}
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

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getBusinessId() {
		return businessId;
	}

	public void setBusinessId(String businessId) {
		this.businessId = businessId;
	}

	public String getBusinessType() {
		return businessType;
	}

	public void setBusinessType(String businessType) {
		this.businessType = businessType;
	}

	public String getBusinessSubId() {
		return businessSubId;
	}

	public void setBusinessSubId(String businessSubId) {
		this.businessSubId = businessSubId;
	}

	public String getBusinessSubType() {
		return businessSubType;
	}

	public void setBusinessSubType(String businessSubType) {
		this.businessSubType = businessSubType;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public String getRealName() {
		return realName;
	}

	public void setRealName(String realName) {
		this.realName = realName;
	}

	public String getWorkspaceUrl() {
		return workspaceUrl;
	}

	public void setWorkspaceUrl(String workspaceUrl) {
		this.workspaceUrl = workspaceUrl;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getPlatformCode() {
		return platformCode;
	}

	public void setPlatformCode(String platformCode) {
		this.platformCode = platformCode;
	}

	public String getParentId() {
		return parentId;
	}

	public void setParentId(String parentId) {
		this.parentId = parentId;
	}

	public String getReplyedUserId() {
		return replyedUserId;
	}

	public void setReplyedUserId(String replyedUserId) {
		this.replyedUserId = replyedUserId;
	}

	public String getReplyedRealName() {
		return replyedRealName;
	}

	public void setReplyedRealName(String replyedRealName) {
		this.replyedRealName = replyedRealName;
	}

	public String getReplyedPlatformCode() {
		return replyedPlatformCode;
	}

	public void setReplyedPlatformCode(String replyedPlatformCode) {
		this.replyedPlatformCode = replyedPlatformCode;
	}

	public String getReplyedWorkspaceUrl() {
		return replyedWorkspaceUrl;
	}

	public void setReplyedWorkspaceUrl(String replyedWorkspaceUrl) {
		this.replyedWorkspaceUrl = replyedWorkspaceUrl;
	}

	public String getReplyedCommentId() {
		return replyedCommentId;
	}

	public void setReplyedCommentId(String replyedCommentId) {
		this.replyedCommentId = replyedCommentId;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public int getScore() {
		return score;
	}

	public void setScore(int score) {
		this.score = score;
	}

	/**
	 * Nothing in this class changes nextCount after parsing, so it keeps the value read by
	 * parserBean until a caller sets it.
	 */
	public int getNextCount() {
		return nextCount;
	}

	public void setNextCount(int nextCount) {
		this.nextCount = nextCount;
	}

	public String getLoginPlatformCode() {
		return loginPlatformCode;
	}

	public void setLoginPlatformCode(String loginPlatformCode) {
		this.loginPlatformCode = loginPlatformCode;
	}

	public String getReplyedLoginPlatformCode() {
		return replyedLoginPlatformCode;
	}

	public void setReplyedLoginPlatformCode(String replyedLoginPlatformCode) {
		this.replyedLoginPlatformCode = replyedLoginPlatformCode;
	}

}
