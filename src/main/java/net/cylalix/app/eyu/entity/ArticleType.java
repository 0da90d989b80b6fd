/*
 * Holds one article category as delivered to the app: its id, titles, image addresses, digest,
 * subscription, receive and lock flags, subscription time and unread count. Flags and counters are
 * boxed Boolean and Long, so each one may be null as well as a real value. Code that unboxes them,
 * for example in an if test, must check for null first or it will throw. Three constructors cover
 * an empty object, an id-only object and one filled from twelve values.
 */
package net.cylalix.app.eyu.entity;

import java.io.Serializable;

public class ArticleType implements Serializable{
	private static final long serialVersionUID = 641458555396844731L;
	private String articleTypeId;
	private String articleTitle;
	private String articleImage;
	private String articleTypeImage;
	private String articleTypeName;
	private String articleSubImage;
	private String articleBgImage;
	private String articleTypeDigest;
	/**
	 * Boxed rather than primitive, so null means "not provided" and is distinct from false; the
	 * same holds for isAdd, isReceive and isLock.
	 */
	private Boolean isSubscribe;
	private Boolean isAdd;
	private Boolean isReceive;
	/**
	 * Field name is spelled subcribeTime, and the getter and setter follow that spelling.
	 */
	private Long subcribeTime;
	private Long unReadCount;
	private Boolean isLock;
	

	/**
	 * Leaves every field null, including all flags and counters.
	 */
	public ArticleType() {
	}
	/**
	 * Only the id is set; every other field stays null until a setter fills it.
	 */
	public ArticleType(String articleTypeId) {
		this.articleTypeId = articleTypeId;
	}
	
	/**
	 * Sets twelve fields; unReadCount and isLock are not parameters here and stay null until their
	 * setters are called.
	 */
	public ArticleType(String articleTypeId, String articleTitle, String articleImage, String articleTypeImage, String articleTypeName, String articleSubImage, String articleBgImage, String articleTypeDigest, Boolean isSubscribe, Boolean isAdd, Boolean isReceive, Long subcribeTime) {
		this.articleTypeId = articleTypeId;
		this.articleTitle = articleTitle;
		this.articleImage = articleImage;
		this.articleTypeImage = articleTypeImage;
		this.articleTypeName = articleTypeName;
		this.articleSubImage = articleSubImage;
		this.articleBgImage = articleBgImage;
		this.articleTypeDigest = articleTypeDigest;
		this.isSubscribe = isSubscribe;
		this.isAdd = isAdd;
		this.isReceive = isReceive;
		this.subcribeTime = subcribeTime;
	}
	
	public String getArticleTypeId() {
		return articleTypeId;
	}
	
	public void setArticleTypeId(String articleTypeId) {
		this.articleTypeId = articleTypeId;
	}
	
	public String getArticleTitle() {
		return articleTitle;
	}
	
	public void setArticleTitle(String articleTitle) {
		this.articleTitle = articleTitle;
	}
	
	public String getArticleImage() {
		return articleImage;
	}
	
	public void setArticleImage(String articleImage) {
		this.articleImage = articleImage;
	}
	
	public String getArticleTypeImage() {
		return articleTypeImage;
	}
	
	public void setArticleTypeImage(String articleTypeImage) {
		this.articleTypeImage = articleTypeImage;
	}
	
	public String getArticleTypeName() {
		return articleTypeName;
	}
	
	public void setArticleTypeName(String articleTypeName) {
		this.articleTypeName = articleTypeName;
	}
	
	public String getArticleSubImage() {
		return articleSubImage;
	}
	
	public void setArticleSubImage(String articleSubImage) {
		this.articleSubImage = articleSubImage;
	}
	
	public String getArticleBgImage() {
		return articleBgImage;
	}
	
	public void setArticleBgImage(String articleBgImage) {
		this.articleBgImage = articleBgImage;
	}
	
	public String getArticleTypeDigest() {
		return articleTypeDigest;
	}
	
	public void setArticleTypeDigest(String articleTypeDigest) {
		this.articleTypeDigest = articleTypeDigest;
	}
	
	/**
	 * Returns the boxed value unchanged, so the result can be null when the flag was never set.
	 */
	public Boolean getIsSubscribe() {
		return isSubscribe;
	}
	
	public void setIsSubscribe(Boolean isSubscribe) {
		this.isSubscribe = isSubscribe;
	}
	
	public Boolean getIsAdd() {
		return isAdd;
	}
	
	public void setIsAdd(Boolean isAdd) {
		this.isAdd = isAdd;
	}
	
	public Boolean getIsReceive() {
		return isReceive;
	}
	
	public void setIsReceive(Boolean isReceive) {
		this.isReceive = isReceive;
	}
	
	public Long getSubcribeTime() {
		return subcribeTime;
	}
	
	public void setSubcribeTime(Long subcribeTime) {
		this.subcribeTime = subcribeTime;
	}

    /**
     * Null until set, since none of the constructors assigns it.
     */
    public Long getUnReadCount() {
        return unReadCount;
    }

    public void setUnReadCount(Long unReadCount) {
        this.unReadCount = unReadCount;
    }
    
    /**
     * Null until set, since none of the constructors assigns it.
     */
    public Boolean getIsLock() {
		return isLock;
	}

	public void setIsLock(Boolean isLock) {
		this.isLock = isLock;
	}
}
