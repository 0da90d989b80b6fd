/*
 * Fetches one page of a parent's score reports and maps the JSON reply into an AppResultScoreList.
 * loadResult takes the parent id from preferences and, when the cached user has children, the
 * first child's id. paserJSON delegates to the static paser, which walks result.lists and builds
 * one AppResultScore per entry from its score and scorelist objects, using buildList for the
 * subject names.
 */
package net.cylalix.app.eyu.manager;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.cylalix.app.eyu.EyuApplication;
import net.cylalix.app.eyu.EyuPreference;
import net.cylalix.app.eyu.entity.AppResultScore;
import net.cylalix.app.eyu.entity.AppResultScoreList;
import net.cylalix.app.eyu.entity.JyUser;
import net.cylalix.app.eyu.utils.HttpActions;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppResultManager extends AbstractWebLoadManager<AppResultScoreList> {

	public void loadResult(String page, String pagesize) {
		JyUser user = (JyUser) EyuApplication.I.readObject("eyu.user");
		// childid stays empty when no user is cached or the child list is null or empty, and in
		// that case the childid parameter is left out entirely.
		String childid = "";
		if (user != null) {
			List<JyUser> lists = JyUserPaserManager.parser(user.getChilds());
			if (null != lists && 0 != lists.size()) {
				// Only the first child is used; with several children, the others are not part of
				// this request.
				JyUser accout = lists.get(0);
				childid = accout.getPersonid();
			}
		}
		Map<String, String> params = new HashMap<String, String>();
		// The parent id comes from preferences rather than the cached user, so it is sent even
		// when no user is cached.
		params.put("parentid", EyuPreference.I().getPersonId());

		if (!TextUtils.isEmpty(childid)) {
			params.put("childid", childid);
		}
		params.put("page", page);
		params.put("pagesize", pagesize);
		startLoad(HttpActions.SCORE_LIST_P, params);
	}

	@Override
	protected AppResultScoreList paserJSON(String string) {
		return paser(string);
	}

	public static AppResultScoreList paser(String string) {
		// Null is returned for an empty body or on any JSONException; a valid body without result
		// or lists gives code and message only.
		AppResultScoreList result = null;
		if (TextUtils.isEmpty(string))
			return result;
		try {
			JSONObject jsonObject = new JSONObject(string);
			result = new AppResultScoreList();
			result.setCode(jsonObject.optString("code"));	
			result.setMessage(jsonObject.optString("message"));
			
			JSONObject resultJsonObject = jsonObject.optJSONObject("result"); 
			if (null != resultJsonObject) {
				JSONArray listJsonArray = resultJsonObject.optJSONArray("lists");
				if (null != listJsonArray) {
					List<AppResultScore> appResultScores = new ArrayList<AppResultScore>();
					for (int i = 0; i < listJsonArray.length(); i++) {
						// getJSONObject throws if an element is not an object, which sends control
						// to the catch and makes the whole parse return null.
						JSONObject jObject = listJsonArray.getJSONObject(i);
						if (null == jObject) continue;
						AppResultScore appResultScore = new AppResultScore();
						// An entry lacking score is still added with its fields unset, so the list
						// keeps one item per array element.
						JSONObject scoreJsonObject = jObject.optJSONObject("score");
						if (null != scoreJsonObject) {
							appResultScore.setClassid(scoreJsonObject.optString("classid"));
							appResultScore.setClassname(scoreJsonObject.optString("classname"));
							appResultScore.setInputtime(scoreJsonObject.optLong("inputtime"));
							appResultScore.setPublish(scoreJsonObject.optString("publish"));
							appResultScore.setPublishtime(scoreJsonObject.optLong("publishtime"));
							appResultScore.setScoreid(scoreJsonObject.optString("scoreid"));
							appResultScore.setSubject(buildList(scoreJsonObject));
							appResultScore.setTeacherid(scoreJsonObject.optString("teacherid"));
							appResultScore.setTeachername(scoreJsonObject.optString("teachername"));
							appResultScore.setIsconfirm(scoreJsonObject.optString("isconfirm"));
							appResultScore.setTitle(scoreJsonObject.optString("title"));
						}
						
						JSONObject listJsonObject = jObject.optJSONObject("scorelist");
						if (null != listJsonObject) {
							// scoreviewid uses the same name as the parameter that
							// AppResultDetailManager.loadResult sends.
							appResultScore.setScoreviewid(listJsonObject.optString("scoreviewid"));
						}
						appResultScores.add(appResultScore);
					}
					result.setAppResultScores(appResultScores);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			result = null;
		}
		return result;
	}

	/**
	 * Returns the subject names in array order, or null when the score object or its subject array
	 * is missing; an empty array gives an empty list.
	 */
	private static List<String> buildList(JSONObject scoreJsonObject) {
		if (null != scoreJsonObject) {
			JSONArray jsonArray = scoreJsonObject.optJSONArray("subject");
			if (null != jsonArray) {
				List<String> list = new ArrayList<String>();
				for (int i = 0; i < jsonArray.length(); i++) {
					String subject = jsonArray.optString(i);
					list.add(subject);
				}
				return list;
			} else {
				return null;
			}
		} else {
			return null;
		}
	}

}
