package net.cylalix.app.eyu.entity;

import java.io.Serializable;

/**
 * Flat holder for one person's account details and one class. All fields are strings and null
 * until set.
 */
public class CommonVo implements Serializable {
    private static final long serialVersionUID = 1L;
    private String personid;
    private String accountName;
    private String account;
    private String classid;
    private String classname;
    /**
     * Kept as text and not checked against any set of values. No getter or setter here trims or
     * validates.
     */
    private String userType;

    public String getPersonid() {
        return personid;
    }

    public void setPersonid(String personid) {
        this.personid = personid;
    }

    public String getAccountName() {
        return accountName;
    }

    public void setAccountName(String accountName) {
        this.accountName = accountName;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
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

    public String getUserType() {
        return userType;
    }

    public void setUserType(String userType) {
        this.userType = userType;
    }

}
