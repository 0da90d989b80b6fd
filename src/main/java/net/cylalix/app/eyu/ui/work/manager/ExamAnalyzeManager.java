/*
 * Requests a student's analysed results for one exam paper and parses the reply into an
 * ExamRequestAnalyzeBean. request sends the student id, the paper id and a fixed returnAnaly value
 * of 1 to EXAM_ANALYZE_DETAIL. paserJSON passes the parsed object to
 * ExamRequestAnalyzeBean.paserBean.
 */
package net.cylalix.app.eyu.ui.work.manager;

import net.cylalix.app.eyu.manager.AbstractWebLoadManager;
import net.cylalix.app.eyu.ui.work.bean.ExamRequestAnalyzeBean;
import net.cylalix.app.eyu.utils.HttpActions;
import net.cylalix.app.eyu.utils.JSONUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ExamAnalyzeManager extends AbstractWebLoadManager<ExamRequestAnalyzeBean> {

	public void request(String studentId,String questionGid) {
		try {
			JSONObject obj = new JSONObject();
			obj.put("studentId", studentId);
			// The questionGid argument travels under the "paperId" key.
			obj.put("paperId", questionGid);
			obj.put("returnAnaly", 1);
			startWorkJSONObjectLoad(HttpActions.EXAM_ANALYZE_DETAIL, obj);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns null when stringToJsonObject yields no object, so callers must handle a null bean.
	 */
	@Override
	protected ExamRequestAnalyzeBean paserJSON(String data) {
		ExamRequestAnalyzeBean bean = null;
		JSONObject json = JSONUtils.stringToJsonObject(data);
		if (json != null) {
			bean = ExamRequestAnalyzeBean.paserBean(json);
		}
		return bean;
	}
}
