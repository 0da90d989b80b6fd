/*
 * Sends like and unlike requests for a guidance answer and turns the reply into a WorkResponse.
 * Each send method builds a small JSON body and passes it, with its action, to the inherited
 * startWorkJSONObjectLoad, and paserJSON reads the reply text.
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

public class WorkGuidanceDetailAddPraiseManager extends AbstractWebLoadManager<WorkResponse>{

	public WorkGuidanceDetailAddPraiseManager() {
	}

	public void send(String answerId,String userId,String userName){
		try {
			JSONObject object = new JSONObject();
			object.put("answerId", answerId);
			object.put("userId", userId);
			object.put("userName", userName);
			// The body carries the same answerId and userId pair that sendDelPraise uses, plus
			// userName.
			startWorkJSONObjectLoad(HttpActions.GUIDANCE_ADD_PRAISE, object);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 取消点赞接口
	 * 
	 */
	public void sendDelPraise(String answerId,String userId){
		try {
			JSONObject object = new JSONObject();
			object.put("answerId", answerId);
			object.put("userId", userId);
			startWorkJSONObjectLoad(HttpActions.GUIDANCE_DEL_PRAISE, object);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	protected WorkResponse paserJSON(String string) {
		Log.e("peng", "WorkGuidanceDetailAddPraiseManager, string = "+string);
		// An empty or null reply gives null; otherwise Gson maps the reply fields onto
		// WorkResponse by name.
		return TextUtils.isEmpty(string) ?  null : new Gson().fromJson(string, WorkResponse.class);
	}

}
