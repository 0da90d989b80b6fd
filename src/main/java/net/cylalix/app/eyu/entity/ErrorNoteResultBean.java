/*
 * Serializable pair of an index string and a right/wrong flag held as a string; RIGHT and WRONG
 * name the flag values "1" and "0".
 */
package net.cylalix.app.eyu.entity;

import java.io.Serializable;

public class ErrorNoteResultBean implements Serializable {
	public static final String RIGHT = "1";
	public static final String WRONG = "0";
	private String index;
	private static final long serialVersionUID = 1L;
	private String isRight;
	
	public String getIndex() {
		return index;
	}

	public void setIndex(String index) {
		this.index = index;
	}

	public String getIsRight() {
		return isRight;
	}

	public void setIsRight(String isRight) {
		this.isRight = isRight;
	}

}
