/*
 * Deletes one homework comment by sending its id under the "eid" key, and parses the reply with
 * Gson into a WorkResponse, or null when the reply is empty.
 */
package net.cylalix.app.eyu.ui.work.manager;

import android.text.TextUtils;

import com.google.gson.Gson;

import net.cylalix.app.eyu.manager.AbstractWebLoadManager;
import net.cylalix.app.eyu.ui.work.bean.WorkResponse;
import net.cylalix.app.eyu.utils.HttpActions;

import org.json.JSONException;
import org.json.JSONObject;

public class NewHomeWorkDetailDeleteCommentManager extends
		AbstractWebLoadManager<WorkResponse> {

	@Override
	protected WorkResponse paserJSON(String json) {
		
		return TextUtils.isEmpty(json) ? null : new Gson().fromJson(json,
				WorkResponse.class);
	}
	
	public void send(String eid
			){
		JSONObject json = new JSONObject();
		try {
			// eid makes up the whole request; no user or homework id goes with it.
			json.put("eid", eid);
			startWorkJSONObjectLoad(HttpActions.POST_HOMEWORK_DELETE_COMMENT, json);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}

}
