/*
 * Requests the homework's not-yet-submitted list, optionally for one class, and parses the reply
 * into a HomeWorkUncommitList. The person id of the user stored under "eyu.user" fills the
 * "userId" key; a missing stored user throws NullPointerException first.
 */
package net.cylalix.app.eyu.ui.work.manager;

import net.cylalix.app.eyu.EyuApplication;
import net.cylalix.app.eyu.entity.JyUser;
import net.cylalix.app.eyu.manager.AbstractWebLoadManager;
import net.cylalix.app.eyu.ui.work.bean.HomeWorkUncommitList;
import net.cylalix.app.eyu.utils.HttpActions;
import net.cylalix.app.eyu.utils.JSONUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeWorkUnCommitManager extends AbstractWebLoadManager<HomeWorkUncommitList> {

	public void homeWork(String hwId, String cid) {
		final JyUser netLoginUser = (JyUser) EyuApplication.I
				.readObject("eyu.user");
		String usertype = netLoginUser.getPersonid();
		try {
			JSONObject obj = new JSONObject();
			obj.put("hwId", hwId);
			// A cid of "0" adds no cid key, so the request then carries only hwId and userId.
			if (!"0".equals(cid)) {
				obj.put("cid", cid);
			}
			obj.put("userId", usertype);
			startWorkJSONObjectLoad(HttpActions.UN_COMMIT_HOMEWORK_LIST, obj);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns null when the text is not a JSON object. Otherwise
	 * HomeWorkUncommitList.paserHomeWorkList builds the list and is given null as its first
	 * argument.
	 */
	@Override
	protected HomeWorkUncommitList paserJSON(String data) {
		HomeWorkUncommitList homeWorkList = null;
		JSONObject json = JSONUtils.stringToJsonObject(data);
		if (json != null) {
			homeWorkList = HomeWorkUncommitList.paserHomeWorkList(homeWorkList, json);
		}
		return homeWorkList;
	}
}
