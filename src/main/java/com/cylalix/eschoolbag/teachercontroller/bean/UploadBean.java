/*
 * Describes one uploaded teaching resource in eighteen string fields covering the file, its
 * thumbnail, its textbook, chapter, subject and class, and its creator. An instance comes from one
 * of three places: the no-argument constructor plus setters, the eighteen-argument constructor, or
 * a JSONObject whose keys match the field names. No value is checked or converted, so sizes and
 * ids stay as text. The class is Serializable and every field is a String, so a whole instance can
 * be written with Java serialization.
 */
package com.cylalix.eschoolbag.teachercontroller.bean;

import java.io.Serializable;

import org.json.JSONObject;

public class UploadBean implements Serializable {

	private String thumbnailPath;
	private String textbookName;
	private String resourceId;
	private String resourceNewname;
	private String resourcePath;
	private String context;
	private String createUserid;
	private String subjectId;
	private String title;
	private String textbookId;
	private String chapterName;
	private String subjectName;
	private String creator;
	private String resourceName;
	/**
	 * Kept as a String, so a size is never parsed or added up here. A JSON number such as 2048
	 * arrives as the text "2048".
	 */
	private String resourceSize;
	private String classId;
	private String chapterId;
	private String resourceExt;
	
	/**
	 * Leaves all eighteen fields null until their setters run.
	 */
	public UploadBean() {
		super();
	}
	/**
	 * The arguments follow field order, not alphabetical order. All of them are Strings, so a
	 * misplaced argument still compiles and lands in the wrong field; match each position to the
	 * assignments below.
	 */
	public UploadBean(String thumbnailPath, String textbookName,
			String resourceId, String resourceNewname, String resourcePath,
			String context, String createUserid, String subjectId,
			String title, String textbookId, String chapterName,
			String subjectName, String creator, String resourceName,
			String resourceSize, String classId, String chapterId,String resourceExt) {
		super();
		this.thumbnailPath = thumbnailPath;
		this.textbookName = textbookName;
		this.resourceId = resourceId;
		this.resourceNewname = resourceNewname;
		this.resourcePath = resourcePath;
		this.context = context;
		this.createUserid = createUserid;
		this.subjectId = subjectId;
		this.title = title;
		this.textbookId = textbookId;
		this.chapterName = chapterName;
		this.subjectName = subjectName;
		this.creator = creator;
		this.resourceName = resourceName;
		this.resourceSize = resourceSize;
		this.classId = classId;
		this.chapterId = chapterId;
		this.resourceExt = resourceExt;
	}
	
	/**
	 * Reads each field with optString under a key spelled exactly like the field. A missing key
	 * gives an empty string rather than null, and extra keys are ignored. For example,
	 * {"title":"Unit 1"} sets title to "Unit 1" and leaves an empty string in the other seventeen
	 * fields. A null argument throws NullPointerException at the first read.
	 */
	public UploadBean(JSONObject mJsonObject) {
		this.thumbnailPath = mJsonObject.optString("thumbnailPath");
		this.textbookName = mJsonObject.optString("textbookName");
		this.resourceId = mJsonObject.optString("resourceId");
		this.resourceNewname = mJsonObject.optString("resourceNewname");
		this.resourcePath = mJsonObject.optString("resourcePath");
		this.context = mJsonObject.optString("context");
		this.createUserid = mJsonObject.optString("createUserid");
		this.subjectId = mJsonObject.optString("subjectId");
		this.title = mJsonObject.optString("title");
		this.textbookId = mJsonObject.optString("textbookId");
		this.chapterName = mJsonObject.optString("chapterName");
		this.subjectName = mJsonObject.optString("subjectName");
		this.creator = mJsonObject.optString("creator");
		this.resourceName = mJsonObject.optString("resourceName");
		this.resourceSize = mJsonObject.optString("resourceSize");
		this.classId = mJsonObject.optString("classId");
		this.chapterId = mJsonObject.optString("chapterId");
		this.resourceExt = mJsonObject.optString("resourceExt");
	}
	
	/**
	 * None of the getters and setters below trims or checks values, so empty strings from the JSON
	 * constructor come back unchanged.
	 */
	public String getThumbnailPath() {
		return thumbnailPath;
	}
	public void setThumbnailPath(String thumbnailPath) {
		this.thumbnailPath = thumbnailPath;
	}
	public String getTextbookName() {
		return textbookName;
	}
	public void setTextbookName(String textbookName) {
		this.textbookName = textbookName;
	}
	public String getResourceId() {
		return resourceId;
	}
	public void setResourceId(String resourceId) {
		this.resourceId = resourceId;
	}
	public String getResourceNewname() {
		return resourceNewname;
	}
	public void setResourceNewname(String resourceNewname) {
		this.resourceNewname = resourceNewname;
	}
	public String getResourcePath() {
		return resourcePath;
	}
	public void setResourcePath(String resourcePath) {
		this.resourcePath = resourcePath;
	}
	public String getContext() {
		return context;
	}
	public void setContext(String context) {
		this.context = context;
	}
	public String getCreateUserid() {
		return createUserid;
	}
	public void setCreateUserid(String createUserid) {
		this.createUserid = createUserid;
	}
	public String getSubjectId() {
		return subjectId;
	}
	public void setSubjectId(String subjectId) {
		this.subjectId = subjectId;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getTextbookId() {
		return textbookId;
	}
	public void setTextbookId(String textbookId) {
		this.textbookId = textbookId;
	}
	public String getChapterName() {
		return chapterName;
	}
	public void setChapterName(String chapterName) {
		this.chapterName = chapterName;
	}
	public String getSubjectName() {
		return subjectName;
	}
	public void setSubjectName(String subjectName) {
		this.subjectName = subjectName;
	}
	public String getCreator() {
		return creator;
	}
	public void setCreator(String creator) {
		this.creator = creator;
	}
	public String getResourceName() {
		return resourceName;
	}
	public void setResourceName(String resourceName) {
		this.resourceName = resourceName;
	}
	public String getResourceSize() {
		return resourceSize;
	}
	public void setResourceSize(String resourceSize) {
		this.resourceSize = resourceSize;
	}
	public String getClassId() {
		return classId;
	}
	public void setClassId(String classId) {
		this.classId = classId;
	}
	public String getChapterId() {
		return chapterId;
	}
	public void setChapterId(String chapterId) {
		this.chapterId = chapterId;
	}
	public String getResourceExt() {
		return resourceExt;
	}
	public void setResourceExt(String resourceExt) {
		this.resourceExt = resourceExt;
	}
	
	/**
	 * Prints all eighteen fields in declaration order. Fields left unset show as null, and empty
	 * values from the JSON constructor show as nothing after the equals sign.
	 */
	@Override
	public String toString() {
		return "UploadBean [thumbnailPath=" + thumbnailPath
				+ ", textbookName=" + textbookName + ", resourceId="
				+ resourceId + ", resourceNewname=" + resourceNewname
				+ ", resourcePath=" + resourcePath + ", context=" + context
				+ ", createUserid=" + createUserid + ", subjectId=" + subjectId
				+ ", title=" + title + ", textbookId=" + textbookId
				+ ", chapterName=" + chapterName + ", subjectName="
				+ subjectName + ", creator=" + creator + ", resourceName="
				+ resourceName + ", resourceSize=" + resourceSize
				+ ", classId=" + classId + ", chapterId=" + chapterId
				+ ", resourceExt=" + resourceExt + "]";
	}
	
}
