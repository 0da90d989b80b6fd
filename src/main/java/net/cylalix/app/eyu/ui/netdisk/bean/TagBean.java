/*
 * Maps one tag JSON object, keyed "TAG_ID" and "TAG_NAME", into an id and a name; a missing key
 * makes the parser throw JSONException.
 */
package net.cylalix.app.eyu.ui.netdisk.bean;

import com.google.gson.Gson;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class TagBean implements Serializable {

	public String tagID;
	public String tagName;

	public static TagBean parseDataFromBoutiqueJson(JSONObject jsonObj)
			throws JSONException {
		Gson gson = new Gson();
		TagBean bean = new TagBean();

		bean.tagID = jsonObj.getString("TAG_ID");
		bean.tagName = jsonObj.getString("TAG_NAME");
		return bean;
	}

}
