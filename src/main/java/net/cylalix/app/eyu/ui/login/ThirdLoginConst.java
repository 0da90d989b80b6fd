/*
 * Shared constants for third-party login: type codes for QQ and WeChat, plus the app credentials,
 * scope and state used in auth requests.
 */
package net.cylalix.app.eyu.ui.login;

public class ThirdLoginConst {
	
	/**
	 * The type codes are strings, not ints.
	 */
	public static final String TYPE_LOGIN_QQ = "3";
	public static final String TYPE_LOGIN_WX = "4";

	public static final String QQ_API_ID = "YOUR_QQ_APP_ID";
	public static final String QQ_API_KEY = "YOUR_QQ_APP_KEY";

	public static final String WX_API_ID = "YOUR_WX_APP_ID";
	public static final String WX_API_SECRET = "YOUR_WX_APP_SECRET";
	public static final String WX_SCOPE = "snsapi_userinfo";
	public static final String WX_STATE = "jiaxiaobang_login";
	
}
