/*
 * Requests the templates of one type for the current person by sending a JSON body built from that
 * type and the stored person id, then turns the response text into a list of AppTemplate with
 * Gson.
 */
package net.cylalix.app.eyu.manager;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

import net.cylalix.app.eyu.EyuPreference;
import net.cylalix.app.eyu.entity.AppTemplate;
import net.cylalix.app.eyu.utils.HttpActions;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 学校管理-查看模版
 */
public class AppQueryTemplateManager extends AbstractWebLoadManager<List<AppTemplate>>{

	public void queryTemplates(String type){
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("type", type);
			jsonObject.put("personId", EyuPreference.I().getPersonId());
			// The body goes out as a JSON string through startLoadEntity rather than as form
			// parameters; if building the object throws, no request is sent.
			startLoadEntity(HttpActions.FIND_TEMPLATE, jsonObject.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	protected List<AppTemplate> paserJSON(String string) {
		List<AppTemplate> list = null;
		// An empty or null response gives null rather than an empty list.
		if (TextUtils.isEmpty(string))
			return list;
		Gson gson = new Gson();
		Type type = new TypeToken<List<AppTemplate>>(){}.getType();
		list = gson.fromJson(string, type);
		return list;
	}

}
