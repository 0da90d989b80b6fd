/*
 * Adds or removes a praise on a homework answer, each method posting a flat JSON body to its own
 * endpoint, with Gson turning a non-empty reply into a WorkResponse.
 */
package net.cylalix.app.eyu.ui.work.manager;

import android.text.TextUtils;

import com.google.gson.Gson;

import net.cylalix.app.eyu.manager.AbstractWebLoadManager;
import net.cylalix.app.eyu.ui.work.bean.WorkResponse;
import net.cylalix.app.eyu.utils.HttpActions;

import org.json.JSONException;
import org.json.JSONObject;

public class NewHomeWorkDetailPraiseManager extends
		AbstractWebLoadManager<WorkResponse> {

	@Override
	protected WorkResponse paserJSON(String json) {
		
		return TextUtils.isEmpty(json) ? null : new Gson().fromJson(json,
				WorkResponse.class);
	}
	
	public void praise(String userId, String userName, String aid, String hwId){
		JSONObject json = new JSONObject();
		try {
			// The praising user goes out as ownerId and ownerName here, while delPraise sends the
			// same person under userId.
			json.put("ownerId", userId);
			json.put("ownerName", userName);
			json.put("aid", aid);
			json.put("hwId", hwId);
			startWorkJSONObjectLoad(HttpActions.POST_HOMEWORK_PRAISE, json);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Takes no user name; only the three ids identify which praise to remove.
	 */
	public void delPraise(String userId,  String aid, String hwId){
		JSONObject json = new JSONObject();
		try {
			json.put("userId", userId);
			json.put("aid", aid);
			json.put("hwId", hwId);
			
			startWorkJSONObjectLoad(HttpActions.POST_DEL_HOMEWORK_PRAISE, json);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}

}
