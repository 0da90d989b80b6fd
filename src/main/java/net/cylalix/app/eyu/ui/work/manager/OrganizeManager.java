/*
 * Requests organize data for the current account, identifying it either by the saved account and
 * password or, when no password is stored, by the stored third-party login type and uid.
 * Parameters go as a form map to the inherited startLoad, together with a platform code and the
 * app version code.
 */
package net.cylalix.app.eyu.ui.work.manager;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

import net.cylalix.app.eyu.EyuApplication;
import net.cylalix.app.eyu.EyuPreference;
import net.cylalix.app.eyu.manager.AbstractWebLoadManager;
import net.cylalix.app.eyu.utils.EduTools;
import net.cylalix.app.eyu.utils.HttpActions;

public class OrganizeManager extends AbstractWebLoadManager<String> {

	@Override
	protected String paserJSON(String json) {
		// An empty reply becomes null; any other text passes through unparsed.
		return TextUtils.isEmpty(json)?null:json;
	}
	
	public void send(){
		try {
			Map<String, String> params = new HashMap<String, String>();
			String passWord = EyuPreference.I().getPwd();
			if (passWord != null && !TextUtils.isEmpty(passWord)) {
				params.put("username", EyuPreference.I().getAccount());
				params.put("password", EyuPreference.I().getPwd());
			} else {
				String opertype = EyuPreference.I().getString("third_login_type", "");
				String thirdaccount = EyuPreference.I().getString("third_login_uid", "");
				params.put("opertype", opertype);
				params.put("thirdaccount", thirdaccount);
			}
			
			// Reads the platform code under "<account>_loginPlatformCode", e.g.
			// "a1_loginPlatformCode" for account a1, defaulting to "".
			params.put("loginPlatformCode", EyuPreference.I().getString(
					EyuPreference.I().getAccount() + "_loginPlatformCode", ""));
			params.put("version", String.valueOf(EduTools.getVersionCode(EyuApplication.I)));
			
			
			
			
			startLoad(HttpActions.GETORGANIZE, params);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
