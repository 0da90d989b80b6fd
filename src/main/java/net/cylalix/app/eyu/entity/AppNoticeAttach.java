package net.cylalix.app.eyu.entity;

import java.io.Serializable;

/**
 * Attachment entry held in AppNoticeData.attach. length is a String here too, so it must be parsed
 * and checked before any numeric use.
 */
public class AppNoticeAttach implements Serializable {
    private static final long serialVersionUID = 1L;
    private String attachId;
    private String length;
    /**
     * path, thumbUrl and url are separate fields. Setting one does not fill in the others, and
     * each is null until set.
     */
    private String path;
    private String realName;
    private String thumbUrl;
    private String type;
    private String url;
    private String classid;
    private String classname;

    public String getAttachId() {
        return attachId;
    }

    public void setAttachId(String attachId) {
        this.attachId = attachId;
    }

    public String getLength() {
        return length;
    }

    public void setLength(String length) {
        this.length = length;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getRealName() {
        return realName;
    }

    public void setRealName(String realName) {
        this.realName = realName;
    }

    public String getThumbUrl() {
        return thumbUrl;
    }

    public void setThumbUrl(String thumbUrl) {
        this.thumbUrl = thumbUrl;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getClassid() {
        return classid;
    }

    public void setClassid(String classid) {
        this.classid = classid;
    }

    public String getClassname() {
        return classname;
    }

    public void setClassname(String classname) {
        this.classname = classname;
    }

}
