/*
 * Asks the server to delete one class notification, sending its id as the single request
 * parameter, and hands back the response text unparsed.
 */
package net.cylalix.app.eyu.manager;

import java.util.HashMap;
import java.util.Map;

import net.cylalix.app.eyu.utils.HttpActions;

public class DeleteClassNotifyManager extends AbstractWebLoadManager<String> {

	public void deleteClassNotify(String notificationid){
		
		Map<String, String> map=new HashMap<String, String>();
		map.put("notificationid", notificationid);
		startLoad(HttpActions.DELETE_CLASS,map);
	}
	@Override
	protected String paserJSON(String json) {
		return json;
	}

}
