/*
 * Posts a comment on a homework answer and parses the reply with Gson into a WorkResponse. The
 * request puts the commenter's details, attached files and text in a nested "evaluation" object
 * beneath the homework fields.
 */
package net.cylalix.app.eyu.ui.work.manager;

import android.text.TextUtils;

import com.google.gson.Gson;

import net.cylalix.app.eyu.manager.AbstractWebLoadManager;
import net.cylalix.app.eyu.ui.work.bean.WorkResponse;
import net.cylalix.app.eyu.utils.HttpActions;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewHomeWorkDetailCommentManager extends
		AbstractWebLoadManager<WorkResponse> {

	@Override
	protected WorkResponse paserJSON(String json) {

		// An empty or null reply gives null rather than an empty WorkResponse, so callers must
		// check for null.
		return TextUtils.isEmpty(json) ? null : new Gson().fromJson(json,
				WorkResponse.class);
	}

	public void homeWorkDetailComment(String ownerId, String ownerName,
			String aid, String evaluationId, String evaluationContent,
			String hwId, String hwType, String userType, String answerOwner,
			JSONArray fileArray) {
		JSONObject json = new JSONObject();
		try {
			json.put("hwId", hwId);
			json.put("hwType", hwType);
			json.put("userType", userType);
			json.put("answerOwnerId", answerOwner);

			JSONObject eval = new JSONObject();
			eval.put("ownerId", ownerId);
			eval.put("ownerName", ownerName);
			eval.put("aid", aid);
			eval.put("fileResource", fileArray);
			eval.put("evaluationContent", evaluationContent);

			json.put("evaluation", eval);
			// evaluationId is sent only when non-empty; a blank value leaves the key out entirely
			// instead of sending "".
			if(!TextUtils.isEmpty(evaluationId)){
				json.put("evaluationId", evaluationId);
			}
			

			startWorkJSONObjectLoad(HttpActions.POST_HOMEWORK_COMMENT, json);
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

}
