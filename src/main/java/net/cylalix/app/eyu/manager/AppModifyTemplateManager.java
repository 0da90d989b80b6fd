package net.cylalix.app.eyu.manager;

import net.cylalix.app.eyu.EyuPreference;
import net.cylalix.app.eyu.utils.HttpActions;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Modifies a template, sent as a JSON string body like AppAddTemplateManager.
 */
public class AppModifyTemplateManager extends AbstractWebLoadManager<String> {

	/**
	 * personId is read from preferences when the call is made. If building the JSON throws,
	 * nothing is sent.
	 */
	public void modifyTemplate(String id, String title, String content, String type) {
		JSONObject params = new JSONObject();
		try {
			params.put("id", id);
			params.put("title", title);
			params.put("content", content);
			params.put("type", type);
			params.put("personId", EyuPreference.I().getPersonId());
			startLoadEntity(HttpActions.MODIFY_TEMPLATE, params.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected String paserJSON(String json) {
		// The reply is passed through unparsed.
		return json;
	}
}
