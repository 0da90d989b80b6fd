/*
 * Fetches the ArchivesGood entries for one person and grade through the ARCHIVES_FINDGOOD action,
 * and decodes the reply, a top-level JSON array, into a list.
 */
package net.cylalix.app.eyu.manager;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.cylalix.app.eyu.entity.ArchivesGood;
import net.cylalix.app.eyu.utils.HttpActions;

public class ArchivesGoodManager extends AbstractWebLoadManager<List<ArchivesGood>>{

	public void loadArchivesGood(String personId,String grade){
		Map<String,String> map = new HashMap<String,String>();
		map.put("personId", personId);
		map.put("grade", grade);
		startLoad(HttpActions.ARCHIVES_FINDGOOD, map);
	}

	@Override
	protected List<ArchivesGood> paserJSON(String json) {
		if (TextUtils.isEmpty(json)) {
			return null;
		} else {
			Gson gson = new Gson();
			// The TypeToken keeps the element type, which a plain List class loses at runtime;
			// without it Gson would build generic maps instead of ArchivesGood objects.
			Type type = new TypeToken<List<ArchivesGood>>() {
			}.getType();
			return gson.fromJson(json, type);

		}
	}

}
