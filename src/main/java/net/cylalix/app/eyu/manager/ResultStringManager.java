package net.cylalix.app.eyu.manager;

import java.util.HashMap;
import java.util.Map;

import net.cylalix.app.eyu.utils.HttpActions;

public class ResultStringManager extends AbstractWebLoadManager<String> {

	/**
	 * 查看一条成绩通知的成绩（老师），应答原样交给页面显示
	 */
	public void loadDetail(String scoreId) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("scoreId", scoreId);
		startLoad(HttpActions.REUSLT_DETAIL_NEW, params);
	}

	@Override
	protected String paserJSON(String json) {
		// The reply is handed to the page for display as it is.
		return json;
	}

}
