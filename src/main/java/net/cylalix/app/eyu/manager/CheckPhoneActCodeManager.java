/*
 * Asks the account-validation action about a phone number and parses the reply into a PhoneActCode
 * with Gson. The phone number is sent as the username, together with the user type stored in
 * preferences.
 */
package net.cylalix.app.eyu.manager;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import net.cylalix.app.eyu.EyuPreference;
import net.cylalix.app.eyu.entity.PhoneActCode;
import net.cylalix.app.eyu.utils.HttpActions;

public class CheckPhoneActCodeManager extends AbstractWebLoadManager<PhoneActCode> {
	
	public void getPhoneActCode(String phone){
		
		Map<String, String> map = new HashMap<String, String>();
		map.put("username", phone);
		map.put("accountType", EyuPreference.I().getUserType());
		
		startLoad(HttpActions.ACCVALIDATE, map);
		
	}

	@Override
	protected PhoneActCode paserJSON(String string) {
		PhoneActCode cardSchoolInfo = null;
		// An empty or null reply leaves the result null, and Gson is not called.
		if (TextUtils.isEmpty(string)) {
			cardSchoolInfo = null;
		} else {
			Gson gson = new Gson();
			Type type = new TypeToken<PhoneActCode>() {
			}.getType();
			cardSchoolInfo = gson.fromJson(string, type);
		}
		return cardSchoolInfo;
	}
	
}
