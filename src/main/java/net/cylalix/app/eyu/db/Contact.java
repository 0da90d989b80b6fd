package net.cylalix.app.eyu.db;

import java.io.Serializable;

/**
 * Entity mapped to table CONTACT.
 */
public class Contact implements Serializable {

    /**
     * Serialized Contact objects read back only while this value matches. Change it if the field
     * set changes in a way older serialized data cannot fill.
     */
    private static final long serialVersionUID = 1L;

    /**
     * A null id means the row was never inserted. ContactDao sets it from the new row id after
     * insert.
     */
    private Long id;
    private String account;
    private String mobnum;
    private String name;
    private String pinYin;
    private String zimu;
    private String classid;
    private String personId;
    private String userType;
    private String postName;
    private String type;
    private String photo;
    private String state;
    /**
     * This field and the boolean flags below have no column in CONTACT. ContactDao neither binds
     * nor reads them, so they live only in memory and reset to 0 or false on every load.
     */
    private int isGroup;
    private boolean isOpen;
    private boolean isCreater;
    private boolean isSelected;
    private boolean isTips;
    private boolean selectedOther;

    public Contact() {
    }

    /**
     * Parameters follow the column order exactly. ContactDao.readEntity passes values by position,
     * so reordering two String parameters would silently swap their values.
     */
    public Contact(Long id, String account, String mobnum, String name, String pinYin, String zimu, String classid, String personId, String userType, String postName, String type, String photo, String state) {
        this.id = id;
        this.account = account;
        this.mobnum = mobnum;
        this.name = name;
        this.pinYin = pinYin;
        this.zimu = zimu;
        this.classid = classid;
        this.personId = personId;
        this.userType = userType;
        this.postName = postName;
        this.type = type;
        this.photo = photo;
        this.state = state;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getMobnum() {
        return mobnum;
    }

    public void setMobnum(String mobnum) {
        this.mobnum = mobnum;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPinYin() {
        return pinYin;
    }

    public void setPinYin(String pinYin) {
        this.pinYin = pinYin;
    }

    public String getZimu() {
        return zimu;
    }

    public void setZimu(String zimu) {
        this.zimu = zimu;
    }

    public String getClassid() {
        return classid;
    }

    public void setClassid(String classid) {
        this.classid = classid;
    }

    public String getPersonId() {
        return personId;
    }

    public void setPersonId(String personId) {
        this.personId = personId;
    }

    public String getUserType() {
        return userType;
    }

    public void setUserType(String userType) {
        this.userType = userType;
    }

    public String getPostName() {
        return postName;
    }

    public void setPostName(String postName) {
        this.postName = postName;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public int getIsGroup() {
        return isGroup;
    }

    public void setIsGroup(int isGroup) {
        this.isGroup = isGroup;
    }

    public boolean getIsOpen() {
        return isOpen;
    }

    public void setIsOpen(boolean isOpen) {
        this.isOpen = isOpen;
    }

    public boolean getIsCreater() {
        return isCreater;
    }

    public void setIsCreater(boolean isCreater) {
        this.isCreater = isCreater;
    }

    public boolean getIsSelected() {
        return isSelected;
    }

    public void setIsSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }

    public boolean getIsTips() {
        return isTips;
    }

    public void setIsTips(boolean isTips) {
        this.isTips = isTips;
    }

    public boolean getSelectedOther() {
        return selectedOther;
    }

    public void setSelectedOther(boolean selectedOther) {
        this.selectedOther = selectedOther;
    }

}
