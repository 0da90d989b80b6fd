package net.cylalix.app.eyu.entity;

import java.io.Serializable;

/**
 * All fields are Strings and stay null until set.
 */
public class AppTeachCollection implements Serializable {
    private static final long serialVersionUID = 1L;
    private String articleId;
    private String title;
    private String titleImage;
    private String typeName;
    private String content;
    /**
     * createTime is a String here, while several other types hold times as long; it is stored
     * unparsed, in whatever form the setter received.
     */
    private String createTime;

    public String getArticleId() {
        return articleId;
    }

    public void setArticleId(String articleId) {
        this.articleId = articleId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitleImage() {
        return titleImage;
    }

    public void setTitleImage(String titleImage) {
        this.titleImage = titleImage;
    }

    public String getTypeName() {
        return typeName;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

}
