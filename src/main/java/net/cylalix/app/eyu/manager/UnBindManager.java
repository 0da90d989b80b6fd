package net.cylalix.app.eyu.manager;

import android.text.TextUtils;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import net.cylalix.app.eyu.EyuPreference;
import net.cylalix.app.eyu.entity.BaseResponse;
import net.cylalix.app.eyu.utils.HttpActions;

public class UnBindManager extends AbstractWebLoadManager<BaseResponse> {

	/**
	 * 解除当前账号绑定的手机号
	 */
	public void unBind() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("username", EyuPreference.I().getAccount());
		map.put("password", EyuPreference.I().getPwd());
		// The platform code is stored per account under "<account>_loginPlatformCode", so "abc"
		// reads "abc_loginPlatformCode". It is "" when none was saved.
		map.put("loginPlatformCode", EyuPreference.I().getString(EyuPreference.I().getAccount() + "_loginPlatformCode", ""));
		startLoad(HttpActions.UNBINDPHONE, map);
	}

	@Override
	protected BaseResponse paserJSON(String string) {
		BaseResponse response = null;
		if (!TextUtils.isEmpty(string)) {
			response = new Gson().fromJson(string, BaseResponse.class);
		}
		return response;
	}

}
