package net.cylalix.app.eyu.manager;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;

import net.cylalix.app.eyu.entity.TeachPlan;
import net.cylalix.app.eyu.utils.HttpActions;

public class TeachPlanManager extends AbstractWebLoadManager<List<TeachPlan>> {

	/**
	 * 按科目、版本和年级册别获取教案
	 */
	public void teachPlan(Map<String, String> params) {
		// The caller builds the whole parameter map, and it is sent as given.
		startLoad(HttpActions.TEACH_PLAN, params);
	}

	@Override
	protected List<TeachPlan> paserJSON(String string) {
		List<TeachPlan> teachPlans = null;
		// An empty reply gives null, not an empty list.
		if (!TextUtils.isEmpty(string)) {
			Gson gson = new Gson();
			Type type = new TypeToken<List<TeachPlan>>() {}.getType();
			teachPlans = gson.fromJson(string, type);
		}
		return teachPlans;
	}

}
