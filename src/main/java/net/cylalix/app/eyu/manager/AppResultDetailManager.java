/*
 * Loads one student score report for the logged-in parent and maps the JSON reply by hand into an
 * AppResultDetail. loadResult reads the cached user object to supply the parent id. The parsing
 * lives in the static paser so it can also be called directly, and paserJSON just delegates to it.
 * Only the first element of the result array is read, and its score object supplies the header
 * fields, the subject names and the per-subject scores.
 */
package net.cylalix.app.eyu.manager;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.cylalix.app.eyu.EyuApplication;
import net.cylalix.app.eyu.entity.AppResultDetail;
import net.cylalix.app.eyu.entity.AppResultSubjectList;
import net.cylalix.app.eyu.entity.JyUser;
import net.cylalix.app.eyu.utils.HttpActions;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppResultDetailManager extends AbstractWebLoadManager<AppResultDetail> {

	/**
	 * 学生成绩查看详情
	 */
	public void loadResult(String scoreviewid) {
		// Requires a cached user under "eyu.user", since its person id is read directly as the
		// parentid parameter.
		JyUser user = (JyUser) EyuApplication.I.readObject("eyu.user");
		Map<String, String> params = new HashMap<String, String>();
		params.put("scoreviewid", scoreviewid);
		params.put("parentid", user.getPersonid());
		startLoad(HttpActions.SCORE_DETAIL_P, params);
	}
	

	@Override
	protected AppResultDetail paserJSON(String string) {
		return paser(string);
	}
	
	public static AppResultDetail paser(String string) {
		// Null is returned for an empty body and also for text that is not valid JSON, because the
		// catch resets it; a body that parses but has no result still yields an object holding
		// just code and message.
		AppResultDetail result = null;
		if (TextUtils.isEmpty(string))
			return result;
		try {
			JSONObject jsonObject = new JSONObject(string);
			result = new AppResultDetail();
			result.setCode(jsonObject.optString("code"));	
			result.setMessage(jsonObject.optString("message"));
			
			JSONObject scoreJsonObject = null;
			List<String> subjects = null;
			List<AppResultSubjectList> appResultSubjectLists = null;
			
			JSONArray resultArray = jsonObject.optJSONArray("result");
			// An absent or empty result array leaves the detail with only code and message; when
			// there are two or more elements, only element 0 is read.
			if (null != resultArray && 0 != resultArray.length()) {
				scoreJsonObject = resultArray.optJSONObject(0).optJSONObject("score"); 
				if (null != scoreJsonObject) {
					result.setClassid(scoreJsonObject.optString("classid"));
					result.setClassname(scoreJsonObject.optString("classname"));
					result.setId(scoreJsonObject.optString("id"));
					// optLong yields 0 when a time is missing or cannot be read as a number.
					result.setInputtime(scoreJsonObject.optLong("inputtime"));
					result.setPublishtime(scoreJsonObject.optLong("publishtime"));
					result.setTeacherid(scoreJsonObject.optString("teacherid"));
					result.setTeachername(scoreJsonObject.optString("teachername"));
					result.setTitle(scoreJsonObject.optString("title"));
				}
				
				//组装科目信息列表
				JSONArray subjectArray = null != scoreJsonObject ? scoreJsonObject.optJSONArray("subject") : null;
				// The subject list is set only when the array exists, copying names in array
				// order; otherwise setSubject is never called.
				if (null != subjectArray) {
					subjects = new ArrayList<String>();
					for (int i = 0; i < subjectArray.length(); i++) {
						String subject = subjectArray.optString(i);
						subjects.add(subject);
					}
					result.setSubject(subjects);
				}
				
				//组装成绩列表
				JSONArray lsitArray = null != scoreJsonObject ? scoreJsonObject.optJSONArray("lsit") : null;
				// The key "lsit" must match the server field exactly as written; each element
				// becomes one AppResultSubjectList holding icon, name and score strings.
				if (null != lsitArray) {
					appResultSubjectLists = new ArrayList<AppResultSubjectList>();
					for (int i = 0; i < lsitArray.length(); i++) {
						JSONObject jObject = lsitArray.optJSONObject(i);
						AppResultSubjectList appResultSubjectList = new AppResultSubjectList();
						appResultSubjectList.setIco(jObject.optString("ico"));
						appResultSubjectList.setName(jObject.optString("name"));
						appResultSubjectList.setScore(jObject.optString("score"));
						appResultSubjectLists.add(appResultSubjectList);
					}
					result.setLsit(appResultSubjectLists);
				}
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
			// Any JSONException discards the partly filled object, so callers get null rather than
			// a half-parsed result.
			result = null;
		}
		return result;
	}
	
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
