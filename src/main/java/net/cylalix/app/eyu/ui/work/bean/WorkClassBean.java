package net.cylalix.app.eyu.ui.work.bean;

import java.io.Serializable;

/**
 * 布置作业时选中的班级。
 */
public class WorkClassBean implements Serializable {
	private static final long serialVersionUID = 1L;

	private String classId;
	private String className;

	public String getClassId() {
		return classId;
	}

	public void setClassId(String classId) {
		this.classId = classId;
	}

	public String getClassName() {
		return className;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof WorkClassBean && String.valueOf(classId).equals(String.valueOf(((WorkClassBean) o).classId));
	}

	@Override
	public int hashCode() {
		return String.valueOf(classId).hashCode();
	}
}
