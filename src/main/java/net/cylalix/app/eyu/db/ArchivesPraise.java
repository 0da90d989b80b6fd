package net.cylalix.app.eyu.db;

import java.io.Serializable;

/**
 * Entity mapped to table ARCHIVESPRAISE.
 */
public class ArchivesPraise implements Serializable {

    /**
     * Fixed so that serialized copies stay readable after compatible field changes.
     */
    private static final long serialVersionUID = 1L;

    /**
     * All fields are boxed or String and start null; null means no value.
     */
    private String id;
    private String archives_id;
    private Long createTime;
    private String createUser;
    private String gradeSectionId;
    private String gradeSectionName;
    private String headPic;
    private String personId;
    private String realName;
    private String personName;

    public ArchivesPraise() {
    }

    /**
     * Arguments follow the field declaration order. Most are Strings, so swapping two of them,
     * such as realName and personName, still compiles.
     */
    public ArchivesPraise(String id, String archives_id, Long createTime, String createUser, String gradeSectionId, String gradeSectionName, String headPic, String personId, String realName, String personName) {
        this.id = id;
        this.archives_id = archives_id;
        this.createTime = createTime;
        this.createUser = createUser;
        this.gradeSectionId = gradeSectionId;
        this.gradeSectionName = gradeSectionName;
        this.headPic = headPic;
        this.personId = personId;
        this.realName = realName;
        this.personName = personName;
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

    public String getGradeSectionId() {
        return gradeSectionId;
    }

    public void setGradeSectionId(String gradeSectionId) {
        this.gradeSectionId = gradeSectionId;
    }

    public String getGradeSectionName() {
        return gradeSectionName;
    }

    public void setGradeSectionName(String gradeSectionName) {
        this.gradeSectionName = gradeSectionName;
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

    public String getPersonName() {
        return personName;
    }

    public void setPersonName(String personName) {
        this.personName = personName;
    }

}
