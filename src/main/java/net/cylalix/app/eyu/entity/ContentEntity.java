/*
 * Serializable holder for four strings, pre, review, expand and personName, each set and read
 * through a matching setter and getter with no checks.
 */
package net.cylalix.app.eyu.entity;

import java.io.Serializable;

public class ContentEntity implements Serializable {
	/**
	 * Kept fixed so serialized instances carry this class's version id.
	 */
	private static final long serialVersionUID = 1L;

	private String pre;

	private String review;

	private String expand;

	private String personName;

	public String getPre() {
		return pre;
	}

	public void setPre(String pre) {
		this.pre = pre;
	}

	public String getReview() {
		return review;
	}

	public void setReview(String review) {
		this.review = review;
	}

	public String getExpand() {
		return expand;
	}

	public void setExpand(String expand) {
		this.expand = expand;
	}

	public String getPersonName() {
		return personName;
	}

	public void setPersonName(String personName) {
		this.personName = personName;
	}

}
