/*
 * Serializable holder for one article item: id, title, publish time, good and viewed values,
 * comment count, small image and digest, with plain accessors.
 */
package net.cylalix.app.eyu.entity;

import java.io.Serializable;

public class AppTeachItem implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String title;
	private String publicTime;
	/**
	 * isGood and isView are ints, not booleans, and are 0 when unset.
	 */
	private int isGood;
	private int isView;
	/**
	 * Stored as an int. It is 0 when unset and is not recalculated by this class.
	 */
	private int commentSum;
	private String smallImage;
	private String digest;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getPublicTime() {
		return publicTime;
	}

	public void setPublicTime(String publicTime) {
		this.publicTime = publicTime;
	}

	public int getIsGood() {
		return isGood;
	}

	public void setIsGood(int isGood) {
		this.isGood = isGood;
	}

	public int getIsView() {
		return isView;
	}

	public void setIsView(int isView) {
		this.isView = isView;
	}

	public int getCommentSum() {
		return commentSum;
	}

	public void setCommentSum(int commentSum) {
		this.commentSum = commentSum;
	}

	public String getSmallImage() {
		return smallImage;
	}

	public void setSmallImage(String smallImage) {
		this.smallImage = smallImage;
	}

	public String getDigest() {
		return digest;
	}

	public void setDigest(String digest) {
		this.digest = digest;
	}

}
