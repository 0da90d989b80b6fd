/*
 * Creates a guidance item from the given chapter, subject, textbook and content fields plus the
 * signed-in user's details. It sends the item to the same create action that
 * WorkGuidanceManager.createAndPush uses. Here classList arrives as a ready JSONArray and is sent
 * unchanged, with no student expansion. Gson maps the reply to a WorkResponse.
 */
package net.cylalix.app.eyu.ui.work.manager;

import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;

import net.cylalix.app.eyu.EyuApplication;
import net.cylalix.app.eyu.entity.JyUser;
import net.cylalix.app.eyu.manager.AbstractWebLoadManager;
import net.cylalix.app.eyu.ui.work.bean.WorkResponse;
import net.cylalix.app.eyu.utils.HttpActions;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WorkPublishGuidanceManager extends AbstractWebLoadManager<WorkResponse> {

	public WorkPublishGuidanceManager() {
	}

	public void send(String chapterId, String chapterName, String subjectId, String subjectName, String textbookId,
			String textbookName, String title, String content, String needAnswer, String answerType,
			JSONArray classList, JSONArray resourceList) {
		// The "eyu.user" cache entry must exist; otherwise user is null and the getters throw
		// before any request is built.
		JyUser user = (JyUser) EyuApplication.I.readObject("eyu.user");
		String userId = user.getPersonid();
		String userName = user.getName();
		String orgId = user.getOrgid();
		String orgName = user.getOrganame();
		String areaId = user.getAreaCode();
		try {
			JSONObject object = new JSONObject();
			object.put("userId", userId);
			object.put("userName", userName);
			object.put("orgId", orgId);
			object.put("orgName", orgName);
			object.put("areaId", areaId);
			object.put("chapterId", chapterId);
			object.put("chapterName", chapterName);
			object.put("subjectId", subjectId);
			object.put("subjectName", subjectName);
			object.put("textbookId", textbookId);
			object.put("textbookName", textbookName);
			object.put("title", title);
			object.put("content", content);
			object.put("needAnswer", needAnswer);
			object.put("answerType", answerType);
			object.put("classList", classList);
			// resourceList is optional and is left out when null.
			if (resourceList != null) {
				object.put("resourceList", resourceList);
			}
			startWorkJSONObjectLoad(HttpActions.WORK_CREATE_GUIDANCE, object);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected WorkResponse paserJSON(String string) {
		Log.e("peng", "WorkPublishGuidanceManager, string = " + string);
		// The raw reply is logged first, and an empty reply gives null.
		return TextUtils.isEmpty(string) ? null : new Gson().fromJson(string, WorkResponse.class);
	}

}
