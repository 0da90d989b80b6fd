package net.cylalix.app.eyu.entity;

import java.io.Serializable;

/**
 * publishType is free text; no allowed values are checked, and both fields may be null.
 */
public class ArchivesPublishType implements Serializable {
    private static final long serialVersionUID = 1L;
    private String publishType;
    private String url;

    public String getPublishType() {
        return publishType;
    }

    public void setPublishType(String publishType) {
        this.publishType = publishType;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

}
