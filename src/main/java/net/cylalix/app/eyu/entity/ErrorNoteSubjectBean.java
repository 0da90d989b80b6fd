/*
 * Plain per-subject summary of wrong-question counts plus the subject's name and code, set and
 * read through getters and setters. The three counts are stored independently; nothing here keeps
 * the perfected and unfinished counts adding up to the total.
 */
package net.cylalix.app.eyu.entity;

public class ErrorNoteSubjectBean {
	//错题总数
	private int error_count;
	//已完善的错题总数
	private int perfection_count;
	//未完善的错题总数
	private int undone_count;
	//学科名称
	private String subject_name;
	//学科代码
	private String subject_code;
	
	public int getPerfection_count() {
		return perfection_count;
	}
	public void setPerfection_count(int perfection_count) {
		this.perfection_count = perfection_count;
	}
	public int getUndone_count() {
		return undone_count;
	}
	public void setUndone_count(int undone_count) {
		this.undone_count = undone_count;
	}
	public String getSubject_name() {
		return subject_name;
	}
	public void setSubject_name(String subject_name) {
		this.subject_name = subject_name;
	}
	public int getError_count() {
		return error_count;
	}
	public void setError_count(int error_count) {
		this.error_count = error_count;
	}
	public String getSubject_code() {
		return subject_code;
	}
	public void setSubject_code(String subject_code) {
		this.subject_code = subject_code;
	}

	
}
