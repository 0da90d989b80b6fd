/*
 * Requests a student's answered questions for one exam paper from EXAM_QUESTION_DETAIL, sending
 * the paper id under "paperId". The reply is parsed into the same ExamRequestBean type that
 * ExamManager builds.
 */
package net.cylalix.app.eyu.ui.work.manager;

import net.cylalix.app.eyu.manager.AbstractWebLoadManager;
import net.cylalix.app.eyu.ui.work.bean.ExamRequestBean;
import net.cylalix.app.eyu.utils.HttpActions;
import net.cylalix.app.eyu.utils.JSONUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ExamAnswerDetailManager extends AbstractWebLoadManager<ExamRequestBean> {

	public void request(String studentId,String questionGid) {
		try {
			JSONObject obj = new JSONObject();
			obj.put("studentId", studentId);
			obj.put("paperId", questionGid);
			startWorkJSONObjectLoad(HttpActions.EXAM_QUESTION_DETAIL, obj);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Gives null when the text does not become a JSON object, and otherwise whatever
	 * ExamRequestBean.paserBean builds from it.
	 */
	@Override
	protected ExamRequestBean paserJSON(String data) {
		ExamRequestBean bean = null;
		JSONObject json = JSONUtils.stringToJsonObject(data);
		if (json != null) {
			bean = ExamRequestBean.paserBean(json);
		}
		return bean;
	}
}
