/*
 * Deletes a single comment on a guidance item by its commentId and maps the reply to a
 * WorkResponse with Gson.
 */
package net.cylalix.app.eyu.ui.work.manager;

import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;

import net.cylalix.app.eyu.manager.AbstractWebLoadManager;
import net.cylalix.app.eyu.ui.work.bean.WorkResponse;
import net.cylalix.app.eyu.utils.HttpActions;

import org.json.JSONException;
import org.json.JSONObject;

public class WorkGuidanceDetailDeleteCommentManager extends AbstractWebLoadManager<WorkResponse> {

	public WorkGuidanceDetailDeleteCommentManager() {
	}
	
	/**
	 * 删除评论接口
	 * 
	 * @param commentId
	 */
	public void send(String commentId){
		try {
			JSONObject object = new JSONObject();
			object.put("commentId", commentId);
			// The body carries only commentId; no user fields are sent.
			startWorkJSONObjectLoad(HttpActions.GUIDANCE_DELETE_COMMENT, object);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	protected WorkResponse paserJSON(String string) {
		// The raw reply is logged at error level before it is parsed, and an empty reply gives
		// null.
		Log.e("peng", "WorkGuidanceDetailDeleteCommentManager, string = "+string);
		return TextUtils.isEmpty(string) ?  null : new Gson().fromJson(string, WorkResponse.class);
	}

}
