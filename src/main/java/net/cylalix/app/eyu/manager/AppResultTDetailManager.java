/*
 * Loads the details of one score report by its id and maps the JSON reply by hand into an
 * AppResultTDetail, reading the header fields from result.score and a url from result itself.
 */
package net.cylalix.app.eyu.manager;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

import net.cylalix.app.eyu.entity.AppResultTDetail;
import net.cylalix.app.eyu.utils.HttpActions;

import org.json.JSONException;
import org.json.JSONObject;

public class AppResultTDetailManager extends AbstractWebLoadManager<AppResultTDetail> {

	public void loadDetail(String scoreid) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("scoreid", scoreid);
		startLoad(HttpActions.SCORE_DETAIL_T, params);
	}
	

	@Override
	protected AppResultTDetail paserJSON(String string) {
		AppResultTDetail result = null;
		// Null comes back for an empty body or invalid JSON; a missing result or score only leaves
		// those fields unset.
		if (TextUtils.isEmpty(string))
			return result;
		try {
			JSONObject jsonObject = new JSONObject(string);
			result = new AppResultTDetail();
			result.setCode(jsonObject.optString("code"));	
			result.setMessage(jsonObject.optString("message"));
			
			JSONObject resultJsonObject = jsonObject.optJSONObject("result"); 
			if (null != resultJsonObject) {
				JSONObject scoreJsonObject = resultJsonObject.optJSONObject("score");
				if (null != scoreJsonObject) {
					result.setTitle(scoreJsonObject.optString("title"));
					result.setClassid(scoreJsonObject.optString("classid"));
					result.setClassname(scoreJsonObject.optString("classname"));
					// Times are read with optLong, so absent values become 0.
					result.setInputtime(scoreJsonObject.optLong("inputtime"));
					result.setPublish(scoreJsonObject.optString("publish"));
					result.setPublishtime(scoreJsonObject.optLong("publishtime"));
					result.setTeacherid(scoreJsonObject.optString("teacherid"));
					result.setTeachername(scoreJsonObject.optString("teachername"));
				}
				// url is read even when score is absent, since it sits directly under result.
				result.setUrl(resultJsonObject.optString("url"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
			result = null;
		}
		return result;
	}

}
