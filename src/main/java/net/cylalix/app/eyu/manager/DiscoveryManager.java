/*
 * Requests the discovery list for the app's manifest head code and the stored user's type. On a
 * successful response it caches the raw JSON in preferences under a key built from those two
 * values, then returns it.
 */
package net.cylalix.app.eyu.manager;

import android.content.pm.PackageManager;
import android.text.TextUtils;

import java.util.HashMap;

import net.cylalix.app.eyu.EyuApplication;
import net.cylalix.app.eyu.EyuPreference;
import net.cylalix.app.eyu.entity.JyUser;
import net.cylalix.app.eyu.utils.HttpActions;

import org.json.JSONException;
import org.json.JSONObject;

public class DiscoveryManager extends AbstractWebLoadManager<String> {

	private String headCode="";
	private String userType = "";
	public void getList() {
		HashMap<String, String> params = new HashMap<String, String>();
		try {
			headCode = EyuApplication.I.getPackageManager().getApplicationInfo(EyuApplication.I.getPackageName(), PackageManager.GET_META_DATA).metaData.getString("HeadCode");
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// An empty or missing head code is left out of the request instead of being sent blank.
		if(!TextUtils.isEmpty(headCode)){
			params.put("headCode", headCode);
		}
		JyUser user = (JyUser)EyuApplication.I.readObject("eyu.user");
		userType = user.getUsertype();
		params.put("userType", userType);
		startLoad(HttpActions.DISCOVERY_GETLIST,params);
	}

	@Override
	protected String paserJSON(String json) {
		String paserJson = null;
		if (TextUtils.isEmpty(json)) {
			return paserJson;
		}
		try {
			JSONObject jsonObject = new JSONObject(json);
			// Any result code other than "000000", including an absent one, yields null and leaves
			// the cache untouched.
			if (jsonObject.optString("result") == null||!jsonObject.optString("result").equals("000000")) {
				return null;
			}
			paserJson = json;
			// The cache key uses the fields set by the last getList call, e.g. head code "H1" and
			// user type "2" give "DiscoveryH12".
			EyuPreference.I().putString("Discovery"+headCode+userType,paserJson);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return paserJson;
	}
 
}
