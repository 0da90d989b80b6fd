package net.cylalix.app.eyu.manager;

import java.util.HashMap;
import java.util.Map;

import net.cylalix.app.eyu.utils.HttpActions;

public class VerifyPasswordManager extends AbstractWebLoadManager<String> {

	/**
	 * 验证账号和密码；应答 JSON 的 result 为 "000000" 表示通过
	 */
	public void send(String account, String password, String loginPlatformCode) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("username", account);
		params.put("password", password);
		params.put("loginPlatformCode", loginPlatformCode);
		startLoad(HttpActions.VERIFY_USER, params);
	}

	@Override
	protected String paserJSON(String json) {
		// The reply is raw JSON; the caller reads its result field.
		return json;
	}

}
