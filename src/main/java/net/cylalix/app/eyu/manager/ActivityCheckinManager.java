/*
 * Posts an activity check-in for the stored user and reduces the JSON reply to its "result"
 * string; checkin sends name, mobile number and person id through startLoad, and paserJSON
 * extracts that one value.
 */
package net.cylalix.app.eyu.manager;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

import net.cylalix.app.eyu.EyuApplication;
import net.cylalix.app.eyu.entity.JyUser;
import net.cylalix.app.eyu.utils.HttpActions;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityCheckinManager extends AbstractWebLoadManager<String> {

	/** 活动签到 */
	public void checkin() {
		JyUser user = (JyUser) EyuApplication.I.readObject("eyu.user");
		Map<String, String> params = new HashMap<String, String>();
		params.put("personName", user.getName());
		params.put("phone", user.getMobnum());
		params.put("personId", user.getPersonid());
		startLoad(HttpActions.ACTIVITY_CHECKIN, params);
	}

	@Override
	protected String paserJSON(String json) {
		String re = null;
		if (TextUtils.isEmpty(json)) {
			re = null;
		} else {
			try {
				JSONObject jsonObject = new JSONObject(json);
				// optString gives "" when "result" is missing; a reply that is not a JSON object
				// lands in the catch and returns null.
				re = jsonObject.optString("result");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return re;
	}
}
