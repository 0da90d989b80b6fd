/*
 * Serializable record for one board page: its index, its id and its page data as a string.
 */
package com.cylalix.eschoolbag.teachercontroller.bean;

import java.io.Serializable;

/**
 * 板书页
 */
public class BoardItem implements Serializable{
	/**
	 * A fixed serialVersionUID keeps serialized items readable as long as the fields are
	 * unchanged.
	 */
	private static final long serialVersionUID = 1L;
	public int index; //板书下标
	public String boardId; //板书id
	public String jpegData; //板书J信息

	public BoardItem() {
		super();
	}
	
	/**
	 * Omits jpegData, so printing an item never includes the page data.
	 */
	@Override
	public String toString() {
		return "BoardItem [index=" + index + ", boardId=" + boardId + "]";
	}
	
	
	
	
}
