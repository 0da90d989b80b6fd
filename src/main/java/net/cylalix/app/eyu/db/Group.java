package net.cylalix.app.eyu.db;

import java.io.Serializable;

/**
 * Entity mapped to table GROUP.
 */
public class Group implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * groupId is the primary key. GroupDao never generates it, so it must be set before insert.
     */
    private String groupId;
    private String groupName;
    /**
     * createTime and isOpen are primitives because their columns are NOT NULL. often is an
     * Integer, so a NULL OFTEN column stays null instead of becoming 0.
     */
    private long createTime;
    private String createrId;
    private String createrName;
    private String photo;
    private String members;
    private boolean isOpen;
    private String state;
    private Integer often;

    public Group() {
    }

    /**
     * Parameter order matches the columns. GroupDao.readEntity passes values by position, so the
     * order must not change.
     */
    public Group(String groupId, String groupName, long createTime, String createrId, String createrName, String photo, String members, boolean isOpen, String state, Integer often) {
        this.groupId = groupId;
        this.groupName = groupName;
        this.createTime = createTime;
        this.createrId = createrId;
        this.createrName = createrName;
        this.photo = photo;
        this.members = members;
        this.isOpen = isOpen;
        this.state = state;
        this.often = often;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public String getCreaterId() {
        return createrId;
    }

    public void setCreaterId(String createrId) {
        this.createrId = createrId;
    }

    public String getCreaterName() {
        return createrName;
    }

    public void setCreaterName(String createrName) {
        this.createrName = createrName;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public String getMembers() {
        return members;
    }

    public void setMembers(String members) {
        this.members = members;
    }

    public boolean getIsOpen() {
        return isOpen;
    }

    public void setIsOpen(boolean isOpen) {
        this.isOpen = isOpen;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public Integer getOften() {
        return often;
    }

    public void setOften(Integer often) {
        this.often = often;
    }

}
