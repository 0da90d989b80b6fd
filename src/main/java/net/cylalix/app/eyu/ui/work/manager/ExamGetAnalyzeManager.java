/*
 * Fetches the analysis text for one exam question, sending its id as "paperQuesId" to EXAM_ANALYZE
 * and returning the "content" string from the reply's "data" object.
 */
package net.cylalix.app.eyu.ui.work.manager;

import net.cylalix.app.eyu.manager.AbstractWebLoadManager;
import net.cylalix.app.eyu.utils.HttpActions;
import net.cylalix.app.eyu.utils.JSONUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ExamGetAnalyzeManager extends AbstractWebLoadManager<String> {

	public void request(String questionGid) {
		try {
			JSONObject obj = new JSONObject();
			obj.put("paperQuesId", questionGid);
			startWorkJSONObjectLoad(HttpActions.EXAM_ANALYZE, obj);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * getJSONObject throws when "data" is missing or is not an object; that is caught and gives
	 * null. A "data" object without "content" gives an empty string from optString.
	 */
	@Override
	protected String paserJSON(String data) {
		JSONObject json = JSONUtils.stringToJsonObject(data);
		if (json != null) {
			try {
				if (json.getJSONObject("data") != null) {
					JSONObject dataObject = json.getJSONObject("data");
					return dataObject.optString("content");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return null;
	}
}
