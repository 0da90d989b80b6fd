/*
 * Requests the student or parent records linked to the stored user's person id and keeps only the
 * first entry of the JSON array reply.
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
import net.cylalix.app.eyu.entity.ChildEntity;
import net.cylalix.app.eyu.entity.JyUser;
import net.cylalix.app.eyu.utils.HttpActions;

public class GetStdOrParentManager extends AbstractWebLoadManager<ChildEntity>{
	
	public void getClassStd(){
		JyUser user = (JyUser)EyuApplication.I.readObject("eyu.user");
		String personid=user.getPersonid();
		Map<String, String> map=new HashMap<String, String>();
		map.put("personid",personid);
		startLoad(HttpActions.CLASS_STUDENT,map);
	}
	
	@Override
	protected ChildEntity paserJSON(String json) {
		ChildEntity xkEntities = null;
		List<ChildEntity> xkEntitiesList = null;
		Gson gson =new Gson();
		if (!TextUtils.isEmpty(json)) {
			Type type = new TypeToken<List<ChildEntity>>() {}.getType();
			xkEntitiesList = gson.fromJson(json,type);
			// An empty reply, a null list or an empty array all yield null; for a two-element
			// array only the first element is returned.
			if (xkEntitiesList == null || xkEntitiesList.size() ==0) {
				return xkEntities;
			}else {
				xkEntities = xkEntitiesList.get(0);
			}
		}

		return xkEntities;
	}

}
