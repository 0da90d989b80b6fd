package net.cylalix.app.eyu.manager;

import java.util.HashMap;
import java.util.Map;

import net.cylalix.app.eyu.EyuApplication;
import net.cylalix.app.eyu.entity.JyUser;
import net.cylalix.app.eyu.entity.ResultList;
import net.cylalix.app.eyu.utils.HttpActions;
import net.cylalix.app.eyu.utils.JSONUtils;
import net.cylalix.app.eyu.widget.AbstractAutoLoadAdapter;

import org.json.JSONObject;

public class ResultManager extends AbstractWebLoadManager<ResultList> {

	/**
	 * 成绩通知列表第一页（家长和学生）；用户类型 "0" 以账号、其他类型以 personId 标识
	 */
	public void result() {
		JyUser user = (JyUser) EyuApplication.I.readObject("eyu.user");
		String type = user.getUsertype();
		Map<String, String> params = new HashMap<String, String>();
		// A user of type "0" is identified by account, any other type by person id. userType is
		// sent alongside.
		if ("0".equals(type)) {
			params.put("userId", user.getAccount());
		} else {
			params.put("userId", user.getPersonid());
		}
		params.put("userType", type);
		params.put("page", "1");
		// rows is the adapter's page size, and this always asks for page 1.
		params.put("rows", "" + AbstractAutoLoadAdapter.APP_COUNT_PER_PAGE);
		startLoad(HttpActions.REUSLT_NOTIF, params);
	}

	@Override
	protected ResultList paserJSON(String string) {
		ResultList result = null;
		// If the reply cannot be turned into a JSON object, result stays null.
		JSONObject json = JSONUtils.stringToJsonObject(string);
		if (json != null) {
			result = ResultList.paserResultList(result, json);
		}
		return result;
	}
}
