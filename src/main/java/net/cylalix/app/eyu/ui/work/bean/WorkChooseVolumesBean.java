package net.cylalix.app.eyu.ui.work.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 版本下可选的册别。
 */
public class WorkChooseVolumesBean implements Serializable {
	private static final long serialVersionUID = 1L;

	private String volumeId;
	private String volumeName;

	public String getVolumeId() {
		return volumeId;
	}

	public void setVolumeId(String volumeId) {
		this.volumeId = volumeId;
	}

	public String getVolumeName() {
		return volumeName;
	}

	public void setVolumeName(String volumeName) {
		this.volumeName = volumeName;
	}

	/**
	 * Missing keys become empty strings. A null object leaves both fields null rather than
	 * returning null.
	 */
	public static WorkChooseVolumesBean paserBean(JSONObject jsonObject) {
		WorkChooseVolumesBean bean = new WorkChooseVolumesBean();
		if (jsonObject != null) {
			bean.setVolumeId(jsonObject.optString("volumeId"));
			bean.setVolumeName(jsonObject.optString("volumeName"));
		}
		return bean;
	}

	/**
	 * A null array gives an empty list. Non-object entries still add a bean, keeping the list as
	 * long as the array.
	 */
	public static List<WorkChooseVolumesBean> paserList(JSONArray array) {
		List<WorkChooseVolumesBean> list = new ArrayList<WorkChooseVolumesBean>();
		if (array != null) {
			for (int i = 0; i < array.length(); i++) {
				list.add(paserBean(array.optJSONObject(i)));
			}
		}
		return list;
	}
}
