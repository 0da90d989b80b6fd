/*
 * User roles, each carrying a code string that toString returns instead of the constant name.
 */
package com.cylalix.app.ui;

public enum UserType {
	STUDENT("0"), 
	TEACHER("1"), 
	PARENT("2"),
	//教育管理员
	EDUCATOR("3"),
	PVISITOR("4"), 
	VISITOR("5");

	private String pos;

	private UserType(String pos) {
		this.pos = pos;
	}

	public String toString() {
		return this.pos;
	}
}
