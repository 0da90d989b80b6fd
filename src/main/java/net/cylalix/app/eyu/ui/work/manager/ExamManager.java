/*
 * Loads an exam paper from EXAM_DETAIL by its id, sent under "paperId", and parses the reply into
 * an ExamRequestBean. paserJSON returns null when the text is not a JSON object.
 */
package net.cylalix.app.eyu.ui.work.manager;

import net.cylalix.app.eyu.manager.AbstractWebLoadManager;
import net.cylalix.app.eyu.ui.work.bean.ExamRequestBean;
import net.cylalix.app.eyu.utils.HttpActions;
import net.cylalix.app.eyu.utils.JSONUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ExamManager extends AbstractWebLoadManager<ExamRequestBean> {

	public void request(String questionGid) {
		try {
			JSONObject obj = new JSONObject();
			obj.put("paperId", questionGid);
			startWorkJSONObjectLoad(HttpActions.EXAM_DETAIL, obj);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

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
