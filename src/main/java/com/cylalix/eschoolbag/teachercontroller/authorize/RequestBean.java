package com.cylalix.eschoolbag.teachercontroller.authorize;

/**
 * Base for the auth request types: it holds the server endpoints, user credentials and a callback
 * listener. Subclasses fill these through `setUserInfo` and `setOnAuthListener`.
 */
public class RequestBean {

    /**
     * Replaced in the constructor by the runtime class's simple name, so each subclass logs under
     * its own name.
     */
    protected String TAG = "AuthManager";
    /** The setting eyu.server=http://HOST:PORT points these requests at a local server. */
    protected String HOST = System.getProperty("eyu.server", "http://203.0.113.10:20177");
    /**
     * Built from `HOST` when the object is created, so changing the system property afterwards
     * does not move these endpoints.
     */
    protected String POST_LOGIN = HOST + "/hdcourse/api/scanCode/uploadUserLoginInfo";
    protected String POST_AUTH_ATTEND = HOST + "/hdcourse/api/scanCode/attendClassNotice";
    protected String POST_USERINFO = HOST + "/hdcourse/api/scanCode/getUserSystemInfo";

    protected String guid;
    protected String account;
    protected String password;
    protected String userPlatformCode;
    protected String loginPlatformCode;

    protected AuthMainActivity.OnAuthListener onAuthListener;

    public RequestBean() {
        TAG = getClass().getSimpleName();
    }

    /**
     * Stores the values as given, with no checks; requests built by subclasses read them from
     * these fields.
     */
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
