/*
 * Sends a JSON POST to the attendance authorization URL carrying the inherited guid and an entry
 * value of "1", then reports the outcome to the inherited onAuthListener. The callback reports
 * success when the reply's "result" is "000000". Any other result, or a reply that cannot be
 * parsed, is reported as failure, and transport errors are reported as a network error. The
 * request is tagged with its own URL, which lets cancelRequest abort it through the shared
 * OkHttpUtils instance.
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

public class RequestPostAuthorize extends RequestBean {

	public void execute() {
		
		PostRequest request = OkHttpUtils.post(POST_AUTH_ATTEND);
		// The tag must match the value cancelRequest passes to cancelTag, or cancellation will not
		// find this request.
		request.tag(POST_AUTH_ATTEND);
		HttpHeaders headers = new HttpHeaders();
		headers.put("Content-Type", "application/json");
		request.headers(headers);
		try {
			JSONObject obj = new JSONObject();
			obj.put("guid", this.guid);
			obj.put("entry", "1");
			request.postJson(obj.toString());
			// Both log lines print the URL and the full request body.
			Debug.d(TAG, POST_AUTH_ATTEND);
			Debug.d(TAG, obj.toString());
			request.execute(new StringCallback() {

				@Override
				public void onResponse(boolean isFromCache, String s, Request request, @Nullable Response response) {
					Debug.d(RequestPostAuthorize.this.TAG, "onSuccess: " + s);
					// A null or empty reply body notifies no listener at all, so the caller gets
					// neither success nor failure.
					if (!TextUtils.isEmpty(s)) {
						try {
							JSONObject obj = new JSONObject(s);
							// If "result" is missing, getString throws JSONException, which the
							// catch below reports as failure.
							if (obj.getString("result").equals("000000")) {
								RequestPostAuthorize.this.onSuccess();
							} else {
								RequestPostAuthorize.this.onFailure();
							}

						} catch (JSONException e) {
							e.printStackTrace();
							RequestPostAuthorize.this.onFailure();
						}
					}
				}

				@Override
				public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
					RequestPostAuthorize.this.onNetError();
				}

			});

		} catch (JSONException e) {
			// If the body cannot be built, the request is never executed and no listener is told.
			e.printStackTrace();
		}

	}

	/**
	 * Each helper drops the event when no listener is set; success always passes an empty string.
	 */
	private void onSuccess() {
		if (onAuthListener != null) {
			onAuthListener.onSuccess("");
		} 
	}

	private void onFailure() {
		if (onAuthListener != null) {
			onAuthListener.onFailure();
		}
	}
	
	private void onNetError() {
		if (onAuthListener != null) {
			onAuthListener.onNetError();
		}
	}

	public void cancelRequest() {
		OkHttpUtils.getInstance().cancelTag(POST_AUTH_ATTEND);
	}

}
