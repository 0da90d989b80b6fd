/*
 * Gathers StuentBean entries under a group id and name. Both constructors create an empty list, so
 * add can be called straight away. The no-argument constructor leaves the id and name null.
 */
package com.cylalix.eschoolbag.teachercontroller.bean;

import java.util.ArrayList;

public class StudentBeanGroup {
  public String groupId;
  public String groupName;
  public ArrayList<StuentBean> studentBeans;
  public StudentBeanGroup() {
	studentBeans = new ArrayList<StuentBean>();
  }
  
  public StudentBeanGroup(String groupId, String groupName) {
	this.groupId = groupId;
	this.groupName = groupName;
	studentBeans = new ArrayList<StuentBean>();
  }
  
  public void add(StuentBean student) {
	  studentBeans.add(student);
  }
}
