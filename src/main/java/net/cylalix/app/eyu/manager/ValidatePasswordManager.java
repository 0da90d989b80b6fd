package net.cylalix.app.eyu.manager;

import java.util.HashMap;
import java.util.Map;

import net.cylalix.app.eyu.utils.HttpActions;

public class ValidatePasswordManager extends AbstractWebLoadManager<String> {

	/**
	 * 验证当前用户的密码；服务器应答 "1" 表示正确，"0" 表示不正确
	 */
	public void validate(String account, String password) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("username", account);
		params.put("password", password);
		startLoad(HttpActions.VALIDATEPWD, params);
	}

	@Override
	protected String paserJSON(String json) {
		// The reply is passed through; the caller compares it with "1" or "0".
		return json;
	}

}
