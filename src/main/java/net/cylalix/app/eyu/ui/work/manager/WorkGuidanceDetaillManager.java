/*
 * Requests the full detail of one guidance item for a user. The reply is parsed with
 * NewWorkGuidanceDetailBean.parser rather than with Gson.
 */
package net.cylalix.app.eyu.ui.work.manager;

import android.text.TextUtils;

import net.cylalix.app.eyu.manager.AbstractWebLoadManager;
import net.cylalix.app.eyu.ui.work.bean.NewWorkGuidanceDetailBean;
import net.cylalix.app.eyu.utils.HttpActions;

import org.json.JSONException;
import org.json.JSONObject;

public class WorkGuidanceDetaillManager extends AbstractWebLoadManager<NewWorkGuidanceDetailBean> {

	public WorkGuidanceDetaillManager() {
	}

	public void request(String userId, String userName, String userType, String guidanceId,String childId) {
		try {
			JSONObject object = new JSONObject();
			object.put("userId", userId);
			object.put("userName", userName);
			object.put("userType", userType);
			object.put("guidanceId", guidanceId);
			// childId is optional and is sent only when it is non-empty.
			if(!TextUtils.isEmpty(childId)){
				object.put("childId", childId);
			}
			startWorkJSONObjectLoad(HttpActions.NEW_HOMEWORK_GUIDANCE_DETAIL, object);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected NewWorkGuidanceDetailBean paserJSON(String string) {
		try {
			// A reply that is not a JSON object throws JSONException here. The exception is caught
			// and the method returns null.
			JSONObject jsonObject = new JSONObject(string);
			if(jsonObject != null)
				return NewWorkGuidanceDetailBean.parser(jsonObject);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return null;
	}

}
