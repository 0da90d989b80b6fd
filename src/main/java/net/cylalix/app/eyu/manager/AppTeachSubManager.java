/*
 * Subscribes the stored user to an article type by sending its person id and the type id to
 * TEACH_SUBSCRIBEARTICLE. The reply is reduced to its resultCode field.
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

/**
 * 订阅
 * 应用教研
 * @ClassName: AppTeachSubManager
 * @Description:应用教研订阅
 */
public class AppTeachSubManager extends AbstractWebLoadManager<String> {

	public void subscribe(String type) {
		JyUser user = (JyUser) EyuApplication.I.readObject("eyu.user");
		Map<String, String> params = new HashMap<String, String>();
		params.put("userId", user.getPersonid());
		params.put("articleTypeId", type);
		startLoad(HttpActions.TEACH_SUBSCRIBEARTICLE, params);
	}

	@Override
	protected String paserJSON(String string) {
		// Starts as an empty string. Empty input, malformed JSON and a missing resultCode key all
		// return this default, so callers never get null.
		String result = "";
		if (TextUtils.isEmpty(string)) {

		} else {
			try {
				JSONObject json = new JSONObject(string);
				result = json.optString("resultCode");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return result;
	}

}
