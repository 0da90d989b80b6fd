/*
 * Posts login credentials (guid, account, password and two platform codes) as JSON and maps the
 * reply onto the inherited onAuthListener. A "result" of "000000" counts as success. Any other
 * result, or a body that fails to parse, counts as failure, and a transport error becomes
 * onNetError. The request is tagged with the login URL so cancelRequest can cancel it by that same
 * tag.
 */
package com.cylalix.eschoolbag.teachercontroller.authorize;

import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.lzy.okhttputils.OkHttpUtils;
import com.lzy.okhttputils.callback.StringCallback;
import com.lzy.okhttputils.model.HttpHeaders;
import com.lzy.okhttputils.request.PostRequest;
import com.lanterel.analytics.Debug;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestPostLogin extends RequestBean {

	public void execute() {
		PostRequest request = OkHttpUtils.post(POST_LOGIN);
		// This tag is the key cancelRequest uses, so the two must stay identical.
		request.tag(POST_LOGIN);
		HttpHeaders headers = new HttpHeaders();
		headers.put("Content-Type", "application/json");
		request.headers(headers);

		try {
			JSONObject obj = new JSONObject();
			obj.put("guid", this.guid);
			obj.put("account", this.account);
			obj.put("password", this.password);
			obj.put("userPlatformCode", this.userPlatformCode);
			obj.put("loginPlatformCode", this.loginPlatformCode);
			request.postJson(obj.toString());
			Debug.d(TAG, POST_LOGIN);
			// log the request body with the password masked
			JSONObject logObj = new JSONObject(obj.toString());
			// The masked copy is parsed from the serialized body, so the string already handed to
			// postJson keeps the real password.
			logObj.put("password", "***");
			Debug.d(TAG, logObj.toString());
			
			request.execute(new StringCallback() {

				@Override
				public void onResponse(boolean isFromCache, String s, Request request, @Nullable Response response) {
					// An empty reply is neither logged nor reported, so no listener method runs in
					// that case.
					if (!TextUtils.isEmpty(s)) {
						Debug.d(RequestPostLogin.this.TAG, "onSuccess: " + s);
						try {
							JSONObject obj = new JSONObject(s);
							// A reply without "result" throws JSONException, which lands in the
							// catch and reports failure.
							if(obj.getString("result").equals("000000")) {
								RequestPostLogin.this.onPostSuccess();
							} else {
								RequestPostLogin.this.onPostFailure();
							}
						} catch (JSONException e) {
							e.printStackTrace();
							RequestPostLogin.this.onPostFailure();
						}
					}
				}

				@Override
				public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
					RequestPostLogin.this.onPostNetError();
				}

			});
		} catch (JSONException e) {
			// When building the body fails, nothing is sent and the listener hears nothing.
			e.printStackTrace();
		}
	}

	/**
	 * Success carries an empty string to the listener, and each helper does nothing if no listener
	 * is set.
	 */
	private void onPostSuccess() {
		if (onAuthListener != null) {
			onAuthListener.onSuccess("");
		}
	}

	private void onPostFailure() {
		if (onAuthListener != null) {
			onAuthListener.onFailure();
		}
	}

	private void onPostNetError() {
		if (onAuthListener != null) {
			onAuthListener.onNetError();
		}
	}

	public void cancelRequest() {
		OkHttpUtils.getInstance().cancelTag(POST_LOGIN);
	}
}
