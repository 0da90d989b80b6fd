/*
 * Removes an article from a user's collection through the endpoint that matches the cached user's
 * type, and returns the raw response text.
 */
package net.cylalix.app.eyu.manager;

import java.util.HashMap;
import java.util.Map;

import net.cylalix.app.eyu.EyuApplication;
import net.cylalix.app.eyu.entity.JyUser;
import net.cylalix.app.eyu.utils.HttpActions;

public class AppTeachDeleteCollectionManager extends AbstractWebLoadManager<String>{

	public void deleteAppCollection(String userName, String articleId) {
		Map<String , String> map = new HashMap<String, String>();
		// The article id is sent under the key id, the same key AppTeachAddColManager uses when
		// adding.
		map.put("id", articleId);
		map.put("userName", userName);
		JyUser user = (JyUser) EyuApplication.I.readObject("eyu.user");
		String userType = user.getUsertype();
		// Only types 1 and 2 start a request.
		if(userType.equals("1"))
		{
			startLoad(HttpActions.TEACH_DELETE_COLLECTION_T,map);
		}else if(userType.equals("2"))
		{
			startLoad(HttpActions.TEACH_DELETE_COLLECTION,map);
		}		
	}

	@Override
	protected String paserJSON(String string) {
		return string;
	}

}
