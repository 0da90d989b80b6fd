package net.cylalix.app.eyu.manager;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.cylalix.app.eyu.entity.VerifyParentDetail;
import net.cylalix.app.eyu.utils.HttpActions;

public class ParentStateManager extends AbstractWebLoadManager<List<VerifyParentDetail>> {

	/**
	 * 获取一条作业按班级分组的家长确认情况
	 */
	public void loadData(String workmessageid) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("workmessageid", workmessageid);
		startLoad(HttpActions.PARENT_STATE, params);
	}

	@Override
	protected List<VerifyParentDetail> paserJSON(String string) {
		List<VerifyParentDetail> details = null;
		if (!TextUtils.isEmpty(string)) {
			Gson gson = new Gson();
			// The TypeToken keeps the element type, so Gson builds VerifyParentDetail objects
			// rather than maps. An empty reply gives null, not an empty list.
			Type type = new TypeToken<List<VerifyParentDetail>>() {}.getType();
			details = gson.fromJson(string, type);
		}
		return details;
	}

}
