/*
 * Serializable holder for a knowledge-point record. It stores the id, chapter number and name,
 * knowledge point number and name, resource count, grade volume and its name, picture and subject
 * name. All fields are strings with plain getters and setters and no checks.
 */
package net.cylalix.app.eyu.entity;

import java.io.Serializable;

public class AppKnowledges implements Serializable {
	/**
	 * If this fixed value is changed, instances serialized with the old value can no longer be
	 * deserialized.
	 */
	private static final long serialVersionUID = 1L;

	private String id;
	private String chapterNo;

	private String chapterName;

	private String knowledgePointNo;

	private String knowledgePointName;

	/**
	 * The count is kept as a String, so any numeric use needs parsing, and that parsing can fail
	 * on non-numeric text.
	 */
	private String resourceCount;

	private String gradevolumn;

	private String gradevolumnName;

	private String knowPic;

	private String subjectName;
	
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getChapterNo() {
		return chapterNo;
	}

	public void setChapterNo(String chapterNo) {
		this.chapterNo = chapterNo;
	}

	public String getChapterName() {
		return chapterName;
	}

	public void setChapterName(String chapterName) {
		this.chapterName = chapterName;
	}

	public String getKnowledgePointNo() {
		return knowledgePointNo;
	}

	public void setKnowledgePointNo(String knowledgePointNo) {
		this.knowledgePointNo = knowledgePointNo;
	}

	public String getKnowledgePointName() {
		return knowledgePointName;
	}

	public void setKnowledgePointName(String knowledgePointName) {
		this.knowledgePointName = knowledgePointName;
	}

	public String getResourceCount() {
		return resourceCount;
	}

	public void setResourceCount(String resourceCount) {
		this.resourceCount = resourceCount;
	}

	public String getGradevolumn() {
		return gradevolumn;
	}

	public void setGradevolumn(String gradevolumn) {
		this.gradevolumn = gradevolumn;
	}

	public String getGradevolumnName() {
		return gradevolumnName;
	}

	public void setGradevolumnName(String gradevolumnName) {
		this.gradevolumnName = gradevolumnName;
	}

	public String getKnowPic() {
		return knowPic;
	}

	public void setKnowPic(String knowPic) {
		this.knowPic = knowPic;
	}

	public String getSubjectName() {
		return subjectName;
	}

	public void setSubjectName(String subjectName) {
		this.subjectName = subjectName;
	}
	
	
}
