/*
 * Stands in for the QQ SDK's com.tencent.tauth.Tencent (not served). A plain stand-in: it keeps the
 * session that the app sets, but QQ cannot be reached, so login reports an error to its listener
 * (posted on the main thread) and no activity result ever comes from QQ. Only a test calls
 * answerLogin, after which login answers as a user who allows the sign-in, with the test's values.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;
import com.tencent.open.utils.Global;

import org.json.JSONException;
import org.json.JSONObject;

public class Tencent {

	private static JSONObject loginAnswer;

	private final QQToken mToken;

	private Tencent() {
		mToken = new QQToken();
	}

	public static Tencent createInstance(String appId, Context context) {
		Global.setContext(context);
		return new Tencent();
	}

	public static void answerLogin(String openid, String accessToken, String expiresIn) {
		try {
			loginAnswer = new JSONObject().put("openid", openid).put("access_token", accessToken).put("expires_in", expiresIn);
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
	}

	/**
	 * This always returns false and never calls the listener, whereas the SDK handles QQ's sign-in
	 * result and reports it there.
	 */
	public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
		return false;
	}

	public void login(Activity activity, String scope, final IUiListener listener) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (loginAnswer != null) {
					listener.onComplete(loginAnswer);
					return;
				}
				listener.onError(new UiError(-1, "QQ is not available", "QQ sign-in cannot be reached"));
			}
		});
	}

	public void logout(Context context) {
		mToken.clear();
	}

	public boolean isSessionValid() {
		return mToken.isSessionValid();
	}

	public void setAccessToken(String accessToken, String expiresIn) {
		mToken.setAccessToken(accessToken, expiresIn);
	}

	public void setOpenId(String openId) {
		mToken.setOpenId(openId);
	}

	public QQToken getQQToken() {
		return mToken;
	}
}
