/*
 * Posts a comment with attached files on a guidance answer, and parses a non-empty reply with Gson
 * into a WorkResponse after writing it to the error log.
 */
package net.cylalix.app.eyu.ui.work.manager;

import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;

import net.cylalix.app.eyu.manager.AbstractWebLoadManager;
import net.cylalix.app.eyu.ui.work.bean.WorkResponse;
import net.cylalix.app.eyu.utils.HttpActions;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WorkGuidanceDetailAddCommentManager extends
		AbstractWebLoadManager<WorkResponse> {

	@Override
	protected WorkResponse paserJSON(String string) {
		Log.e("peng", "WorkGuidanceDetailAddCommentManager, string = " + string);
		return TextUtils.isEmpty(string) ? null : new Gson().fromJson(string,
				WorkResponse.class);
	}

	public void send(String answerId, String commentId,
			String commentContent, String userId, String userName,
			JSONArray fileList) {

		try {
			JSONObject json = new JSONObject();
			json.put("answerId", answerId);
			json.put("userId", userId);
			json.put("userName", userName);
			// fileList is placed as given; a null array removes the key rather than sending an
			// empty list.
			json.put("fileList", fileList);
			json.put("commentContent", commentContent);
			// commentId is included only when non-empty; otherwise the key is absent from the
			// body.
			if(!TextUtils.isEmpty(commentId)){
				json.put("commentId", commentId);
			}

			startWorkJSONObjectLoad(HttpActions.GUIDANCE_ADD_COMMENT, json);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

}
