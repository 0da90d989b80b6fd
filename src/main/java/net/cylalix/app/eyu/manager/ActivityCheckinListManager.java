/*
 * Fetches the current user's activity check-in details: checkinList sends the stored user's person
 * id with the detail action through the inherited startLoad, and paserJSON turns the reply into a
 * single Checkin with Gson.
 */
package net.cylalix.app.eyu.manager;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import net.cylalix.app.eyu.EyuApplication;
import net.cylalix.app.eyu.entity.Checkin;
import net.cylalix.app.eyu.entity.JyUser;
import net.cylalix.app.eyu.utils.HttpActions;

public class ActivityCheckinListManager extends AbstractWebLoadManager<Checkin> {

	/** 活动签到详情 */
	public void checkinList() {
		// Needs a JyUser already saved under "eyu.user"; the cast and getPersonid depend on it.
		JyUser user = (JyUser) EyuApplication.I.readObject("eyu.user");
		Map<String, String> params = new HashMap<String, String>();
		params.put("personId", user.getPersonid());
		startLoad(HttpActions.ACTIVITY_CHECKIN_DETAIL, params);
	}

	@Override
	protected Checkin paserJSON(String json) {
		Checkin checkin = null;
		// An empty or null reply yields null without a parse attempt.
		if (TextUtils.isEmpty(json)) {
			checkin = null;
		} else {
			Type listType = new TypeToken<Checkin>() {
			}.getType();
			Gson gson = new Gson();
			checkin = gson.fromJson(json, listType);
		}
		return checkin;
	}
}
