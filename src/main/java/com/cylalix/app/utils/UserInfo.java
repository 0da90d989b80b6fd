package com.cylalix.app.utils;

/**
 * The signed-in user and the class the EduCloud screens work on, set when EduCloud opens.
 */
public class UserInfo {

    /**
     * One shared instance for the whole process; singleInstance and getUserinfo both return it.
     */
    private static final UserInfo INSTANCE = new UserInfo();

    private String userId;
    private String userName;
    private String userType;
    private String classId;
    private String className;

    private UserInfo() {
    }

    public static UserInfo singleInstance() {
        return INSTANCE;
    }

    public static UserInfo getUserinfo() {
        return INSTANCE;
    }

    public void setUserInfo(String userId, String userName, String userType, String classId,
            String className, String platformCode, String loginPlatformCode) {
        // The user and class fields are replaced together.
        this.userId = userId;
        this.userName = userName;
        this.userType = userType;
        this.classId = classId;
        this.className = className;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getUserType() {
        return userType;
    }

    public String getClassId() {
        return classId;
    }

    /**
     * setClassId and setClassName switch the class without touching the user fields.
     */
    public void setClassId(String classId) {
        this.classId = classId;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }
}
