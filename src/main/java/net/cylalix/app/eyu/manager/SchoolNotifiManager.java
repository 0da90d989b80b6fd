package net.cylalix.app.eyu.manager;

import java.util.HashMap;
import java.util.Map;

import net.cylalix.app.eyu.EyuPreference;
import net.cylalix.app.eyu.utils.HttpActions;

public class SchoolNotifiManager extends AbstractWebLoadManager<String> {

	/**
	 * 向学校上送通知已读回执
	 */
	public void receipt(String schoolnotificationid) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("schoolnotificationid", schoolnotificationid);
		// The receipt carries the current person's id, read at call time.
		params.put("personId", EyuPreference.I().getPersonId());
		startLoad(HttpActions.SCHOOL_NOTIFI_RECEIPT, params);
	}

	@Override
	protected String paserJSON(String json) {
		// The reply is passed through unparsed.
		return json;
	}

}
