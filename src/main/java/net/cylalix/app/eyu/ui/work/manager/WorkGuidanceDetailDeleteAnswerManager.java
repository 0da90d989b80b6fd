/*
 * Asks the server to delete a user's answer on one guidance item, keyed by userId and guidanceId,
 * and maps the reply text to a WorkResponse with Gson.
 */
package net.cylalix.app.eyu.ui.work.manager;

import android.text.TextUtils;

import com.google.gson.Gson;

import net.cylalix.app.eyu.manager.AbstractWebLoadManager;
import net.cylalix.app.eyu.ui.work.bean.WorkResponse;
import net.cylalix.app.eyu.utils.HttpActions;

import org.json.JSONException;
import org.json.JSONObject;

public class WorkGuidanceDetailDeleteAnswerManager extends AbstractWebLoadManager<WorkResponse> {

	public WorkGuidanceDetailDeleteAnswerManager() {
	}

	public void deleteAnswer(String userId,String guidanceId){
		try {
			JSONObject object = new JSONObject();
			object.put("userId", userId);
			object.put("guidanceId", guidanceId);
			startWorkJSONObjectLoad(HttpActions.POST_HOMEWORK_GUIDANCE_DELETE_COMMENT, object);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	protected WorkResponse paserJSON(String string) {
		// A null or empty reply gives null; otherwise the fields are mapped by name.
		return TextUtils.isEmpty(string) ? null : new Gson().fromJson(string, WorkResponse.class);
	}

}
