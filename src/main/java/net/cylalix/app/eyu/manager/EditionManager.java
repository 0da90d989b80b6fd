/*
 * Requests the editions for a period and subject and turns the JSON array reply into a list of
 * EditionEntity.
 */
package net.cylalix.app.eyu.manager;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.cylalix.app.eyu.entity.EditionEntity;
import net.cylalix.app.eyu.utils.HttpActions;

public class EditionManager extends AbstractWebLoadManager<List<EditionEntity>> {

	public void xk (String periodId, String subjectId){
		Map<String, String> params = new HashMap<String, String>();
		params.put("periodId",periodId);
		params.put("subjectId",subjectId);
		startLoad(HttpActions.TEACH_PLAN_XK, params);		
	}
	
	@Override
	protected List<EditionEntity> paserJSON(String string) {
		List<EditionEntity> xkEntities = null;
		if (!TextUtils.isEmpty(string)) {
			Gson gson =new Gson();
			// A TypeToken is needed because the list's element type is erased at runtime; an empty
			// or null reply returns null instead, and malformed text throws from Gson.
			Type type = new TypeToken<List<EditionEntity>>() {}.getType();
			xkEntities = gson.fromJson(string,type);
		}
		return xkEntities;
	}

}
