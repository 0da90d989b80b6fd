package net.cylalix.app.eyu.manager;

import android.text.TextUtils;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import net.cylalix.app.eyu.entity.UserHeadLogo;
import net.cylalix.app.eyu.utils.HttpActions;

public class QueryHeadManager extends AbstractWebLoadManager<UserHeadLogo> {

	/**
	 * 按点滴号获取用户头像
	 */
	public void queryHead(String diandiNo) {
		Map<String, String> params = new HashMap<String, String>();
		// The user is identified only by diandiNo.
		params.put("diandiNo", diandiNo);
		startLoad(HttpActions.QUERYHEAD, params);
	}

	@Override
	protected UserHeadLogo paserJSON(String string) {
		// An empty reply gives null, so callers must check before reading the logo.
		UserHeadLogo headLogo = null;
		if (!TextUtils.isEmpty(string)) {
			headLogo = new Gson().fromJson(string, UserHeadLogo.class);
		}
		return headLogo;
	}

}
