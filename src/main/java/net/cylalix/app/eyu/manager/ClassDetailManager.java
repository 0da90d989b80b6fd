/*
 * Loads the detail of one class notification for the logged-in user and parses it into a
 * ClassNotifiDetail. loadClassDetail reads the cached user, picks one of three detail actions by
 * the user's type, and starts the load. The base class passes the reply to paserJSON, which copies
 * the fields of the "vo" object and converts each "resList" entry with Gson.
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
import org.json.JSONObject;

public class ClassDetailManager extends AbstractWebLoadManager<ClassNotifiDetail>{
	
	/**
	 * 
	 * @param notificationid
	 */
	public void loadClassDetail(String notificationid) {
		// The user object is read from the application cache under "eyu.user". It must be present,
		// because its fields are read without a null check.
		JyUser user = (JyUser) EyuApplication.I.readObject("eyu.user");
		String type = user.getUsertype();
		Map<String, String> map = new HashMap<String, String>();
		map.put("id", user.getPersonid());
		map.put("notificationid", notificationid);
		// Type "0" picks CLASS_NOTIF_STD_DETAIL and "2" picks CLASS_NOTIF_PARENT_DETAIL. Type "1",
		// or any other value including null, keeps CLASS_NOTIF_DETAIL.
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
				// Without a "vo" object the result stays null. A reply that holds only "resList"
				// therefore gives no detail.
				JSONObject vObject = jsonObject.optJSONObject("vo");
				if (vObject != null) {
					classNotifiDetail = new ClassNotifiDetail();
					classNotifiDetail.setClassnotificationid(vObject.optString("classnotificationid"));
					classNotifiDetail.setNotificationcontent(vObject.optString("notificationcontent"));
					classNotifiDetail.setNotificationName(vObject.optString("notificationName"));
					classNotifiDetail.setNotificationTime(vObject.optString("notificationTime"));
					classNotifiDetail.setNotificationType(vObject.optString("notificationType"));
					classNotifiDetail.setTeacherName(vObject.optString("teacherName"));
					Gson gson = new Gson();
					// "resList" is read from the top-level object, not from inside "vo". When it
					// is absent, setResList is never called on the result.
					JSONArray jsonArray = jsonObject.optJSONArray("resList");
					if (jsonArray != null) {
						List<WorkResVo> workResVos = new ArrayList<WorkResVo>();
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject jObject = jsonArray.optJSONObject(i);
							WorkResVo workResVo = gson.fromJson(jObject.toString(), WorkResVo.class);
							workResVos.add(workResVo);
						}
						classNotifiDetail.setResList(workResVos);
					}
				}
			} catch (Exception e) {
				// A parse failure is logged, and whatever was built so far is returned. That can
				// be a detail with only some of its fields filled.
				e.printStackTrace();
			}
		}
		return classNotifiDetail;
	}
	
	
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
