package net.cylalix.app.eyu.entity;

import java.io.Serializable;

/**
 * Has the same image fields as AppTeachPush but no content; the two types are unrelated, so a
 * change to one does not carry over.
 */
public class AppTeachTopArticle implements Serializable {
    private static final long serialVersionUID = 1L;
    private String id;
    private String title;
    private String bigImage;
    private String smallImage;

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

    public String getBigImage() {
        return bigImage;
    }

    public void setBigImage(String bigImage) {
        this.bigImage = bigImage;
    }

    public String getSmallImage() {
        return smallImage;
    }

    public void setSmallImage(String smallImage) {
        this.smallImage = smallImage;
    }

}
