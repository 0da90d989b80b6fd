package net.cylalix.app.eyu.manager;

import android.text.TextUtils;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import net.cylalix.app.eyu.entity.PhoneActCode;
import net.cylalix.app.eyu.utils.HttpActions;

public class QueryPhoneActCodeManager extends AbstractWebLoadManager<PhoneActCode> {

	/**
	 * 向手机号发送验证码
	 */
	public void getPhoneActCode(String phone) {
		Map<String, String> map = new HashMap<String, String>();
		// The only parameter is the phone number.
		map.put("phone", phone);
		startLoad(HttpActions.QUERYPHONEACTCODE, map);
	}

	@Override
	protected PhoneActCode paserJSON(String string) {
		// An empty reply gives null rather than a PhoneActCode.
		PhoneActCode phoneActCode = null;
		if (!TextUtils.isEmpty(string)) {
			phoneActCode = new Gson().fromJson(string, PhoneActCode.class);
		}
		return phoneActCode;
	}

}
