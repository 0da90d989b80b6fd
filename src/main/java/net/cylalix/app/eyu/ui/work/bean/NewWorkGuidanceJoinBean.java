package net.cylalix.app.eyu.ui.work.bean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 导学参与名单：每一项取参与者的用户ID
 */
public class NewWorkGuidanceJoinBean {

	public static List<String> parserList(JSONArray array) {
		List<String> list = new ArrayList<String>();
		if (array != null) {
			for (int i = 0; i < array.length(); i++) {
				JSONObject object = array.optJSONObject(i);
				// Non-object elements are skipped, so the list can be shorter than the array. A
				// missing userId adds "".
				if (object != null) {
					list.add(object.optString("userId"));
				}
			}
		}
		return list;
	}
}
