package com.cylalix.eschoolbag.teachercontroller.authorize;

public class RequestBean {

    protected String TAG = "AuthManager";
    protected String POST_LOGIN = "http://203.0.113.10:20177/hdcourse/api/scanCode/uploadUserLoginInfo";
    protected String POST_AUTH_ATTEND = "http://203.0.113.10:20177/hdcourse/api/scanCode/attendClassNotice";
    protected String POST_USERINFO = "http://203.0.113.10:20177/hdcourse/api/scanCode/getUserSystemInfo";

    protected String guid;
    protected String account;
    protected String password;
    protected String userPlatformCode;
    protected String loginPlatformCode;

    protected AuthMainActivity.OnAuthListener onAuthListener;

    public RequestBean() {
        TAG = getClass().getSimpleName();
    }

    public void setUserInfo(String guid, String account, String password, String userPlatformCode, String loginPlatformCode) {
        this.guid = guid;
        this.account = account;
        this.password = password;
        this.userPlatformCode = userPlatformCode;
        this.loginPlatformCode = loginPlatformCode;
    }

    protected void setOnAuthListener(AuthMainActivity.OnAuthListener listener) {
        this.onAuthListener = listener;
    }
}
