/*
 * Asks the server to delete a student's answer to a homework, sending sid and hwId to
 * DELETE_ANSWER. paserJSON maps the whole reply onto WorkResponse with Gson and gives null for an
 * empty or null reply. Malformed JSON makes Gson throw JsonSyntaxException, which is not caught
 * here.
 */
package net.cylalix.app.eyu.ui.work.manager;

import android.text.TextUtils;

import com.google.gson.Gson;

import net.cylalix.app.eyu.manager.AbstractWebLoadManager;
import net.cylalix.app.eyu.ui.work.bean.WorkResponse;
import net.cylalix.app.eyu.utils.HttpActions;

import org.json.JSONException;
import org.json.JSONObject;

public class NewHomeWorkDelAnswerManager extends AbstractWebLoadManager<WorkResponse> {
	public void delete(String sid, String hwId) {
		try {
			JSONObject obj = new JSONObject();
			obj.put("sid", sid);
			obj.put("hwId", hwId);
			startWorkJSONObjectLoad(HttpActions.DELETE_ANSWER, obj);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	protected WorkResponse paserJSON(String result) {
		return TextUtils.isEmpty(result) ? null : new Gson().fromJson(result, WorkResponse.class);
	}
}
