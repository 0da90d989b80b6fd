package net.cylalix.app.eyu.entity;

import java.io.Serializable;
import java.util.List;

/**
 * Generic over T, but erasure means serialization sees only the runtime list. Each element must
 * itself be serializable, or writing the package fails.
 */
public class WorkImagePackage<T> implements Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * Reads 0 when unset.
     */
    private int type;
    private String userId;
    private String userName;
    private String userType;
    /**
     * userIndex and answerIndex default to 0. An unset index cannot be told from a real first
     * index 0.
     */
    private int userIndex;
    private int answerIndex;
    private List<T> list;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserType() {
        return userType;
    }

    public void setUserType(String userType) {
        this.userType = userType;
    }

    public int getUserIndex() {
        return userIndex;
    }

    public void setUserIndex(int userIndex) {
        this.userIndex = userIndex;
    }

    public int getAnswerIndex() {
        return answerIndex;
    }

    public void setAnswerIndex(int answerIndex) {
        this.answerIndex = answerIndex;
    }

    public List<T> getList() {
        return list;
    }

    public void setList(List<T> list) {
        this.list = list;
    }

}
