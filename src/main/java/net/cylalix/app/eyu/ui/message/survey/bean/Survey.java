package net.cylalix.app.eyu.ui.message.survey.bean;

import java.io.Serializable;

/**
 * 一份问卷调查（服务器以 JSON 下发，用 Gson 解析）。
 */
public class Survey implements Serializable {
	/**
	 * Fixed so instances serialized before a compatible field change can still be read.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Gson matches these field names to the JSON keys. Renaming one leaves it unfilled unless it
	 * is mapped explicitly.
	 */
	private String id;
	private String name;
	private String theme;
	private String createusername;
	private int status;
	private int nums;
	private String viewurl;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getTheme() {
		return theme;
	}

	public void setTheme(String theme) {
		this.theme = theme;
	}

	public String getCreateusername() {
		return createusername;
	}

	public void setCreateusername(String createusername) {
		this.createusername = createusername;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getNums() {
		return nums;
	}

	public void setNums(int nums) {
		this.nums = nums;
	}

	public String getViewurl() {
		return viewurl;
	}

	public void setViewurl(String viewurl) {
		this.viewurl = viewurl;
	}
}
