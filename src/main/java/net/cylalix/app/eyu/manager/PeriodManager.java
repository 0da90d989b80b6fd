package net.cylalix.app.eyu.manager;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

import net.cylalix.app.eyu.entity.PeriodEntity;
import net.cylalix.app.eyu.utils.HttpActions;

public class PeriodManager extends AbstractWebLoadManager<List<PeriodEntity>> {

	/**
	 * 获取学段及科目
	 */
	public void xd() {
		// This request takes no parameters.
		startLoad(HttpActions.TEACH_PLAN_XD, null);
	}

	@Override
	protected List<PeriodEntity> paserJSON(String string) {
		// An empty reply gives null, not an empty list. Callers must check for null.
		List<PeriodEntity> xdEntities = null;
		if (!TextUtils.isEmpty(string)) {
			Gson gson = new Gson();
			Type type = new TypeToken<List<PeriodEntity>>() {}.getType();
			xdEntities = gson.fromJson(string, type);
		}
		return xdEntities;
	}

}
