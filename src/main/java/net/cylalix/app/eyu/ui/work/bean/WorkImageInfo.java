package net.cylalix.app.eyu.ui.work.bean;

import java.io.Serializable;

/**
 * 大图浏览的一张图片及其所属用户、文字和序号。
 */
public class WorkImageInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	private String imageUrl;
	private String userName;
	private String content;
	/**
	 * Nothing here keeps index within count. The setters accept any value, including negatives.
	 */
	private int count;
	private int index;

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}
}
