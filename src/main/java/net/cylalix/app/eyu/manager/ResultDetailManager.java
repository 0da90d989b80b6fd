package net.cylalix.app.eyu.manager;

import android.text.TextUtils;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import net.cylalix.app.eyu.EyuPreference;
import net.cylalix.app.eyu.entity.ResultDetailEntity;
import net.cylalix.app.eyu.utils.HttpActions;

public class ResultDetailManager extends AbstractWebLoadManager<ResultDetailEntity> {

	/**
	 * 查看一条成绩通知的成绩（学生、家长）
	 */
	public void loadDetail(String scoreId) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("scoreId", scoreId);
		// userId is the current person's id, so the scores returned are for the logged-in student
		// or parent.
		params.put("userId", EyuPreference.I().getPersonId());
		startLoad(HttpActions.REUSLT_STD_DETAIL, params);
	}

	@Override
	protected ResultDetailEntity paserJSON(String string) {
		// An empty reply gives null.
		ResultDetailEntity entity = null;
		if (!TextUtils.isEmpty(string)) {
			entity = new Gson().fromJson(string, ResultDetailEntity.class);
		}
		return entity;
	}

}
