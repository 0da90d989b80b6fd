/*
 * Deletes one homework message on the server, sending its workmessageid as the only parameter, and
 * returns the response text without parsing it.
 */
package net.cylalix.app.eyu.manager;

import java.util.HashMap;
import java.util.Map;

import net.cylalix.app.eyu.utils.HttpActions;

public class DeleteHomeWorkManager extends AbstractWebLoadManager<String> {
	
	public void deleteHomeWork(String workmessageid){
		
		Map<String, String> map=new HashMap<String, String>();
		map.put("workmessageid", workmessageid);
		startLoad(HttpActions.DELETE_HOMEWORK,map);
	}

	@Override
	protected String paserJSON(String json) {
		return json;
	}

}
