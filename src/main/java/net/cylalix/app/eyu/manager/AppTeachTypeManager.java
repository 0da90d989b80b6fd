/*
 * Fetches the menu-bar types for the teaching-research section and parses them into TeachType
 * objects. getTeachType sends no parameters and picks TEACH_TYPE_T for user type "1" or TEACH_TYPE
 * for "2". Any other type starts no load.
 */
package net.cylalix.app.eyu.manager;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

import net.cylalix.app.eyu.EyuApplication;
import net.cylalix.app.eyu.entity.JyUser;
import net.cylalix.app.eyu.entity.TeachType;
import net.cylalix.app.eyu.utils.HttpActions;

/**
 * 
 * @ClassName: AppTeachTypeManager
 * @Description: 应用教研  -菜单栏类型  接口
 */
public class AppTeachTypeManager extends AbstractWebLoadManager<List<TeachType>> {

	public void getTeachType() {
		JyUser user = (JyUser) EyuApplication.I.readObject("eyu.user");
		String type = user.getUsertype();
		if (type.equals("1")) {
			startLoad(HttpActions.TEACH_TYPE_T, null);
		} else if (type.equals("2")) {
			startLoad(HttpActions.TEACH_TYPE, null);
		}
		
	}

	@Override
	protected List<TeachType> paserJSON(String string) {
		List<TeachType> type = null;
		// Null or empty input returns null. Otherwise Gson builds the typed list.
		if (TextUtils.isEmpty(string)) {
		} else {
			Gson gson = new Gson();
			Type type1 = new TypeToken<List<TeachType>>() {
			}.getType();
			type = gson.fromJson(string, type1);
		}
		return type;
	}

	
}
