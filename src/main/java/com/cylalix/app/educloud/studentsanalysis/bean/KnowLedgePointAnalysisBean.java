/*
 * Holds one knowledge point's name, id, class-wide completion rate and personal completion rate,
 * all kept as text, and converts either rate to an int on request.
 */
package com.cylalix.app.educloud.studentsanalysis.bean;

public class KnowLedgePointAnalysisBean {
	private String knowledgeId; // 知识点id
	private String knowledgeName; // 名称
	private String allPointRate; // 班级完成率
	private String studentRate; // 个人完成率

	public String getKnowledgeId() {
		return knowledgeId;
	}

	public void setKnowledgeId(String knowledgeId) {
		this.knowledgeId = knowledgeId;
	}

	public String getKnowledgeName() {
		return knowledgeName;
	}

	public void setKnowledgeName(String knowledgeName) {
		this.knowledgeName = knowledgeName;
	}

	public String getAllPointRate() {
		return allPointRate;
	}

	public void setAllPointRate(String allPointRate) {
		this.allPointRate = allPointRate;
	}

	public String getStudentRate() {
		return studentRate;
	}

	public void setStudentRate(String studentRate) {
		this.studentRate = studentRate;
	}

	/**
	 * Type 0 parses the class rate and any other value parses the personal rate; Integer.parseInt
	 * throws NumberFormatException for null or non-integer text such as "85.5".
	 */
	public int getPointRate(int type) {
		int rate = 0;
		if (type == 0) {
			rate = Integer.parseInt(allPointRate);
		} else {
			rate = Integer.parseInt(studentRate);
		}
		return rate;
	}

}
