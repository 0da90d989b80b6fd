/*
 * Carries the state needed to put a list screen back where it was: a page number, a Parcelable
 * list-view state, and an isRestore flag that starts as true until setRestore changes it.
 */
package net.cylalix.app.eyu.entity;

import android.os.Parcelable;

import java.io.Serializable;

/**
 * 存储流水界面数据
 */
public class ArchivesRestoreBean implements Serializable{
	private static final long serialVersionUID = 1L;
	private int page;
	private Parcelable listViewState;
	/**
	 * A new bean reports true here, so callers that never call setRestore(false) will always be
	 * treated as restoring.
	 */
	private boolean isRestore = true;
	
	public int getPage() {
		return page;
	}
	
	public void setPage(int page) {
		this.page = page;
	}
	public Parcelable getListViewState() {
		return listViewState;
	}
	public void setListViewState(Parcelable listViewState) {
		this.listViewState = listViewState;
	}

	public boolean isRestore() {
		return isRestore;
	}

	public void setRestore(boolean isRestore) {
		this.isRestore = isRestore;
	}
	
}
