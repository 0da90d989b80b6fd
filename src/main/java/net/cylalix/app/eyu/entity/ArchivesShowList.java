/*
 * Pairs one growth-archive detail, held as an ArchivesShowMap, with its comment count, using plain
 * getters and setters so the pair can be passed around as one Serializable object.
 */
package net.cylalix.app.eyu.entity;

import java.io.Serializable;

public class ArchivesShowList implements Serializable{
	private static final long serialVersionUID = 1L;
	private int commentNum; //评论数量
	private ArchivesShowMap showMap; //成长档案详情
	public int getCommentNum() {
		return commentNum;
	}
	public void setCommentNum(int commentNum) {
		this.commentNum = commentNum;
	}
	public ArchivesShowMap getShowMap() {
		return showMap;
	}
	public void setShowMap(ArchivesShowMap showMap) {
		this.showMap = showMap;
	}
	
}
