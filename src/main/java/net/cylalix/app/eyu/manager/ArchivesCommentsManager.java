/*
 * Requests the comment list of one item by sending its id under the "id" key to the
 * ARCHIVES_COMMENTS action, and turns the JSON reply into an ArchivesNewCommentList with Gson.
 */
package net.cylalix.app.eyu.manager;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import net.cylalix.app.eyu.entity.ArchivesNewCommentList;
import net.cylalix.app.eyu.utils.HttpActions;

/**
 * 班级圈评论管理类
 */
public class ArchivesCommentsManager extends
		AbstractWebLoadManager<ArchivesNewCommentList> {
	
	public ArchivesCommentsManager() {
		super();
	}

	public void loadComment(String groupUpShowId){
		Map<String,String> map = new HashMap<String,String>();
		map.put("id", groupUpShowId);
		startLoad(HttpActions.ARCHIVES_COMMENTS, map);
	}

	/**
	 * A null or empty reply gives null. Any other text is mapped by Gson onto
	 * ArchivesNewCommentList, and Gson throws when the text is not valid JSON.
	 */
	@Override
	protected ArchivesNewCommentList paserJSON(String json) {
		if (TextUtils.isEmpty(json)) {
			return null;
		}else { 
			Type type = new TypeToken<ArchivesNewCommentList>() {}.getType();
			Gson gson = new Gson();
			return gson.fromJson(json, type);
		}
	}

}
