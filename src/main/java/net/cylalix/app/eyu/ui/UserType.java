/*
 * Maps each user kind to a digit code that toString returns.
 */
package net.cylalix.app.eyu.ui;

public enum UserType {
	// 0:学生 1:教师 2:家长3:教育局人员
	STUDENT("0"), TEACHER("1"), PARENT("2"), EDUCATOR("3"), PVISITOR("4"), VISITOR(
			"5");
	private String pos;

	private UserType(String pos) {
		this.pos = pos;
	}

	/**
	 * TEACHER prints as "1"; name() still gives "TEACHER".
	 */
	public String toString() {
		return this.pos;
	}
}
