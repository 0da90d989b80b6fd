package net.cylalix.app.eyu.entity;

import java.io.Serializable;

/**
 * Must stay Serializable, because AppResultList writes these out as the elements of its list.
 */
public class AppResultItem implements Serializable {
    private static final long serialVersionUID = 1L;
    private String id;
    private String title;
    private String classname;
    /**
     * A primitive long, so an unset publishtime reads as 0 rather than null.
     */
    private long publishtime;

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

    public String getClassname() {
        return classname;
    }

    public void setClassname(String classname) {
        this.classname = classname;
    }

    public long getPublishtime() {
        return publishtime;
    }

    public void setPublishtime(long publishtime) {
        this.publishtime = publishtime;
    }

}
