package net.cylalix.app.eyu.entity;

import java.io.Serializable;

/**
 * Elements of ArchivesPraiseList; must stay Serializable for that list to serialize.
 */
public class ArchivesPraiseItem implements Serializable {
    private static final long serialVersionUID = 1L;
    private String id;
    private String groupUpShowId;
    private String picUrl;
    /**
     * num is a primitive int defaulting to 0; nothing keeps it non-negative.
     */
    private int num;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getGroupUpShowId() {
        return groupUpShowId;
    }

    public void setGroupUpShowId(String groupUpShowId) {
        this.groupUpShowId = groupUpShowId;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }

}
