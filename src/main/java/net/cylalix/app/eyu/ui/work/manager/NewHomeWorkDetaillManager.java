/*
 * Requests one homework's detail page and copies the reply's data, desc and result fields as
 * strings into a WorkResponse2. The request carries the user, the homework id, an optional cid and
 * a paging block.
 */
package net.cylalix.app.eyu.ui.work.manager;

import android.text.TextUtils;

import net.cylalix.app.eyu.manager.AbstractWebLoadManager;
import net.cylalix.app.eyu.ui.work.bean.WorkResponse2;
import net.cylalix.app.eyu.utils.HttpActions;

import org.json.JSONException;
import org.json.JSONObject;

public class NewHomeWorkDetaillManager extends AbstractWebLoadManager<WorkResponse2>{

	@Override
	protected WorkResponse2 paserJSON(String json) {
		// Stays null for an empty reply or for text that is not a JSON object; missing keys
		// instead become empty strings through optString.
		WorkResponse2 workResponse = null;
		if(TextUtils.isEmpty(json)){
		}else{
			try {
				JSONObject object = new JSONObject(json);
				workResponse = new WorkResponse2();
				workResponse.setData(object.optString("data"));
				workResponse.setDesc(object.optString("desc"));
				workResponse.setResult(object.optString("result"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		return workResponse;
	}

	
	public void request(int currentPages, String userId, String userType, String homeworkId, String cid){
		JSONObject json = new JSONObject();
		try {
			json.put("userId", userId);
			json.put("hwId", homeworkId);
			// A cid of "0" leaves the key out, and any other value is sent; cid must be non-null
			// here.
			if(!cid.equals("0")){
				json.put("cid", cid);
			}
			json.put("userType",userType);
			
			
			JSONObject pageInfo = new JSONObject();
			pageInfo.put("currPage", currentPages);
			pageInfo.put("pageSize", 1000);
			
			
			json.put("pageInfo", pageInfo);
			
			startWorkJSONObjectLoad(HttpActions.NEW_HOMEWORK_DETAIL, json);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	
}
