/*
 * Requests a teaching-research blog entry by id and parses the reply into an AppTeachBlog.
 * sendBlog picks the endpoint from the stored user's type, and paserJSON maps the JSON object with
 * Gson.
 */
package net.cylalix.app.eyu.manager;

import android.text.TextUtils;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import net.cylalix.app.eyu.EyuApplication;
import net.cylalix.app.eyu.entity.AppTeachBlog;
import net.cylalix.app.eyu.entity.JyUser;
import net.cylalix.app.eyu.utils.HttpActions;

/**
 * 
 * @ClassName: AppTeachSendBlogManager
 * @Description: 应用教研-博客
 * 
 */
public class AppTeachSendBlogManager extends AbstractWebLoadManager<AppTeachBlog> {

	public void sendBlog(String id) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("id", id);
		JyUser user = (JyUser) EyuApplication.I.readObject("eyu.user");
		String type = user.getUsertype();
		// Only types "1" and "2" map to an endpoint. Any other type leaves the request unsent.
		if (type.equals("1")) {
			// 教师
			startLoad(HttpActions.TEACH_SENDBLOG_T, params);
		} else if (type.equals("2")) {
			// 校级管理员
			startLoad(HttpActions.TEACH_SENDBLOG, params);
		}
	}

	@Override
	protected AppTeachBlog paserJSON(String string) {
		AppTeachBlog message = null;
		// Null or empty text gives null.
		if (TextUtils.isEmpty(string)) {
		} else {
			Gson gson = new Gson();
			message = gson.fromJson(string, AppTeachBlog.class);
		}
		return message;
	}

}
