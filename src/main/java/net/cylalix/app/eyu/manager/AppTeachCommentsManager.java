/*
 * Requests one page of comments for an item and decodes the reply into AppTeachCommentList with
 * Gson; the static parser serves paserJSON and can also be called directly.
 */
package net.cylalix.app.eyu.manager;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import net.cylalix.app.eyu.EyuApplication;
import net.cylalix.app.eyu.entity.AppTeachCommentList;
import net.cylalix.app.eyu.entity.JyUser;
import net.cylalix.app.eyu.utils.HttpActions;

public class AppTeachCommentsManager extends AbstractWebLoadManager<AppTeachCommentList> {
    /**
     * 评论列表
     */
	public void loadComments(String id, String fromusertype,int page,int rows) {
		Map<String ,String> map = new HashMap<String, String>();
		map.put("id", id);
		// page and rows become strings by concatenation, so a page of 2 is sent as "2".
		map.put("page", page+"");
		map.put("rows", rows+"");
		// A cached user must exist, because its type is read on the next line and sent to the
		// server as is.
		JyUser user = (JyUser) EyuApplication.I.readObject("eyu.user");
		String userType = user.getUsertype();
		map.put("userType", userType);
		startLoad(HttpActions.TEACH_COMMENTS_LIST_T_NEW, map);
	}

	@Override
	protected AppTeachCommentList paserJSON(String string) {
		return parser(string);
	}

	/**
	 * Empty text yields null; malformed JSON raises JsonSyntaxException, which the signature
	 * declares so that direct callers can see it.
	 */
	public static AppTeachCommentList parser(String string) throws JsonSyntaxException {
		AppTeachCommentList dataList = null;
		if (TextUtils.isEmpty(string)) 
			return dataList;
		
		Gson gson = new Gson();
		Type type = new TypeToken<AppTeachCommentList>(){}.getType();
		dataList = gson.fromJson(string, type);
		return dataList;
		
	}


	
}
