/*
 * Loads the praise list of one item by sending its id as "groupUpShowId" to
 * ARCHIVES_CHECKPRAISESUM, and maps the JSON reply onto ArchivesPraiseList with Gson.
 */
package net.cylalix.app.eyu.manager;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import net.cylalix.app.eyu.entity.ArchivesPraiseList;
import net.cylalix.app.eyu.utils.HttpActions;

public class ArchivesPraiseListManager extends AbstractWebLoadManager<ArchivesPraiseList>{


	public ArchivesPraiseListManager() {
		super();
	}

	public void loadList(String groupUpshowId){
		Map<String,String> map = new HashMap<String,String>();
		map.put("groupUpShowId", groupUpshowId);
		startLoad(HttpActions.ARCHIVES_CHECKPRAISESUM, map);
	}

	/**
	 * Null or empty text gives null. Otherwise Gson fills ArchivesPraiseList from the object and
	 * leaves fields missing from the reply at their defaults.
	 */
	@Override
	protected ArchivesPraiseList paserJSON(String json) {
		if (TextUtils.isEmpty(json)) {
			return null;
		}else{
			Type type = new TypeToken<ArchivesPraiseList>() {}.getType();
			Gson gson = new Gson();
			return gson.fromJson(json, type);
		}
	}

}
