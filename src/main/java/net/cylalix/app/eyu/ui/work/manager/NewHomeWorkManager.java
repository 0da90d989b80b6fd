/*
 * Fetches pages of the homework list from one endpoint; the three request methods differ only in
 * page size and in whether "hasSubmit" is set. Each sends userId, userType, versionPoint "1",
 * timeType "0" and a pageInfo object, and paserJSON hands the parsed JSON object to
 * NewHomeworkList.paserHomeWorkList.
 */
package net.cylalix.app.eyu.ui.work.manager;

import net.cylalix.app.eyu.manager.AbstractWebLoadManager;
import net.cylalix.app.eyu.ui.work.bean.NewHomeworkList;
import net.cylalix.app.eyu.utils.HttpActions;
import net.cylalix.app.eyu.utils.JSONUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class NewHomeWorkManager extends AbstractWebLoadManager<NewHomeworkList> {

	@Override
	protected NewHomeworkList paserJSON(String json) {
		NewHomeworkList homeworkList = null;
		// When JSONUtils.stringToJsonObject yields null, the method returns null without calling
		// the list parser.
		JSONObject dataObject = JSONUtils.stringToJsonObject(json);
		if (dataObject != null) {
			// homeworkList is always null at this point, so the parser receives null as its first
			// argument.
			homeworkList = NewHomeworkList.paserHomeWorkList(
					homeworkList, dataObject);
		}
		return homeworkList;
	}

	/**
	 * Uses a fixed page size of 10; the overload with a pageSize argument lets callers choose it.
	 */
	public void homeWork(int currentPages, String userId, String userType) {
		JSONObject json = new JSONObject();
		try {
			json.put("userId", userId);
			json.put("userType", userType);
			json.put("versionPoint", "1");
			
			JSONObject pageInfo = new JSONObject();
			pageInfo.put("currPage", currentPages);
			pageInfo.put("pageSize", 10);
			
			json.put("pageInfo", pageInfo);
			json.put("timeType","0");
        	
			startWorkJSONObjectLoad(HttpActions.GET_HONEWORK_LIST, json);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public void unSubmitHomeWork(int currentPages, String userId, String userType) {
		JSONObject json = new JSONObject();
		try {
			json.put("userId", userId);
			json.put("userType", userType);
			// The only difference from homeWork: it adds hasSubmit "1" to the same request.
			json.put("hasSubmit","1");
			json.put("versionPoint", "1");
			
			JSONObject pageInfo = new JSONObject();
			pageInfo.put("currPage", currentPages);
			pageInfo.put("pageSize", 10);
			
			json.put("pageInfo", pageInfo);
			json.put("timeType","0");
        	
			startWorkJSONObjectLoad(HttpActions.GET_HONEWORK_LIST, json);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	public void homeWork(int currentPages, int pageSize, String userId, String userType) {
		JSONObject json = new JSONObject();
		try {
			json.put("userId", userId);
			json.put("userType", userType);
			json.put("versionPoint", "1");
			
			JSONObject pageInfo = new JSONObject();
			pageInfo.put("currPage", currentPages);
			pageInfo.put("pageSize", pageSize);
			
			json.put("pageInfo", pageInfo);
			json.put("timeType","0");
        	
			startWorkJSONObjectLoad(HttpActions.GET_HONEWORK_LIST, json);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
