/*
 * Sends a request to delete one comment, named by the comment id and the id of the item it belongs
 * to, and reads the reply as an ArchivesResponse with Gson.
 */
package net.cylalix.app.eyu.manager;

import android.text.TextUtils;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import net.cylalix.app.eyu.entity.ArchivesResponse;
import net.cylalix.app.eyu.utils.HttpActions;

/**
 * 班级删除单个评论管理类
 */
public class ArchivesDelCommentManager extends
		AbstractWebLoadManager<ArchivesResponse> {
	
	public ArchivesDelCommentManager() {
		super();
	}

	/**
	 * The comment id goes under "id" and the item id under "groupUpshowId", both passed on
	 * unchanged.
	 */
	public void delComment(String commentId, String groupUpshowId){
		Map<String,String> map = new HashMap<String,String>();
		map.put("id", commentId);
		map.put("groupUpshowId", groupUpshowId);
		startLoad(HttpActions.ARCHIVES_DELCOMMENTS, map);
	}

	/**
	 * Null or empty reply text yields null; other text is parsed straight into ArchivesResponse.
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
