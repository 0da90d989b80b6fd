/*
 * Fetches the subscription list for the cached user and decodes the reply with Gson into a list of
 * ArticleType.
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
import net.cylalix.app.eyu.entity.ArticleType;
import net.cylalix.app.eyu.entity.JyUser;
import net.cylalix.app.eyu.utils.HttpActions;

public class AppTeachArcticleListManager extends AbstractWebLoadManager<List<ArticleType>>{

	public void loadArticleList() {
		JyUser user = (JyUser)EyuApplication.I.readObject("eyu.user");
		Map<String,String> map = new HashMap<String, String>();
		// Requires a cached user under "eyu.user"; its person id is sent as userId.
		map.put("userId", user.getPersonid());
		startLoad(HttpActions.TEACH_GETSUBSCRIBELIST, map);
	}
	
	@Override
	protected List<ArticleType> paserJSON(String string) {
		List<ArticleType> list = null;
		// An empty body yields null; Gson exceptions for malformed text are not caught here and
		// propagate out of paserJSON.
		if (TextUtils.isEmpty(string))
			return list;
		Gson gson = new Gson();
		Type type = new TypeToken<List<ArticleType>>(){}.getType();
		list = gson.fromJson(string, type);
		return list;
	}

}
