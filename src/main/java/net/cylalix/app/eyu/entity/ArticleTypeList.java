/*
 * Wraps a list of ArticleType entries together with a fixed string constant, key, that callers can
 * use to store or look up the list.
 */
package net.cylalix.app.eyu.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ArticleTypeList implements Serializable{
	private static final long serialVersionUID = 1L;
	/**
	 * The empty ArrayList created here is always replaced by the constructor argument, so the list
	 * is whatever the caller passed, including null.
	 */
	private List<ArticleType> mArticleTypeList = new ArrayList<ArticleType>();//公众号列表
	
	/**
	 * Unlike the keys in ContactAll, this one does not depend on the signed-in person.
	 */
	public static final String key = "eyu.contact.publicnum";
	
	public ArticleTypeList(List<ArticleType> articleTypeList) {
		super();
		mArticleTypeList = articleTypeList;
	}
	public List<ArticleType> getmArticleTypeList() {
		return mArticleTypeList;
	}
	public void setmArticleTypeList(List<ArticleType> mArticleTypeList) {
		this.mArticleTypeList = mArticleTypeList;
	}
	
}
