/*
 * Holds everything on a class-notice draft so it can be saved and reopened: title and content, the
 * confirmation status, three audience checkboxes, the send-range label with the selected
 * organizes, and the grade, display and extra work lists. It is a plain bean; setters store the
 * given references, so later changes to a list the caller still holds show through in the draft.
 * Booleans start false and every object field starts null until set.
 */
package net.cylalix.app.eyu.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import net.cylalix.app.eyu.ui.work.bean.WorkBean;

/**
 * 班级通知草稿的实体类
 */
public class ClassNotifyDraft implements Serializable{
	private static final long serialVersionUID = 1L;

	private String title;
	
	private String content;
	
	private String confirmStatus;//1为需要确认
	
	private boolean isManager;//是否为管理者
	
	/**
	 * Teacher, student and parent are three independent booleans, so any combination of them can
	 * be true at once.
	 */
	private boolean teacher_check;	//1教师,2-学生,4-家长
	
	private boolean student_check;
	
	private boolean parent_check;
	
	/**
	 * Display text for the chosen range; it is not derived from organizes and must be kept in step
	 * with it by the caller.
	 */
	private String sendRangeName;//发送范围的名字
	
	private ArrayList<Organize> organizes;//已选择的发送范围联系人

	
	/**
	 * Stored by reference and null until set; the same holds for mDisplayList and mExtraList.
	 */
	private ArrayList<Grade> mAllGradeList ;
	private ArrayList<ContactSelectedBean> mDisplayList ;
	/**
	 * Declared as List rather than ArrayList, so any List implementation may be stored here.
	 */
	private List<WorkBean> mExtraList ;

	
	public String getSendRangeName() {
		return sendRangeName;
	}

	public void setSendRangeName(String sendRangeName) {
		this.sendRangeName = sendRangeName;
	}

	public boolean isManager() {
		return isManager;
	}

	public void setManager(boolean isManager) {
		this.isManager = isManager;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getConfirmStatus() {
		return confirmStatus;
	}

	public void setConfirmStatus(String confirmStatus) {
		this.confirmStatus = confirmStatus;
	}

	public boolean isTeacher_check() {
		return teacher_check;
	}

	public void setTeacher_check(boolean teacher_check) {
		this.teacher_check = teacher_check;
	}

	public boolean isStudent_check() {
		return student_check;
	}

	public void setStudent_check(boolean student_check) {
		this.student_check = student_check;
	}

	public boolean isParent_check() {
		return parent_check;
	}

	public void setParent_check(boolean parent_check) {
		this.parent_check = parent_check;
	}

	public ArrayList<Organize> getOrganizes() {
		return organizes;
	}

	public void setOrganizes(ArrayList<Organize> organizes) {
		this.organizes = organizes;
	}
	
	public ArrayList<Grade> getmAllGradeList() {
		return mAllGradeList;
	}

	public void setmAllGradeList(ArrayList<Grade> mAllGradeList) {
		this.mAllGradeList = mAllGradeList;
	}

	public ArrayList<ContactSelectedBean> getmDisplayList() {
		return mDisplayList;
	}

	public void setmDisplayList(ArrayList<ContactSelectedBean> mDisplayList) {
		this.mDisplayList = mDisplayList;
	}

	public List<WorkBean> getmExtraList() {
		return mExtraList;
	}

	public void setmExtraList(List<WorkBean> mExtraList) {
		this.mExtraList = mExtraList;
	}
}
