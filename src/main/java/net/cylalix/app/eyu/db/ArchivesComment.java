package net.cylalix.app.eyu.db;

import java.io.Serializable;

/**
 * Entity mapped to table ARCHIVESCOMMENT.
 */
public class ArchivesComment implements Serializable {

    /**
     * Fixed so that serialized copies stay readable after compatible field changes.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Primary key. ArchivesCommentDao takes the key from here rather than from a row id, so it
     * must be set before insert. All fields are boxed or String, and null stands for a NULL
     * column.
     */
    private String id;
    private String archives_id;
    private String content;
    private Long createTime;
    private String createUser;
    private String headPic;
    private String personId;
    private String realName;
    private String userType;
    private Long topTime;
    private Integer isDelete;

    public ArchivesComment() {
    }

    /**
     * Arguments follow the DAO's column order 0 to 10, which readEntity relies on. Several are
     * Strings, so a swap still compiles.
     */
    public ArchivesComment(String id, String archives_id, String content, Long createTime, String createUser, String headPic, String personId, String realName, String userType, Long topTime, Integer isDelete) {
        this.id = id;
        this.archives_id = archives_id;
        this.content = content;
        this.createTime = createTime;
        this.createUser = createUser;
        this.headPic = headPic;
        this.personId = personId;
        this.realName = realName;
        this.userType = userType;
        this.topTime = topTime;
        this.isDelete = isDelete;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getArchives_id() {
        return archives_id;
    }

    public void setArchives_id(String archives_id) {
        this.archives_id = archives_id;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public Long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Long createTime) {
        this.createTime = createTime;
    }

    public String getCreateUser() {
        return createUser;
    }

    public void setCreateUser(String createUser) {
        this.createUser = createUser;
    }

    public String getHeadPic() {
        return headPic;
    }

    public void setHeadPic(String headPic) {
        this.headPic = headPic;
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

    public Long getTopTime() {
        return topTime;
    }

    public void setTopTime(Long topTime) {
        this.topTime = topTime;
    }

    public Integer getIsDelete() {
        return isDelete;
    }

    public void setIsDelete(Integer isDelete) {
        this.isDelete = isDelete;
    }

}
