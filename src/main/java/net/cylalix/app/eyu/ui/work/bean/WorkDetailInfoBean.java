/*
 * Holds the core details of one homework and builds them from a JSON object in parserBean. These
 * are its id, content, type, owner, times, platform code, attached files and the classes listed
 * under hwClasses. Scalar fields are read with opt getters. The two lists are built by
 * WorkExtraBean.parserList and WorkClassInfoBean.parserList.
 */
package net.cylalix.app.eyu.ui.work.bean;

import java.io.Serializable;
import java.util.List;

import org.json.JSONObject;

public class WorkDetailInfoBean implements Serializable {
	private static final long serialVersionUID = 1L;

	private String hwId; // 作业ID
	private String content; // 内容
	/**
	 * Read with optInt, so a missing or non-numeric value becomes 0.
	 */
	private int hasSubmit; // 是否提交
	private String hwType; // 类型
	private String isPublic; // 是否公开 【PUBLIC_Y / PUBLIC_N】
	private String ownerId; // 教师ID， 作业所属者 （教师）
	private String ownerName; // 教师名称
	private String createTime; // 创建时间
	/**
	 * Kept as the raw string from JSON, and no date parsing happens here.
	 */
	private String planFinishTime;
	/**
	 * A missing key gives an empty string here, whereas PostilRecorderFileInfo leaves platformCode
	 * null when it is absent.
	 */
	private String platformCode;
	private List<WorkExtraBean> fileResources; // 资源列表
	/**
	 * WorkClassInfoBean.parserList returns an empty list, not null, when hwClasses is missing.
	 */
	private List<WorkClassInfoBean> hwClasses; // 班级


	/**
	 * Expected values of isPublic. parserBean stores whatever string arrives without checking it
	 * against these.
	 */
	public static final String PUBLIC_Y = "Y"; // 公开
	public static final String PUBLIC_N = "N"; // 不公开

	public static WorkDetailInfoBean parserBean(JSONObject jsonObject) {
		WorkDetailInfoBean bean = new WorkDetailInfoBean();
		// A null object skips parsing and returns a bean with null strings, null lists and
		// hasSubmit 0, so callers never receive null.
		if (jsonObject != null) {
			bean.setHwId(jsonObject.optString("hwId"));
			bean.setContent(jsonObject.optString("content"));
			bean.setHasSubmit(jsonObject.optInt("hasSubmit"));
			bean.setHwType(jsonObject.optString("hwType"));
			bean.setIsPublic(jsonObject.optString("isPublic"));
			bean.setOwnerId(jsonObject.optString("ownerId"));
			bean.setOwnerName(jsonObject.optString("ownerName"));
			bean.setCreateTime(jsonObject.optString("createTime"));
			bean.setPlanFinishTime(jsonObject.optString("planFinishTime"));
			bean.setPlatformCode(jsonObject.optString("platformCode"));
			bean.setFileResources(
					WorkExtraBean.parserList(jsonObject.optJSONArray("fileResources")));
			bean.setHwClasses(
					WorkClassInfoBean.parserList(jsonObject.optJSONArray("hwClasses")));
		}
		return bean;
	}

	public String getHwId() {
		return hwId;
	}

	public void setHwId(String hwId) {
		this.hwId = hwId;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public int getHasSubmit() {
		return hasSubmit;
	}

	public void setHasSubmit(int hasSubmit) {
		this.hasSubmit = hasSubmit;
	}

	public String getHwType() {
		return hwType;
	}

	public void setHwType(String hwType) {
		this.hwType = hwType;
	}

	public String getIsPublic() {
		return isPublic;
	}

	public void setIsPublic(String isPublic) {
		this.isPublic = isPublic;
	}

	public String getOwnerId() {
		return ownerId;
	}

	public void setOwnerId(String ownerId) {
		this.ownerId = ownerId;
	}

	public String getOwnerName() {
		return ownerName;
	}

	public void setOwnerName(String ownerName) {
		this.ownerName = ownerName;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getPlanFinishTime() {
		return planFinishTime;
	}

	public void setPlanFinishTime(String planFinishTime) {
		this.planFinishTime = planFinishTime;
	}

	public String getPlatformCode() {
		return platformCode;
	}

	public void setPlatformCode(String platformCode) {
		this.platformCode = platformCode;
	}

	public List<WorkExtraBean> getFileResources() {
		return fileResources;
	}

	public void setFileResources(List<WorkExtraBean> fileResources) {
		this.fileResources = fileResources;
	}

	public List<WorkClassInfoBean> getHwClasses() {
		return hwClasses;
	}

	public void setHwClasses(List<WorkClassInfoBean> hwClasses) {
		this.hwClasses = hwClasses;
	}
}
