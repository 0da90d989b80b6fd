/*
 * Records the state of a slide deck as three ints: the page total, the current page index, and an
 * int flag for an active deck. No range check ties the index to the total.
 */
package com.cylalix.eschoolbag.teachercontroller.bean;

public class PptInfo {
	int PageSum;
	int CurrentPageIndex;
	int IsHaveActivePPT;
	public PptInfo() {
		super();
	}
	public PptInfo(int pageSum,int CurrentPageIndex,int IsHaveActivePPT){
		super();
		this.PageSum = pageSum;
		this.CurrentPageIndex= CurrentPageIndex;
		this.IsHaveActivePPT = IsHaveActivePPT;
	}
	public int getPageSum() {
		return PageSum;
	}
	/**
	 * The field name starts with a capital letter, so the lowercase parameter does not shadow it
	 * and no this is needed.
	 */
	public void setPageSum(int pageSum) {
		PageSum = pageSum;
	}
	public int getCurrentPageIndex() {
		return CurrentPageIndex;
	}
	public void setCurrentPageIndex(int currentPageIndex) {
		CurrentPageIndex = currentPageIndex;
	}
	public int getIsHaveActivePPT() {
		return IsHaveActivePPT;
	}
	public void setIsHaveActivePPT(int isHaveActivePPT) {
		IsHaveActivePPT = isHaveActivePPT;
	}
	@Override
	public String toString() {
		return "PptInfo [PageSum=" + PageSum + ", CurrentPageIndex="
				+ CurrentPageIndex + ", IsHaveActivePPT=" + IsHaveActivePPT
				+ "]";
	}

	
}
