/*
 * Fetches one homework message's details, choosing endpoint and parameter name by the stored
 * user's type, and parses the JSON reply into a HomeWorkMsg.
 */
package net.cylalix.app.eyu.manager;

import java.util.HashMap;
import java.util.Map;

import net.cylalix.app.eyu.EyuApplication;
import net.cylalix.app.eyu.entity.HomeWorkMsg;
import net.cylalix.app.eyu.entity.JyUser;
import net.cylalix.app.eyu.utils.HttpActions;
import net.cylalix.app.eyu.utils.JSONUtils;

import org.json.JSONObject;

public class HomeWorkDetailManager extends AbstractWebLoadManager<HomeWorkMsg> {

	/***
	 * 按用户类型请求作业详情
	 * 
	 * @param workmessageid
	 */
	public void homeWorkDetail(String workmessageid) {

		JyUser mJyUser = (JyUser) EyuApplication.I.readObject("eyu.user");
		String personId = mJyUser.getPersonid();
		final String type = mJyUser.getUsertype();
		Map<String, String> params = new HashMap<String, String>();

		// User type "1" uses the _T endpoint with workmessageid, type "2" the other endpoint with
		// id; any other type sends no request at all.
		if ("1".equals(type)) {
			params.put("userId", personId);
			params.put("workmessageid", workmessageid);
			startLoad(HttpActions.HOME_WORK_DETAIL_T, params);
		} else if ("2".equals(type)) {
			params.put("userId", personId);
			params.put("id", workmessageid);
			startLoad(HttpActions.HOME_WORK_DETAIL, params);
		}

	}

	@Override
	protected HomeWorkMsg paserJSON(String json) {
		HomeWorkMsg mHomeWorkItem = null;

		JSONObject jsonObject = JSONUtils.stringToJsonObject(json);
		// When JSONUtils gives no object, the result is null; otherwise paserHomeWorkItem fills
		// the new bean and its return value is used.
		if (jsonObject != null) {
			mHomeWorkItem = new HomeWorkMsg();
			mHomeWorkItem = HomeWorkMsg.paserHomeWorkItem(mHomeWorkItem,
					jsonObject);
		}

		return mHomeWorkItem;
	}

}
