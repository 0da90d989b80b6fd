/*
 * Static helper that turns a JSON array string into a list of AppTeachPush push settings. It makes
 * no request itself.
 */
package net.cylalix.app.eyu.manager;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import net.cylalix.app.eyu.entity.AppTeachPush;

/**
 * 
 * @ClassName: AppTeachPushManager
 * @Description: 应用教研-推送设置
 * 
 */
public class AppTeachPushManager {

	public static List<AppTeachPush> paserAppTeachPushs(String result) {
		List<AppTeachPush> teachPushs = null;
		// Null or empty input gives a new empty list rather than null.
		if (TextUtils.isEmpty(result)) {
			teachPushs = new ArrayList<AppTeachPush>();
		} else {
			Type type = new TypeToken<List<AppTeachPush>>() {
			}.getType();
			Gson gson = new Gson();
			try {
				teachPushs = gson.fromJson(result, type);
			} catch (JsonSyntaxException e) {
				e.printStackTrace();
				teachPushs = new ArrayList<AppTeachPush>();
			}
		}
		return teachPushs;
	}

}
