/*
 * Loads the collection list for a user name, picking the endpoint from the cached user's type, and
 * decodes the reply into AppTeachCollection items with Gson.
 */
package net.cylalix.app.eyu.manager;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.cylalix.app.eyu.EyuApplication;
import net.cylalix.app.eyu.entity.AppTeachCollection;
import net.cylalix.app.eyu.entity.JyUser;
import net.cylalix.app.eyu.utils.HttpActions;

public class AppTeachCollectionManager extends AbstractWebLoadManager<List<AppTeachCollection>>{

	public void loadCol(String userName) {
		Map<String , String> map = new HashMap<String, String>();
		map.put("userName", userName);
		JyUser user = (JyUser) EyuApplication.I.readObject("eyu.user");
		String userType = user.getUsertype();
		// Type 1 and type 2 use different list endpoints; for any other type, no request is
		// started.
		if(userType.equals("1"))
		{
			startLoad(HttpActions.TEACH_COLLECTION_LIST_T,map);
		}else if(userType.equals("2"))
		{
			startLoad(HttpActions.TEACH_COLLECTION_LIST,map);
		}
	}
	
	@Override
	protected List<AppTeachCollection> paserJSON(String string) {
		List<AppTeachCollection> list = null;
		// Empty text gives null rather than an empty list, and malformed JSON throws out of this
		// method.
		if (TextUtils.isEmpty(string))
			return list;
		Gson gson = new Gson();
		Type type = new TypeToken<List<AppTeachCollection>>(){}.getType();
		list = gson.fromJson(string, type);
		return list;
	}

}
