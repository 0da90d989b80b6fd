/*
 * Posts a score for the item named by aid and maps the reply text to a WorkResponse with Gson.
 */
package net.cylalix.app.eyu.ui.work.manager;

import android.text.TextUtils;

import com.google.gson.Gson;

import net.cylalix.app.eyu.manager.AbstractWebLoadManager;
import net.cylalix.app.eyu.ui.work.bean.WorkResponse;
import net.cylalix.app.eyu.utils.HttpActions;

import org.json.JSONException;
import org.json.JSONObject;

public class WorkScoreManager extends AbstractWebLoadManager<WorkResponse>{

	public WorkScoreManager() {
	}

	public void homeworkScore(String aid,String score){
		try {
			JSONObject object = new JSONObject();
			// aid and score are both sent as strings, exactly as passed, with no checks.
			object.put("aid", aid);
			object.put("score", score);
			startWorkJSONObjectLoad(HttpActions.NEW_HOMEWORK_HW_SCORE, object);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	protected WorkResponse paserJSON(String string) {
		// A null or empty reply gives null; otherwise fields are mapped by name.
		return TextUtils.isEmpty(string) ?  null : new Gson().fromJson(string, WorkResponse.class);
	}

}
