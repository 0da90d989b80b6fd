/*
 * Requests a page of score reports for one class on behalf of the teacher id stored in
 * preferences, with publish fixed to 1, and lets Gson map the whole reply onto AppResult.
 */
package net.cylalix.app.eyu.manager;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import net.cylalix.app.eyu.EyuPreference;
import net.cylalix.app.eyu.entity.AppResult;
import net.cylalix.app.eyu.utils.HttpActions;

public class AppResultTManager extends AbstractWebLoadManager<AppResult> {

	public void loadResult(String classid, String page,
			String pagesize) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("teacherid", EyuPreference.I().getPersonId());
		params.put("publish", "1");
		params.put("classid", classid);
		params.put("page", page);
		params.put("pagesize", pagesize);
		// page and pagesize are passed through unchanged as the caller's strings.
		startLoad(HttpActions.SCORE_LIST_T, params);
	}

	@Override
	protected AppResult paserJSON(String string) {
		return paser(string);
	}
	
	public static AppResult paser(String string) {
		AppResult result = null;
		if (TextUtils.isEmpty(string))
			return result;
		Gson gson = new Gson();
		try {
			Type type = new TypeToken<AppResult>(){}.getType();
			// Malformed JSON is caught and yields null, just as an empty body does.
			result = gson.fromJson(string, type);
		} catch (JsonSyntaxException e) {
			e.printStackTrace();
		}
		return result;
	}

}
