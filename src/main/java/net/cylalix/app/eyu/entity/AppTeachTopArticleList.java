/*
 * Wraps a list of AppTeachTopArticle objects and exposes the key "eyu.app.teachtoplist".
 */
package net.cylalix.app.eyu.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class AppTeachTopArticleList implements Serializable {

	private static final long serialVersionUID = 1L;

	public static final String key = "eyu.app.teachtoplist";

	private List<AppTeachTopArticle> mAppTeachTopArticleList = new ArrayList<AppTeachTopArticle>();

	/**
	 * The argument replaces the default empty list, so passing null leaves the list null. The
	 * class has no no-argument constructor.
	 */
	public AppTeachTopArticleList(
			List<AppTeachTopArticle> mAppTeachTopArticleList) {
		super();
		this.mAppTeachTopArticleList = mAppTeachTopArticleList;
	}

	public List<AppTeachTopArticle> getmAppTeachTopArticleList() {
		return mAppTeachTopArticleList;
	}

	public void setmAppTeachTopArticleList(
			List<AppTeachTopArticle> mAppTeachTopArticleList) {
		this.mAppTeachTopArticleList = mAppTeachTopArticleList;
	}

}
