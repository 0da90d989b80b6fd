/*
 * Stands in for the WeChat SDK's (old com.tencent.mm.sdk package, not served) modelmsg.SendAuth:
 * a sign-in request with its scope and state, and WeChat's answer with the code it grants.
 */
package com.tencent.mm.sdk.modelmsg;

import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

public final class SendAuth {

	private SendAuth() {
	}

	public static class Req extends BaseReq {
		public String scope;
		public String state;
	}

	/**
	 * This lacks the WeChat SDK's url, lang and country fields.
	 */
	public static class Resp extends BaseResp {
		public String code;
		public String state;

		@Override
		public void toBundle(Bundle bundle) {
			super.toBundle(bundle);
			bundle.putInt("_wxapi_command_type", 1);
			bundle.putString("_wxapi_sendauth_resp_token", code);
			bundle.putString("_wxapi_sendauth_resp_state", state);
		}

		@Override
		public void fromBundle(Bundle bundle) {
			super.fromBundle(bundle);
			code = bundle.getString("_wxapi_sendauth_resp_token");
			state = bundle.getString("_wxapi_sendauth_resp_state");
		}
	}
}
