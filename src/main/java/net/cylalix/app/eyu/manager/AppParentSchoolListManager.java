/*
 * Queries the first page of a list for the stored user and parses the reply into ParentLearnList
 * with Gson. Both the id key and the action are chosen by the user's type. The static parser lets
 * other code read the same reply shape.
 */
package net.cylalix.app.eyu.manager;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import net.cylalix.app.eyu.EyuApplication;
import net.cylalix.app.eyu.entity.JyUser;
import net.cylalix.app.eyu.entity.ParentLearnList;
import net.cylalix.app.eyu.ui.UserType;
import net.cylalix.app.eyu.utils.HttpActions;
import net.cylalix.app.eyu.widget.AbstractAutoLoadAdapter;

public class AppParentSchoolListManager extends AbstractWebLoadManager<ParentLearnList> {

	public void queryList(String sele_cur) {
		JyUser user = (JyUser) EyuApplication.I.readObject("eyu.user");
		String type = user.getUsertype();
		String id = user.getPersonid();
		Map<String, String> params = new HashMap<String, String>();
		/** 设置用户参数 */
		if (UserType.TEACHER.toString().equals(type)) {
			params.put("teacherid", id);
		} else if (UserType.PARENT.toString().equals(type)) {
			params.put("parentid", id);
		}
		/** 设置列表参数 */
		params.put("sele_cur", sele_cur);
		// The page is fixed at "1", so this call always fetches the first page; sele_cur passes
		// through unchanged.
		params.put("page", "1");
		params.put("rows", AbstractAutoLoadAdapter.APP_COUNT_PER_PAGE + "");
		
		if (UserType.TEACHER.toString().equals(user.getUsertype())) {
			startLoad(HttpActions.APP_PARENT_SCHOOL_LIST, params);
		} else if (UserType.PARENT.toString().equals(user.getUsertype())) {
			startLoad(HttpActions.APP_PARENT_SCHOOL_LIST_P, params);
		}
	}

	@Override
	protected ParentLearnList paserJSON(String json) {
		return paserParentLearnList(json);
	}

	public static ParentLearnList paserParentLearnList(String json) {
		if(TextUtils.isEmpty(json)){
			return null;
		}else{
			Gson gson = new Gson();
			Type type = new TypeToken<ParentLearnList>() {}.getType();
			return gson.fromJson(json, type);
		}
	}

}
