/*
 * Fetches the article types available for subscription by sending the stored user's person id to
 * TEACH_GETARTICLETYPELIST. It parses the JSON array reply into ArticleType objects.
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

/**
 * 订阅
 * 应用教研
 * @ClassName: AppTeachSubscribeManager
 * @Description:应用教研订阅
 */
public class AppTeachSubscribeManager extends AbstractWebLoadManager<List<ArticleType>> {

	public void loadSubscribeList() {
		JyUser user = (JyUser) EyuApplication.I.readObject("eyu.user");
		Map<String, String> params = new HashMap<String, String>();
		params.put("userId", user.getPersonid());
		startLoad(HttpActions.TEACH_GETARTICLETYPELIST, params);
	}

	@Override
	protected List<ArticleType> paserJSON(String string) {
		List<ArticleType> list = null;
		// Null or empty input gives null, not an empty list, so callers must check before
		// iterating.
		if (TextUtils.isEmpty(string)) {
		} else {
			Gson gson = new Gson();
			// The TypeToken keeps the generic element type, so Gson builds ArticleType objects
			// rather than untyped maps.
			Type type = new TypeToken<List<ArticleType>>() {
			}.getType();
			list = gson.fromJson(string, type);
		}
		return list;
	}


}
