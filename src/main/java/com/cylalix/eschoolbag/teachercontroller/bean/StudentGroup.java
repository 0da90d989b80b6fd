/*
 * Pairs a group name with a list of heartbeat student records. The list is stored and returned as
 * the same reference, not a copy. It stays null under the no-argument constructor, so callers of
 * getStudents must handle null. toString includes the list's own text.
 */
package com.cylalix.eschoolbag.teachercontroller.bean;

import com.cylalix.eschoolbag.service.heartbeat.bean.ClassHeartBeatStudentBean;

import java.util.List;

public class StudentGroup {
	
	private String groupName;
	private List<ClassHeartBeatStudentBean> students;
	
	
	
	public StudentGroup() {
		super();
	}
	
	
	public StudentGroup(String groupName, List<ClassHeartBeatStudentBean> students) {
		super();
		this.groupName = groupName;
		this.students = students;
	}


	public String getGroupName() {
		return groupName;
	}


	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}


	public List<ClassHeartBeatStudentBean> getStudents() {
		return students;
	}


	public void setStudents(List<ClassHeartBeatStudentBean> students) {
		this.students = students;
	}


	@Override
	public String toString() {
		return "StudentGroup [groupName=" + groupName + ", students="
				+ students + "]";
	}
	
	

}
