package net.cylalix.app.eyu.manager;

import android.text.TextUtils;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import net.cylalix.app.eyu.entity.Knowledge;
import net.cylalix.app.eyu.utils.HttpActions;

public class TeachKnowManager extends AbstractWebLoadManager<Knowledge> {

	/**
	 * 获取一个知识点下某类（预习、微课、复习）的数字资源
	 */
	public void loadKnow(String page, String knowledgePointNo, String type) {
		Map<String, String> params = new HashMap<String, String>();
		// page is sent as the string the caller gives.
		params.put("page", page);
		params.put("knowledgePointNo", knowledgePointNo);
		params.put("type", type);
		startLoad(HttpActions.TEACH_LOAD_KNOWLEDGE, params);
	}

	@Override
	protected Knowledge paserJSON(String string) {
		Knowledge knowledge = null;
		// An empty reply gives null rather than a Knowledge.
		if (!TextUtils.isEmpty(string)) {
			knowledge = new Gson().fromJson(string, Knowledge.class);
		}
		return knowledge;
	}

}
