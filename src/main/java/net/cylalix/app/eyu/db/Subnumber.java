package net.cylalix.app.eyu.db;

import java.io.Serializable;

/**
 * Entity mapped to table SUBNUMBER.
 */
public class Subnumber implements Serializable {

    private static final long serialVersionUID = 1L;

    private String subType;
    private String subTypeName;
    private String subTitle;
    private String photo;
    /**
     * createTime is a primitive long, so a Subnumber built with the empty constructor holds 0
     * rather than null, and the DAO reads a NULL column back as 0.
     */
    private long createTime;

    public Subnumber() {
    }

    /**
     * Parameter order matches the column indexes 0 to 4 that SubnumberDao.readEntity passes, and
     * the first four are all strings, so swapping them still compiles.
     */
    public Subnumber(String subType, String subTypeName, String subTitle, String photo, long createTime) {
        this.subType = subType;
        this.subTypeName = subTypeName;
        this.subTitle = subTitle;
        this.photo = photo;
        this.createTime = createTime;
    }

    public String getSubType() {
        return subType;
    }

    public void setSubType(String subType) {
        this.subType = subType;
    }

    public String getSubTypeName() {
        return subTypeName;
    }

    public void setSubTypeName(String subTypeName) {
        this.subTypeName = subTypeName;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public void setSubTitle(String subTitle) {
        this.subTitle = subTitle;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

}
