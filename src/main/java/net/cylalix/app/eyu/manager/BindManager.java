/*
 * Binds a phone number to the current account and parses the server's reply into a BaseResponse.
 * bind sends the phone number, the verification code and the current login credentials to the
 * bind-phone action through startLoad. The base class later passes the raw reply text to
 * paserJSON.
 */
package net.cylalix.app.eyu.manager;

import android.text.TextUtils;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import net.cylalix.app.eyu.EyuPreference;
import net.cylalix.app.eyu.entity.BaseResponse;
import net.cylalix.app.eyu.utils.HttpActions;

public class BindManager extends AbstractWebLoadManager<BaseResponse> {

	
	/**
	 * 绑定手机号码
	 * @param phone  手机号码
	 * @param code  验证码
	 *
	 */
	public void bind(String phone,String code){
		Map<String, String> map = new HashMap<String, String>();
		String pwd = EyuPreference.I().getPwd();
		// A stored password means the account's username and password are sent. If the password is
		// empty or null, the third-party login type and uid saved in preferences are sent instead,
		// and each defaults to an empty string.
		if(!TextUtils.isEmpty(pwd)){
			map.put("username", EyuPreference.I().getAccount());
			map.put("password", EyuPreference.I().getPwd());
		}else{
			String opertype = EyuPreference.I().getString("third_login_type", "");
			String thirdaccount = EyuPreference.I().getString("third_login_uid", "");
			map.put("opertype", opertype);
			map.put("thirdaccount", thirdaccount);
		}
		// The login platform code is stored per account, under the account name followed by
		// "_loginPlatformCode". If that key is missing, an empty string is sent.
		map.put("loginPlatformCode",EyuPreference.I().getString(EyuPreference.I().getAccount() + "_loginPlatformCode", ""));
		map.put("phone", phone);
		map.put("validNum", code);
		startLoad(HttpActions.BINDPHONE, map);
	}
	
	@Override
	protected BaseResponse paserJSON(String string) {
		BaseResponse response = null;
		// Empty or null reply text gives null without calling Gson.
		if (TextUtils.isEmpty(string)) {
			return null;
		} else {
			Gson gson = new Gson();
			response = gson.fromJson(string, BaseResponse.class);
		}
		return response;
	}


}
