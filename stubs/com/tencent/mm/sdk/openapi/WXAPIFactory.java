/*
 * Stands in for the WeChat SDK's (old com.tencent.mm.sdk package, not served) openapi.WXAPIFactory.
 * A plain stand-in: the link it makes answers as if no WeChat client were installed, so
 * registration and every request fail and nothing is sent.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.util.Log;

import com.tencent.mm.sdk.modelbase.BaseReq;

public final class WXAPIFactory {

	private WXAPIFactory() {
	}

	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		return new IWXAPI() {
			@Override
			public boolean registerApp(String id) {
				return false;
			}

			@Override
			public boolean isWXAppInstalled() {
				return false;
			}

			@Override
			public int getWXAppSupportAPI() {
				return 0;
			}

			@Override
			public boolean sendReq(BaseReq req) {
				Log.w("WXAPI", "WeChat is not installed; request not sent");
				return false;
			}
		};
	}
}
