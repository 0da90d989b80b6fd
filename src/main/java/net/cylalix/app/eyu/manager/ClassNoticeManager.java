/*
 * Requests the first page of class notifications of one type for the cached user and builds a
 * ClassNotifyList from the reply. classNotice sends the user id, the user type, page 1 and the
 * adapter's page size to the class-notification action. paserJSON turns the reply text into a
 * JSONObject and hands it to ClassNotifyList.
 */
package net.cylalix.app.eyu.manager;

import java.util.HashMap;
import java.util.Map;

import net.cylalix.app.eyu.EyuApplication;
import net.cylalix.app.eyu.entity.ClassNotifyList;
import net.cylalix.app.eyu.entity.JyUser;
import net.cylalix.app.eyu.utils.HttpActions;
import net.cylalix.app.eyu.utils.JSONUtils;
import net.cylalix.app.eyu.widget.AbstractAutoLoadAdapter;

import org.json.JSONObject;

public class ClassNoticeManager extends AbstractWebLoadManager<ClassNotifyList>{

	/**
	 * 
	 * @param notificationtype 班级通知类型
	 */
	public void classNotice(String notificationtype) {
		// The cached "eyu.user" object must exist, because its id and type are read without a null
		// check.
		JyUser user = (JyUser) EyuApplication.I.readObject("eyu.user");
		String id = user.getPersonid();
		String type = user.getUsertype();
		Map<String, String> map = new HashMap<String, String>();
		map.put("userId", id);
		map.put("userType", type);
		map.put("notificationtype", notificationtype);
		map.put("page", "1");
		map.put("rows", AbstractAutoLoadAdapter.APP_COUNT_PER_PAGE+"");
		startLoad(HttpActions.CLASS_NOTIF, map);
	}

	@Override
	protected ClassNotifyList paserJSON(String json) {
		ClassNotifyList classNotifyList = null;
		JSONObject jsonObject = JSONUtils.stringToJsonObject(json);
		if (jsonObject != null) {
			// null is passed as the starting list. When stringToJsonObject gives null, this method
			// returns null.
			classNotifyList = ClassNotifyList.paserClassNotifyList(classNotifyList, jsonObject);
		}
		return classNotifyList;
	}
	
	
}
