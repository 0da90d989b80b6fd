package net.cylalix.app.eyu.ui.settings;

import java.io.Serializable;
import java.util.List;

/**
 * 老师任教的一个班级及其任教科目（用户信息中 classEntitys 的一项）
 */
public class ClassListBean implements Serializable {
	/**
	 * Serialized copies read back only while this value stays the same, and so does SubjectBean's.
	 */
	private static final long serialVersionUID = 1L;

	private String classId;
	private String className;
	/**
	 * This is null until set, and is not filled in here.
	 */
	private List<SubjectBean> subjectList;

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

	public List<SubjectBean> getSubjectList() {
		return subjectList;
	}

	public void setSubjectList(List<SubjectBean> subjectList) {
		this.subjectList = subjectList;
	}

	/**
	 * SubjectBean is serializable too, because it is written out inside subjectList along with the
	 * class.
	 */
	public static class SubjectBean implements Serializable {
		private static final long serialVersionUID = 1L;

		private String subjectId;
		private String subjectName;

		public String getSubjectId() {
			return subjectId;
		}

		public void setSubjectId(String subjectId) {
			this.subjectId = subjectId;
		}

		public String getSubjectName() {
			return subjectName;
		}

		public void setSubjectName(String subjectName) {
			this.subjectName = subjectName;
		}
	}
}
