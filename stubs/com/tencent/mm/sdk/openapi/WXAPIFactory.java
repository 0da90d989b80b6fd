/*
 * Stands in for the WeChat SDK's (old com.tencent.mm.sdk package, not served) openapi.WXAPIFactory.
 * A plain stand-in: the link it makes answers as if no WeChat client were installed, so
 * registration and every request fail and nothing is sent. Only a test calls install: WeChat then
 * counts as installed and answers each sign-in request as a user who allows it, with the test's open
 * id and code, by starting the app's wxapi.WXEntryActivity with the answer as WeChat does; other
 * requests are still not sent.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelmsg.SendAuth;

public final class WXAPIFactory {

	private static String signInOpenId;
	private static String signInCode;

	private WXAPIFactory() {
	}

	public static void install(String openId, String code) {
		signInOpenId = openId;
		signInCode = code;
	}

	public static IWXAPI createWXAPI(final Context context, String appId, boolean checkSignature) {
		return new IWXAPI() {
			@Override
			public boolean registerApp(String id) {
				return signInOpenId != null;
			}

			@Override
			public boolean isWXAppInstalled() {
				return signInOpenId != null;
			}

			@Override
			public int getWXAppSupportAPI() {
				// Stays 0 even after install, whereas the WeChat SDK gives the installed client's
				// API level.
				return 0;
			}

			@Override
			public boolean sendReq(BaseReq req) {
				if (signInOpenId == null || !(req instanceof SendAuth.Req)) {
					Log.w("WXAPI", signInOpenId == null ? "WeChat is not installed; request not sent" : "only a sign-in is answered; request not sent");
					return false;
				}
				SendAuth.Resp resp = new SendAuth.Resp();
				resp.openId = signInOpenId;
				resp.code = signInCode;
				resp.state = ((SendAuth.Req) req).state;
				Bundle bundle = new Bundle();
				resp.toBundle(bundle);
				Intent intent = new Intent().setClassName(context.getPackageName(), context.getPackageName() + ".wxapi.WXEntryActivity");
				context.startActivity(intent.putExtras(bundle).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
				return true;
			}

			@Override
			public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
				if (intent.getIntExtra("_wxapi_command_type", 0) != 1) {
					return false;
				}
				SendAuth.Resp resp = new SendAuth.Resp();
				resp.fromBundle(intent.getExtras());
				handler.onResp(resp);
				return true;
			}
		};
	}
}
