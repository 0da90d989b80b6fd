/*
 * Describes one attached file: four URL slots, a thumbnail, extension, size, picture dimensions
 * and type, all filled from JSON. parserList walks a JSON array and calls parserBean for each
 * entry. WorkDetailStudentAnswerBean relies on parserList to build its fileResources list.
 */
package net.cylalix.app.eyu.ui.work.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 附件资源
 */
public class WorkExtraBean implements Serializable{
	
	private static final long serialVersionUID = 1L;
	
	//文件ID
	private String fid;
	//文件云路径1
	private String fileUrl1;
	//文件云路径2
	private String fileUrl2;
	//文件云路径3
	private String fileUrl3;
	//文件云路径4
	private String fileUrl4;
	//文件缩略图
	private String thumbUrl;
	//文件扩展名
	private String resourceExt;
	//文件创建时间
	private String creatTime;
	//文件大小
	private long resourceSize;
	//文件原名称
	private String resourceOldName;
	//时长
	private String timeLength;
	//资源唯一ID
	private String resourceId;
	//答案ID
	private String answerId;
	//PIC图片宽度
	private int picWidth;
	//PIC图片高度
	private int picHeight;
	//文件类型
	private String fileType;
	
	/**
	 * Reads each field from the JSON key of the same name. A null object gives a bean with null
	 * strings and zero numbers. For a present object, absent string keys become empty strings and
	 * absent numeric keys become 0, so an unparsed bean can be told from a parsed one by null
	 * versus empty text.
	 */
	public static WorkExtraBean parserBean(JSONObject jsonObject) {
		WorkExtraBean bean=new WorkExtraBean();
		if(jsonObject!=null) {
			bean.setFid(jsonObject.optString("fid"));
			bean.setFileUrl1(jsonObject.optString("fileUrl1"));
			bean.setFileUrl2(jsonObject.optString("fileUrl2"));
			bean.setFileUrl3(jsonObject.optString("fileUrl3"));
			bean.setFileUrl4(jsonObject.optString("fileUrl4"));
			bean.setThumbUrl(jsonObject.optString("thumbUrl"));
			bean.setResourceExt(jsonObject.optString("resourceExt"));
			bean.setCreatTime(jsonObject.optString("creatTime"));
			// optLong keeps sizes beyond the int range, so a value of 3000000000 is stored intact
			// rather than overflowing.
			bean.setResourceSize(jsonObject.optLong("resourceSize"));
			bean.setResourceOldName(jsonObject.optString("resourceOldName"));
			bean.setTimeLength(jsonObject.optString("timeLength"));
			bean.setResourceId(jsonObject.optString("resourceId"));
			bean.setAnswerId(jsonObject.optString("answerId"));
			// A missing width or height is stored as 0, so code dividing one by the other to get
			// an aspect ratio must check for zero first.
			bean.setPicWidth(jsonObject.optInt("picWidth"));
			bean.setPicHeight(jsonObject.optInt("picHeight"));
			bean.setFileType(jsonObject.optString("fileType"));
		}
		return bean;
	}
	
	/**
	 * Never returns null: a null array gives an empty list. parserBean always returns a bean, so
	 * every index adds one element and the result is as long as the array. A non-object entry
	 * yields a bean whose fields all keep their defaults; for example, an array of two objects and
	 * one number gives three beans.
	 */
	public static List<WorkExtraBean> parserList(JSONArray jsonArray) {
		List<WorkExtraBean> list=new ArrayList<>();
		if(jsonArray!=null) {
			for(int i=0;i<jsonArray.length();i++) {
				WorkExtraBean bean=parserBean(jsonArray.optJSONObject(i));
				if(bean!=null) list.add(bean);
			}
		}
		return list;
	}
	
	public String getFid() {
		return fid;
	}
	public void setFid(String fid) {
		this.fid = fid;
	}
	public String getFileUrl1() {
		return fileUrl1;
	}
	public void setFileUrl1(String fileUrl1) {
		this.fileUrl1 = fileUrl1;
	}
	public String getFileUrl2() {
		return fileUrl2;
	}
	public void setFileUrl2(String fileUrl2) {
		this.fileUrl2 = fileUrl2;
	}
	public String getFileUrl3() {
		return fileUrl3;
	}
	public void setFileUrl3(String fileUrl3) {
		this.fileUrl3 = fileUrl3;
	}
	public String getFileUrl4() {
		return fileUrl4;
	}
	public void setFileUrl4(String fileUrl4) {
		this.fileUrl4 = fileUrl4;
	}
	public String getThumbUrl() {
		return thumbUrl;
	}
	public void setThumbUrl(String thumbUrl) {
		this.thumbUrl = thumbUrl;
	}
	public String getResourceExt() {
		return resourceExt;
	}
	public void setResourceExt(String resourceExt) {
		this.resourceExt = resourceExt;
	}
	public String getCreatTime() {
		return creatTime;
	}
	public void setCreatTime(String creatTime) {
		this.creatTime = creatTime;
	}
	public long getResourceSize() {
		return resourceSize;
	}
	public void setResourceSize(long resourceSize) {
		this.resourceSize = resourceSize;
	}
	public String getResourceOldName() {
		return resourceOldName;
	}
	public void setResourceOldName(String resourceOldName) {
		this.resourceOldName = resourceOldName;
	}
	public String getTimeLength() {
		return timeLength;
	}
	public void setTimeLength(String timeLength) {
		this.timeLength = timeLength;
	}
	public String getResourceId() {
		return resourceId;
	}
	public void setResourceId(String resourceId) {
		this.resourceId = resourceId;
	}
	public String getAnswerId() {
		return answerId;
	}
	public void setAnswerId(String answerId) {
		this.answerId = answerId;
	}

	public int getPicWidth() {
		return picWidth;
	}

	public void setPicWidth(int picWidth) {
		this.picWidth = picWidth;
	}

	public int getPicHeight() {
		return picHeight;
	}

	public void setPicHeight(int picHeight) {
		this.picHeight = picHeight;
	}

	public String getFileType() {
		return fileType;
	}

	public void setFileType(String fileType) {
		this.fileType = fileType;
	}
}
