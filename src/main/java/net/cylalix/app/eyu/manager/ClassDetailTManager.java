/*
 * Loads the detail of one class notification, picking the action by user type, and parses a reply
 * that also carries a name list and a tree string. paserJSON reads "names", "treeStr", the
 * required "vo" object and the optional "resList". It returns null on any JSONException.
 * paserNames turns the names array into a list of strings.
 */
package net.cylalix.app.eyu.manager;

import android.text.TextUtils;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.cylalix.app.eyu.EyuApplication;
import net.cylalix.app.eyu.entity.ClassNotifiDetail;
import net.cylalix.app.eyu.entity.JyUser;
import net.cylalix.app.eyu.entity.WorkResVo;
import net.cylalix.app.eyu.utils.HttpActions;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ClassDetailTManager extends AbstractWebLoadManager<ClassNotifiDetail>{
	
	/**
	 * 
	 * @param notificationid
	 */
	public void loadClassDetail(String notificationid) {
		// The user object cached under "eyu.user" must exist, because its type and person id are
		// read without a null check.
		JyUser user = (JyUser) EyuApplication.I.readObject("eyu.user");
		String type = user.getUsertype();
		Map<String, String> map = new HashMap<String, String>();
		map.put("id", user.getPersonid());
		map.put("notificationid", notificationid);
		// Type "0" switches to CLASS_NOTIF_STD_DETAIL and "2" to CLASS_NOTIF_PARENT_DETAIL. Type
		// "1", or any other value, keeps CLASS_NOTIF_DETAIL.
		String url = HttpActions.CLASS_NOTIF_DETAIL;
		if ("1".equals(type)) {
			url = HttpActions.CLASS_NOTIF_DETAIL;
		} else if ("0".equals(type)) {
			url = HttpActions.CLASS_NOTIF_STD_DETAIL;
		} else if ("2".equals(type)) {
			url = HttpActions.CLASS_NOTIF_PARENT_DETAIL;
		}
		startLoad(url, map);
	}

	@Override
	protected ClassNotifiDetail paserJSON(String string) {
		ClassNotifiDetail classNotifiDetail = null;
		if(!TextUtils.isEmpty(string)){
			try {
				JSONObject jsonObject = new JSONObject(string);
				// The result object is created before "vo" is read; a missing "vo" throws a
				// JSONException, and the handler then returns null.
				classNotifiDetail = new ClassNotifiDetail();
				// paserNames returns an empty list when "names" is absent, so setNames always
				// receives a non-null list.
				List<String> names = paserNames(jsonObject.optJSONArray("names"));
				classNotifiDetail.setNames(names);
				classNotifiDetail.setTreeStr(jsonObject.optString("treeStr"));
				JSONObject voJsonObject = jsonObject.getJSONObject("vo");
				classNotifiDetail.setClassnotificationid(voJsonObject.optString("classnotificationid"));
				classNotifiDetail.setNotificationcontent(voJsonObject.optString("notificationcontent"));
				classNotifiDetail.setNotificationName(voJsonObject.optString("notificationName"));
				classNotifiDetail.setNotificationTime(voJsonObject.optString("notificationTime"));
				classNotifiDetail.setNotificationType(voJsonObject.optString("notificationType"));
				Gson gson = new Gson();
				JSONArray jsonArray = jsonObject.optJSONArray("resList");
				// The list is created whether or not "resList" exists. A reply without it
				// therefore gives the detail an empty list rather than none.
				List<WorkResVo> workResVos = new ArrayList<WorkResVo>();
				if (jsonArray != null) {
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jObject = jsonArray.optJSONObject(i);
						WorkResVo workResVo = gson.fromJson(jObject.toString(), WorkResVo.class);
						workResVos.add(workResVo);
					}
				}
				classNotifiDetail.setResList(workResVos);
			} catch (JSONException e) {
				e.printStackTrace();
				// Setting the result back to null drops the partly filled object, so a failed
				// parse never returns a half-built detail.
				classNotifiDetail = null;
			}
		}
		return classNotifiDetail;
	}
	
	
	/**
	 * Turns each array element into its string form with optString. For example, ["a", 3] becomes
	 * ["a", "3"]. A null array gives an empty list.
	 */
	private List<String> paserNames(JSONArray optJSONArray) {
		List<String> names = new ArrayList<String>();
		if (optJSONArray != null) {
			for (int i = 0; i < optJSONArray.length(); i++) {
				String name = optJSONArray.optString(i);
				names.add(name);
			}
		}
		return names;
	}
}
