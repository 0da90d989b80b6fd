package net.cylalix.app.eyu.entity;

import java.io.Serializable;

public class ArchivesNewComment implements Serializable {
    private static final long serialVersionUID = 1L;
    private String id;
    /**
     * id and commentId are separate values; nothing here links or checks them.
     */
    private String commentId;
    private String content;
    /**
     * createTime is a long here, unlike the String time fields elsewhere; it is 0 when unset.
     */
    private long createTime;
    private String createUser;
    /**
     * isMaster is an int, not a boolean; it is 0 when unset, and no range is enforced.
     */
    private int isMaster;
    private String personId;
    private String realName;
    private String userType;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCommentId() {
        return commentId;
    }

    public void setCommentId(String commentId) {
        this.commentId = commentId;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public String getCreateUser() {
        return createUser;
    }

    public void setCreateUser(String createUser) {
        this.createUser = createUser;
    }

    public int getIsMaster() {
        return isMaster;
    }

    public void setIsMaster(int isMaster) {
        this.isMaster = isMaster;
    }

    public String getPersonId() {
        return personId;
    }

    public void setPersonId(String personId) {
        this.personId = personId;
    }

    public String getRealName() {
        return realName;
    }

    public void setRealName(String realName) {
        this.realName = realName;
    }

    public String getUserType() {
        return userType;
    }

    public void setUserType(String userType) {
        this.userType = userType;
    }

}
