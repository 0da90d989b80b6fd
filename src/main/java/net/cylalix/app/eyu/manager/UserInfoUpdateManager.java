package net.cylalix.app.eyu.manager;

import java.util.HashMap;
import java.util.Map;

import net.cylalix.app.eyu.EyuPreference;
import net.cylalix.app.eyu.utils.HttpActions;

public class UserInfoUpdateManager extends AbstractWebLoadManager<String> {

	/**
	 * 查询当前用户的教育云空间信息（应答中 STATUS 为 "0" 表示需要升级）
	 */
	public void getUserInfo() {
		startLoad(HttpActions.USER_GET_INFO, userParams());
	}

	/**
	 * 升级当前用户的教育云空间
	 */
	public void setUserInfo() {
		startLoad(HttpActions.USER_SET_INFO, userParams());
	}

	/**
	 * Both calls send only the current person's id, under the key "userid".
	 */
	private Map<String, String> userParams() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("userid", EyuPreference.I().getPersonId());
		return params;
	}

	@Override
	protected String paserJSON(String json) {
		// The reply is passed through; the caller reads STATUS from it.
		return json;
	}

}
