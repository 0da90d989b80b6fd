/*
 * Asks the server to delete the comments tied to the logged-in person and reads the reply as an
 * ArchivesResponse with Gson.
 */
package net.cylalix.app.eyu.manager;

import android.text.TextUtils;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import net.cylalix.app.eyu.EyuPreference;
import net.cylalix.app.eyu.entity.ArchivesResponse;
import net.cylalix.app.eyu.utils.HttpActions;

public class ArchivesDelAllCommentsManager extends
		AbstractWebLoadManager<ArchivesResponse> {
	
	public ArchivesDelAllCommentsManager() {
		super();
	}

	/**
	 * Takes no argument: the person id comes from EyuPreference at call time and is sent as
	 * "publisherId".
	 */
	public void delAllComment() {
		Map<String,String> map = new HashMap<String,String>();
		map.put("publisherId", EyuPreference.I().getPersonId());
		startLoad(HttpActions.ARCHIVES_DEL_ALL_COMMENT, map);
	}

	/**
	 * A null or empty reply gives null instead of an ArchivesResponse.
	 */
	@Override
	protected ArchivesResponse paserJSON(String json) {
		if (TextUtils.isEmpty(json)) {
			return null;
		}else{
			Gson gson = new Gson();
			return gson.fromJson(json, ArchivesResponse.class);
		}
	}

}
