package net.cylalix.app.eyu.db;

import java.io.Serializable;

/**
 * Entity mapped to table USER.
 */
public class User implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * id is a boxed Long so an unsaved user can have no key. It stays null until UserDao writes
     * the SQLite row id back after insert.
     */
    private Long id;
    /**
     * personId maps to a UNIQUE column, so two stored users cannot share the same non-null value.
     */
    private String personId;
    private String account;
    private String name;
    private String userType;
    private String mobnum;
    private String classid;
    private String groupId;
    private String photo;
    private String state;
    private String subjectName;

    public User() {
    }

    /**
     * Parameter order matches the column indexes 0 to 10 that UserDao.readEntity passes. Every
     * parameter after id is a String, so swapping two of them still compiles and silently stores
     * values in the wrong fields.
     */
    public User(Long id, String personId, String account, String name, String userType, String mobnum, String classid, String groupId, String photo, String state, String subjectName) {
        this.id = id;
        this.personId = personId;
        this.account = account;
        this.name = name;
        this.userType = userType;
        this.mobnum = mobnum;
        this.classid = classid;
        this.groupId = groupId;
        this.photo = photo;
        this.state = state;
        this.subjectName = subjectName;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getPersonId() {
        return personId;
    }

    public void setPersonId(String personId) {
        this.personId = personId;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUserType() {
        return userType;
    }

    public void setUserType(String userType) {
        this.userType = userType;
    }

    public String getMobnum() {
        return mobnum;
    }

    public void setMobnum(String mobnum) {
        this.mobnum = mobnum;
    }

    public String getClassid() {
        return classid;
    }

    public void setClassid(String classid) {
        this.classid = classid;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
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

    public String getSubjectName() {
        return subjectName;
    }

    public void setSubjectName(String subjectName) {
        this.subjectName = subjectName;
    }

}
