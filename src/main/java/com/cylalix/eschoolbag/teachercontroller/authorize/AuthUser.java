package com.cylalix.eschoolbag.teachercontroller.authorize;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.cylalix.eschoolbag.teachercontroller.GlobalApplication;

/**
 * The E-Yu user that signs in to the interactive classroom, read from the app's saved login: the
 * account and password (kept in Base64) and the platform codes kept under the account.
 */
public class AuthUser {

	private static final String TAG = "AuthUser";
	private static final String CONFIG = "eyu.config";

	private String account;
	private String password;
	private String userPlatformCode;
	private String loginPlatformCode;

	public static AuthUser getUser() {
		SharedPreferences preferences = GlobalApplication.getContext().getSharedPreferences(CONFIG, Context.MODE_PRIVATE);
		AuthUser user = new AuthUser();
		user.account = decode(preferences.getString("eyu.account", ""));
		user.password = decode(preferences.getString("eyu.pwd", ""));
		user.userPlatformCode = preferences.getString(user.account + "_platformCode", "");
		user.loginPlatformCode = preferences.getString(user.account + "_loginPlatformCode", "");
		return user;
	}

	/**
	 * Logs which user the classroom login will use.
	 */
	public static void test() {
		AuthUser user = getUser();
		Log.d(TAG, "account=" + user.account + " userPlatformCode=" + user.userPlatformCode
				+ " loginPlatformCode=" + user.loginPlatformCode);
	}

	private static String decode(String value) {
		return TextUtils.isEmpty(value) ? "" : new String(Base64.decode(value, Base64.DEFAULT));
	}

	public String getAccount() {
		return account;
	}

	public String getPassword() {
		return password;
	}

	public String getUserPlatformCode() {
		return userPlatformCode;
	}

	public String getLoginPlatformCode() {
		return loginPlatformCode;
	}
}
