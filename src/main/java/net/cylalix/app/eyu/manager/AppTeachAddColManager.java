/*
 * Adds an item to the user's collection or records a browse, picking the collection endpoint from
 * the cached user's type and returning the raw response text.
 */
package net.cylalix.app.eyu.manager;

import java.util.HashMap;
import java.util.Map;

import net.cylalix.app.eyu.EyuApplication;
import net.cylalix.app.eyu.entity.JyUser;
import net.cylalix.app.eyu.utils.HttpActions;

public class AppTeachAddColManager extends AbstractWebLoadManager<String>{

	public void addCollection(String id, String userName) {
		Map<String ,String> map = new HashMap<String, String>();
		map.put("id", id);
		map.put("userName", userName);
		JyUser user = (JyUser) EyuApplication.I.readObject("eyu.user");
		String userType = user.getUsertype();
		// Usertype 1 and 2 each have their own endpoint, and any other value sends no request; the
		// cached user and its type must be non-null, or this line throws.
		if(userType.equals("1"))
		{
			startLoad(HttpActions.TEACH_COLLECTION_T,map);
		}else if(userType.equals("2"))
		{
			startLoad(HttpActions.TEACH_COLLECTION,map);
		}
	}
	/**
	 * The caller builds the whole parameter map for the browse record.
	 */
	public void addBroser(Map<String ,String> map) {
		startLoad(HttpActions.TEACH_ADDBROWER,map);
	}
	
	@Override
	protected String paserJSON(String string) {
		return string;
	}

}
