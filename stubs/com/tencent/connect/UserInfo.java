/*
 * Stands in for the QQ SDK's com.tencent.connect.UserInfo (not served). A plain stand-in: QQ
 * cannot be reached, so a user-info request reports an error to its listener (posted on the main
 * thread).
 */
package com.tencent.connect;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

public class UserInfo {

	private final QQToken mToken;

	public UserInfo(Context context, QQToken token) {
		mToken = token;
	}

	public void getUserInfo(final IUiListener listener) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onError(new UiError(-1, "QQ is not available",
						"user info of " + mToken.getOpenId() + " cannot be fetched"));
			}
		});
	}
}
