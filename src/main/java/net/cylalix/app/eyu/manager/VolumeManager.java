package net.cylalix.app.eyu.manager;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.cylalix.app.eyu.entity.VolumeEntity;
import net.cylalix.app.eyu.utils.HttpActions;

public class VolumeManager extends AbstractWebLoadManager<List<VolumeEntity>> {

	/**
	 * 获取学段、科目和版本下的年级册别
	 */
	public void ver(String periodId, String subjectId, String editionId) {
		Map<String, String> params = new HashMap<String, String>();
		// All three ids are needed to pick the volume list.
		params.put("periodId", periodId);
		params.put("subjectId", subjectId);
		params.put("editionId", editionId);
		startLoad(HttpActions.TEACH_PLAN_VER, params);
	}

	@Override
	protected List<VolumeEntity> paserJSON(String string) {
		// An empty reply gives null, not an empty list. Callers must check for null.
		List<VolumeEntity> volumeEntities = null;
		if (!TextUtils.isEmpty(string)) {
			Gson gson = new Gson();
			Type type = new TypeToken<List<VolumeEntity>>() {}.getType();
			volumeEntities = gson.fromJson(string, type);
		}
		return volumeEntities;
	}

}
