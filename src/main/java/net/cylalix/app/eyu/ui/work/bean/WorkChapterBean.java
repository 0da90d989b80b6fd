package net.cylalix.app.eyu.ui.work.bean;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 教材目录中的一个章节；isLeaf 为 "Y" 表示末级章节。
 */
public class WorkChapterBean implements Serializable {
	private static final long serialVersionUID = 1L;

	private String chapterId;
	private String chapterPid;
	private String chapterTitle;
	private String isLeaf;
	private int depth;

	public String getChapterId() {
		return chapterId;
	}

	public void setChapterId(String chapterId) {
		this.chapterId = chapterId;
	}

	public String getChapterPid() {
		return chapterPid;
	}

	public void setChapterPid(String chapterPid) {
		this.chapterPid = chapterPid;
	}

	public String getChapterTitle() {
		return chapterTitle;
	}

	public void setChapterTitle(String chapterTitle) {
		this.chapterTitle = chapterTitle;
	}

	public String getIsLeaf() {
		return isLeaf;
	}

	public void setIsLeaf(String isLeaf) {
		this.isLeaf = isLeaf;
	}

	public int getDepth() {
		return depth;
	}

	public void setDepth(int depth) {
		this.depth = depth;
	}

	/**
	 * Missing string keys become empty strings. A missing or non-numeric depth becomes 0, which
	 * looks the same as a real depth of 0. A null object leaves the strings null.
	 */
	public static WorkChapterBean paserBean(JSONObject jsonObject) {
		WorkChapterBean bean = new WorkChapterBean();
		if (jsonObject != null) {
			bean.setChapterId(jsonObject.optString("chapterId"));
			bean.setChapterPid(jsonObject.optString("chapterPid"));
			bean.setChapterTitle(jsonObject.optString("chapterTitle"));
			bean.setIsLeaf(jsonObject.optString("isLeaf"));
			bean.setDepth(jsonObject.optInt("depth"));
		}
		return bean;
	}
}
