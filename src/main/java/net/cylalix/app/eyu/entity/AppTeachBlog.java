package net.cylalix.app.eyu.entity;

import java.io.Serializable;

/**
 * url and imgUrl are stored as given; no format check is made.
 */
public class AppTeachBlog implements Serializable {
    private static final long serialVersionUID = 1L;
    private String url;
    private String imgUrl;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

}
