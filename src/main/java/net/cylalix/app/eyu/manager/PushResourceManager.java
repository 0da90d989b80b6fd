package net.cylalix.app.eyu.manager;

import java.util.HashMap;
import java.util.Map;

import net.cylalix.app.eyu.utils.HttpActions;

public class PushResourceManager extends AbstractWebLoadManager<String> {

	/**
	 * 推送数字资源；服务器应答 "1" 表示成功
	 */
	public void push(String ids, String beginStr, String endStr, String account,
			String password) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("ids", ids);
		params.put("beginStr", beginStr);
		params.put("endStr", endStr);
		// The account is sent under the key "username".
		params.put("username", account);
		params.put("password", password);
		startLoad(HttpActions.TEACH_PUSH_RES, params);
	}

	@Override
	protected String paserJSON(String json) {
		// The reply is passed through unparsed; the caller checks it for "1".
		return json;
	}

}
