/*
 * Serializable holder for one message: id, sender id, name and user type, creation time, type,
 * group entry id, content and picture, message content, a viewed value and a history-item flag. It
 * has plain getters and setters.
 */
package net.cylalix.app.eyu.entity;

import java.io.Serializable;

public class ArchivesMessage  implements Serializable{
    private static final long serialVersionUID = 1L;
    private String id;
    private String fromId;
    private String fromName;
    private String fromUserType;
    /**
     * A long, unlike the other identifying fields, which are strings. It defaults to 0 when unset.
     */
    private long createTime;
    private String type;
    private String groupupId;
    private String groupupContent;
    private String groupupPicurl;
    private String content;
    /**
     * The viewed value is a String here, not an int or a boolean.
     */
    private String isView;
    /**
     * The only field given an explicit default. Its setter is named setIsHistoryItem rather than
     * setHistoryItem.
     */
    private boolean isHistoryItem = false;
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getFromId() {
        return fromId;
    }

    public void setFromId(String fromId) {
        this.fromId = fromId;
    }

    public String getFromName() {
        return fromName;
    }

    public void setFromName(String fromName) {
        this.fromName = fromName;
    }

    public String getFromUserType() {
        return fromUserType;
    }

    public void setFromUserType(String fromUserType) {
        this.fromUserType = fromUserType;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public String getGroupupId() {
        return groupupId;
    }

    public void setGroupupId(String groupupId) {
        this.groupupId = groupupId;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getGroupupContent() {
        return groupupContent;
    }

    public void setGroupupContent(String groupupContent) {
        this.groupupContent = groupupContent;
    }

    public String getGroupupPicurl() {
        return groupupPicurl;
    }

    public void setGroupupPicurl(String groupupPicurl) {
        this.groupupPicurl = groupupPicurl;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getIsView() {
        return isView;
    }

    public void setIsView(String isView) {
        this.isView = isView;
    }

    public boolean isHistoryItem() {
        return isHistoryItem;
    }

    public void setIsHistoryItem(boolean historyItem) {
        isHistoryItem = historyItem;
    }
}
