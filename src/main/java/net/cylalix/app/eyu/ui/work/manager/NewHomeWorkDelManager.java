/*
 * Sends delete requests for homework, guidance records and exams, each as a small JSON body passed
 * to the inherited startWorkJSONObjectLoad with its own HttpActions endpoint; paserJSON reduces
 * any reply to the string under its "result" key.
 */
package net.cylalix.app.eyu.ui.work.manager;

import net.cylalix.app.eyu.EyuApplication;
import net.cylalix.app.eyu.entity.JyUser;
import net.cylalix.app.eyu.manager.AbstractWebLoadManager;
import net.cylalix.app.eyu.utils.HttpActions;

import org.json.JSONException;
import org.json.JSONObject;

public class NewHomeWorkDelManager extends AbstractWebLoadManager<String>{

	@Override
	protected String paserJSON(String json) {
		// Starts as "" so that unparsable text, or a reply lacking "result" (getString throws
		// then), yields an empty string rather than null.
		String result = "";
		try {
			JSONObject object = new JSONObject(json);
			result = object.getString("result");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return result;
	}
	
	public void deletehomeWork(String hwId, String cid) {
		// The userId comes from the user object cached under "eyu.user", not from an argument.
		JyUser user = (JyUser) EyuApplication.I.readObject("eyu.user");
		String userId = user.getPersonid();
		
		JSONObject json = new JSONObject();
		try {
			json.put("userId",userId);
			json.put("hwId", hwId);

			startWorkJSONObjectLoad(HttpActions.NEW_DELETE_HONEWORK, json);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		
	}
	
	public void deleteGuidance(String id) {
		JSONObject json = new JSONObject();
		try {
			json.put("historyId", id);
			startWorkJSONObjectLoad(HttpActions.NEW_DELETE_GUIDANCE_HONEWORK, json);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 删除作业
	 * @param paperId
	 */
	public void deleteExam(String paperId) {
		JSONObject json = new JSONObject();
		try {
			json.put("paperId", paperId);
			startWorkJSONObjectLoad(HttpActions.EXAM_DELETE, json);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

}
