/*
 * Stands in for the WeChat SDK's (old com.tencent.mm.sdk package, not served) openapi.IWXAPI: the
 * app's link to the WeChat client.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;

public interface IWXAPI {

	boolean registerApp(String appId);

	boolean isWXAppInstalled();

	int getWXAppSupportAPI();

	boolean sendReq(BaseReq req);

	boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
