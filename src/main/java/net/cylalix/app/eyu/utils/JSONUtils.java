package net.cylalix.app.eyu.utils;

import org.json.JSONException;
import org.json.JSONObject;

import android.text.TextUtils;

public class JSONUtils {

	public static JSONObject stringToJsonObject(String json) {
		if (TextUtils.isEmpty(json)) {
			return null;
		}
		try {
			return new JSONObject(json);
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}
}
