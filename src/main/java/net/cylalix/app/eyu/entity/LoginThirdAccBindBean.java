package net.cylalix.app.eyu.entity;

import java.io.Serializable;

/**
 * Every field, including the two times, is plain text. Nothing here parses or checks them, and an
 * unset field reads null.
 */
public class LoginThirdAccBindBean implements Serializable {
    private static final long serialVersionUID = 1L;
    private String result;
    private String id;
    private String account;
    private String personId;
    /**
     * platformCode is text like the rest; no allowed values are enforced here.
     */
    private String platformCode;
    private String qq;
    private String wechat;
    /**
     * createTime and updateTime are strings, so ordering or comparing them needs parsing outside
     * this class.
     */
    private String createTime;
    private String updateTime;

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getPersonId() {
        return personId;
    }

    public void setPersonId(String personId) {
        this.personId = personId;
    }

    public String getPlatformCode() {
        return platformCode;
    }

    public void setPlatformCode(String platformCode) {
        this.platformCode = platformCode;
    }

    public String getQq() {
        return qq;
    }

    public void setQq(String qq) {
        this.qq = qq;
    }

    public String getWechat() {
        return wechat;
    }

    public void setWechat(String wechat) {
        this.wechat = wechat;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

}
