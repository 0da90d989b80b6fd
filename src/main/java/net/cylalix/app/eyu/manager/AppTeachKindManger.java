/*
 * Requests the teaching-research category list for the stored user and parses the reply into
 * TeachKind objects. getTeachKind picks the endpoint from the user type, and paserJSON turns the
 * JSON text into the typed list.
 */
package net.cylalix.app.eyu.manager;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

import net.cylalix.app.eyu.EyuApplication;
import net.cylalix.app.eyu.entity.JyUser;
import net.cylalix.app.eyu.entity.TeachKind;
import net.cylalix.app.eyu.utils.HttpActions;

/**
 * 
 * @ClassName: AppTeachKindManger
 * @Description: 应用教研  教研分类
 */
public class AppTeachKindManger extends AbstractWebLoadManager<List<TeachKind>> {

	public void getTeachKind() {
		JyUser user = (JyUser) EyuApplication.I.readObject("eyu.user");
		String type = user.getUsertype();
		// User type "1" uses TEACH_KIND_T and "2" uses TEACH_KIND. Any other type starts no load.
		if(type.equals("1")){
			startLoad(HttpActions.TEACH_KIND_T, null);
		}else if(type.equals("2")){
			startLoad(HttpActions.TEACH_KIND, null);
		}
	}

	@Override
	protected List<TeachKind> paserJSON(String string) {
		List<TeachKind> kind = null;
		if (TextUtils.isEmpty(string)) {
		} else {
			Gson gson = new Gson();
			Type type = new TypeToken<List<TeachKind>>() {
			}.getType();
			kind = gson.fromJson(string, type);
		}
		return kind;
	}
	
}
