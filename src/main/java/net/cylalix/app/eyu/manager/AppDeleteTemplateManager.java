/*
 * Deletes a template by id: deleteTemplate posts {"id": id} through startLoadEntity, and the reply
 * text is returned unparsed.
 */
package net.cylalix.app.eyu.manager;

import net.cylalix.app.eyu.utils.HttpActions;

import org.json.JSONException;
import org.json.JSONObject;

public class AppDeleteTemplateManager extends AbstractWebLoadManager<String> {

	public void deleteTemplate(String id) {
		JSONObject params = new JSONObject();
		try {
			params.put("id", id);
			// A JSONException from put skips the request.
			startLoadEntity(HttpActions.DELETE_TEMPLATE, params.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected String paserJSON(String json) {
		// 没有什么需要解析的了
		return json;
	}
}
