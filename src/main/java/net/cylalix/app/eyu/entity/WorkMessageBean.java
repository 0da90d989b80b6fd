/*
 * Holds one message record as a Serializable bean: ids for teacher, student and parent, names,
 * content, state strings, a course and a time length. Publish and end times are kept both as Date
 * objects and as separate strings. Each accessor reads or writes one field, and no method converts
 * or checks anything.
 */
package net.cylalix.app.eyu.entity;

import java.io.Serializable;
import java.util.Date;

public class WorkMessageBean implements Serializable{
	private static final long serialVersionUID = 1L;
	private String id;
	private String teacherId;
	private String studentId;
	private String parentid;
	private String parentName;
	private String studentName;
	/**
	 * workmessageid is stored apart from id; nothing here relates the two.
	 */
	private String workmessageid;
    /**
     * The setters store the given Date reference itself, so changing that Date later also changes
     * this bean. publishDateStr and endDateStr are separate fields and are not updated when these
     * dates change.
     */
    private Date  publishDate;
    private Date endDate;
    private String timeLength;
    private String messageContent;
    /**
     * parentState and parentStateSingle are two independent String fields; setting one leaves the
     * other unchanged.
     */
    private String parentState;
    private String parentStateSingle;
    private String course;
    private String messageState;
    private String endDateStr;
    private String publishDateStr;
	public String getParentStateSingle() {
		return parentStateSingle;
	}
	public void setParentStateSingle(String parentStateSingle) {
		this.parentStateSingle = parentStateSingle;
	}
	
	public String getPublishDateStr() {
		return publishDateStr;
	}
	public void setPublishDateStr(String publishDateStr) {
		this.publishDateStr = publishDateStr;
	}
	public String getEndDateStr() {
		return endDateStr;
	}
	public void setEndDateStr(String endDateStr) {
		this.endDateStr = endDateStr;
	}
	public String getWorkmessageid() {
		return workmessageid;
	}
	public void setWorkmessageid(String workmessageid) {
		this.workmessageid = workmessageid;
	}
	public String getStudentName() {
		return studentName;
	}
	public void setStudentName(String studentName) {
		this.studentName = studentName;
	}
	public String getParentName() {
		return parentName;
	}
	public void setParentName(String parentName) {
		this.parentName = parentName;
	}
	public String getParentid() {
		return parentid;
	}
	public void setParentid(String parentid) {
		this.parentid = parentid;
	}
	
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getTeacherId() {
		return teacherId;
	}
	public void setTeacherId(String teacherId) {
		this.teacherId = teacherId;
	}
	
    public Date getPublishDate() {
		return publishDate;
	}
	public void setPublishDate(Date publishDate) {
		this.publishDate = publishDate;
	}
	
	/**
	 * Returns the same messageContent field as getMessageContent below, so the two getters always
	 * agree.
	 */
	public String getMessageContentContent() {
		return messageContent;
	}
	public void setMessageContent(String messageContent) {
		this.messageContent = messageContent;
	}
	public Date getEndDate() {
		return endDate;
	}
	public void setEndDate(Date endDate) {
		this.endDate = endDate;
	}
	public String getMessageState() {
		return messageState;
	}
	public void setMessageState(String messageState) {
		this.messageState = messageState;
	}
	
	public String getMessageContent() {
		return messageContent;
	}
	public String getCourse() {
		return course;
	}
	public void setCourse(String course) {
		this.course = course;
	}
	public String getTimeLength() {
		return timeLength;
	}
	public void setTimeLength(String timeLength) {
		this.timeLength = timeLength;
	}
	public String getStudentId() {
		return studentId;
	}
	public void setStudentId(String studentId) {
		this.studentId = studentId;
	}
	/**
	 * Despite the is- prefix, this returns the String parentState rather than a boolean; it pairs
	 * with setParentState.
	 */
	public String isParentState() {
		return parentState;
	}
	public void setParentState(String parentState) {
		this.parentState = parentState;
	}
	
}
