/*
 * Saves a text template for the current person: addTemplate builds a JSON body from title,
 * content, type and the preference-stored person id, sends it through startLoadEntity, and the
 * reply string is returned as is.
 */
package net.cylalix.app.eyu.manager;

import net.cylalix.app.eyu.EyuPreference;
import net.cylalix.app.eyu.utils.HttpActions;

import org.json.JSONException;
import org.json.JSONObject;

public class AppAddTemplateManager extends AbstractWebLoadManager<String> {

	public void addTemplate(String title, String content, String type) {
		JSONObject params = new JSONObject();
			try {
				params.put("title", title);
				params.put("content",content);
				params.put("type",type);
				params.put("personId", EyuPreference.I().getPersonId());
				// The send sits inside the try, so a JSONException from put skips the request
				// entirely.
				startLoadEntity(HttpActions.ADD_TEMPLATE, params.toString());
			} catch (JSONException e) {
				e.printStackTrace();
			}
	}

	@Override
	protected String paserJSON(String json) {
		//没有什么需要解析的了
		return json;
		
		
	}
}
