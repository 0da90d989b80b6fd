package com.cylalix.eschoolbag.teachercontroller.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Fields are public and also have accessors; both paths write the same state.
 */
public class Board implements Serializable {

	public int		currentBoardIndex;	//当前板书页下标
	public int		boardCount;			//板书总页数
	public String	currentBoardId;		//当前板书id
	public ArrayList<BoardItem>	addList;			//新增板书
	public ArrayList<BoardItem>	modifyList;			//修改板书
	public ArrayList<String>	deleteIdList;		//删除板书id
    /**
     * No constructor or accessor sets this, so it stays 0 unless assigned directly.
     */
    public int                  previousBoardIndex;

	/**
	 * The lists are stored by reference, so later changes by the caller show through this object.
	 */
	public Board(int currentBoardIndex, int boardCount, String currentBoardId,
			ArrayList<BoardItem> addList,
			ArrayList<BoardItem> modifyList,
			ArrayList<String> deleteIdList) {
		super();
		this.currentBoardIndex = currentBoardIndex;
		this.boardCount = boardCount;
		this.currentBoardId = currentBoardId;
		this.addList = addList;
		this.modifyList = modifyList;
		this.deleteIdList = deleteIdList;
	}

	/**
	 * All lists stay null here until a setter or direct assignment fills them.
	 */
	public Board() {
		super();
	}

	/**
	 * @return the currentBoardId
	 */
	public String getCurrentBoardId() {
		return currentBoardId;
	}

	/**
	 * @param currentBoardId the currentBoardId to set
	 */
	public void setCurrentBoardId(String currentBoardId) {
		this.currentBoardId = currentBoardId;
	}

	/**
	 * @return the currentBoardIndex
	 */
	public int getCurrentBoardIndex() {
		return currentBoardIndex;
	}

    public void setCurrentBoardIndex(int currentBoardIndex) {
		this.currentBoardIndex = currentBoardIndex;
	}

	/**
	 * @return the addList
	 */
	public ArrayList<BoardItem> getAddList() {
		return addList;
	}

	/**
	 * @param addList the addList to set
	 */
	public void setAddList(ArrayList<BoardItem> addList) {
		this.addList = addList;
	}

	/**
	 * @return the modifyList
	 */
	public ArrayList<BoardItem> getModifyList() {
		return modifyList;
	}

	/**
	 * @param modifyList the modifyList to set
	 */
	public void setModifyList(ArrayList<BoardItem> modifyList) {
		this.modifyList = modifyList;
	}

	/**
	 * @return the deleteIdList
	 */
	public ArrayList<String> getDeleteIdList() {
		return deleteIdList;
	}

	/**
	 * @param deleteIdList the deleteIdList to set
	 */
	public void setDeleteIdList(ArrayList<String> deleteIdList) {
		this.deleteIdList = deleteIdList;
	}

	/**
	 * @return the boardCount
	 */
	public int getBoardCount() {
		return boardCount;
	}

	/**
	 * @param boardCount the boardCount to set
	 */
	public void setBoardCount(int boardCount) {
		this.boardCount = boardCount;
	}

	/**
	 * previousBoardIndex is left out of this text.
	 */
	@Override
	public String toString() {
		return "Board [currentBoardIndex=" + currentBoardIndex
				+ ", boardCount=" + boardCount + ", currentBoardId="
				+ currentBoardId + ", addList=" + addList + ", modifyList="
				+ modifyList + ", deleteIdList=" + deleteIdList + "]";
	}

	
}
