package net.cylalix.app.eyu.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;

import de.greenrobot.event.EventBus;

import net.cylalix.app.eyu.EyuApplication;

/**
 * WeChat starts this activity with its answer to a sign-in request. A granted sign-in is posted as
 * the Bundle (isWXAuth, OpenId, AccessToken) that LoginActivity and AccountSafetyActivity wait for;
 * the AccessToken entry carries the authorization code from the answer, not exchanged for a token.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		EyuApplication.I.getWXApi().handleIntent(getIntent(), this);
		finish();
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		if (resp instanceof SendAuth.Resp && resp.errCode == BaseResp.ErrCode.ERR_OK) {
			Bundle bundle = new Bundle();
			bundle.putBoolean("isWXAuth", true);
			bundle.putString("OpenId", resp.openId);
			bundle.putString("AccessToken", ((SendAuth.Resp) resp).code);
			EventBus.getDefault().post(bundle);
		}
	}
}
