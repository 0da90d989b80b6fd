/*
 * Removes the stored user's subscription to an article type by sending its person id and the type
 * id to TEACH_UNSUBSCRIBEARTICLE, matching the subscribe request's parameters. The reply is
 * reduced to its resultCode field.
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
 * 取消订阅
 * 应用教研
 * @ClassName: AppTeachUnSubManager
 * @Description:应用教研取消订阅
 */
public class AppTeachUnSubManager extends AbstractWebLoadManager<String> {

	public void unSubscribe(String type) {
		JyUser user = (JyUser) EyuApplication.I.readObject("eyu.user");
		Map<String, String> params = new HashMap<String, String>();
		params.put("userId", user.getPersonid());
		params.put("articleTypeId", type);
		startLoad(HttpActions.TEACH_UNSUBSCRIBEARTICLE, params);
	}

	@Override
	protected String paserJSON(String string) {
		// Empty input, malformed JSON and a missing key all leave the empty-string default, so the
		// result is never null.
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
