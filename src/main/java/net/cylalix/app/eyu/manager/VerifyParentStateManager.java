package net.cylalix.app.eyu.manager;

import java.util.HashMap;
import java.util.Map;

import net.cylalix.app.eyu.utils.HttpActions;

public class VerifyParentStateManager extends AbstractWebLoadManager<String> {

	/**
	 * 家长确认作业；服务器应答 "1" 表示成功
	 */
	public void verify(String workmessageid, String personId) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("workmessageid", workmessageid);
		// personId comes from the caller, not from preferences.
		params.put("personId", personId);
		startLoad(HttpActions.HOME_WORK_VERIFY, params);
	}

	@Override
	protected String paserJSON(String json) {
		return json;
	}

}
