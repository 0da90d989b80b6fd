/*
 * Stands in for the WeChat SDK's (old com.tencent.mm.sdk package, not served) modelbase.BaseResp:
 * WeChat's answer to a request, with its error code and the user's open id, carried in an intent's
 * extras under the SDK's keys.
 */
package com.tencent.mm.sdk.modelbase;

import android.os.Bundle;

public abstract class BaseResp {

	public interface ErrCode {
		int ERR_OK = 0;
		int ERR_USER_CANCEL = -2;
		int ERR_AUTH_DENIED = -4;
	}

	public int errCode;
	public String openId;

	/**
	 * This carries no errStr or transaction, unlike the WeChat SDK's response.
	 */
	public void toBundle(Bundle bundle) {
		bundle.putInt("_wxapi_baseresp_errcode", errCode);
		bundle.putString("_wxapi_baseresp_openId", openId);
	}

	public void fromBundle(Bundle bundle) {
		errCode = bundle.getInt("_wxapi_baseresp_errcode");
		openId = bundle.getString("_wxapi_baseresp_openId");
	}
}
