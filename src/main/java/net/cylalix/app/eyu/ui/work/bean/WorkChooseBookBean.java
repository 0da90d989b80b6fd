package net.cylalix.app.eyu.ui.work.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 按学段、科目、版本和册别查到的教材。
 */
public class WorkChooseBookBean implements Serializable {
	/**
	 * Changing this makes instances serialized under the old value unreadable.
	 */
	private static final long serialVersionUID = 1L;

	private String textbookId;
	private String textbookName;
	private String periodId;
	private String periodName;
	private String subjectId;
	private String subjectName;
	private String editionId;
	private String editionName;
	private String volumeId;
	private String volumeName;

	public String getTextbookId() {
		return textbookId;
	}

	public void setTextbookId(String textbookId) {
		this.textbookId = textbookId;
	}

	public String getTextbookName() {
		return textbookName;
	}

	public void setTextbookName(String textbookName) {
		this.textbookName = textbookName;
	}

	public String getPeriodId() {
		return periodId;
	}

	public void setPeriodId(String periodId) {
		this.periodId = periodId;
	}

	public String getPeriodName() {
		return periodName;
	}

	public void setPeriodName(String periodName) {
		this.periodName = periodName;
	}

	public String getSubjectId() {
		return subjectId;
	}

	public void setSubjectId(String subjectId) {
		this.subjectId = subjectId;
	}

	public String getSubjectName() {
		return subjectName;
	}

	public void setSubjectName(String subjectName) {
		this.subjectName = subjectName;
	}

	public String getEditionId() {
		return editionId;
	}

	public void setEditionId(String editionId) {
		this.editionId = editionId;
	}

	public String getEditionName() {
		return editionName;
	}

	public void setEditionName(String editionName) {
		this.editionName = editionName;
	}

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
	 * Missing keys become empty strings, not null, so emptiness checks must test for "". A null
	 * object leaves all ten fields null. Ids and names are read independently, so a bean can carry
	 * an id with an empty name.
	 */
	public static WorkChooseBookBean paserBean(JSONObject jsonObject) {
		WorkChooseBookBean bean = new WorkChooseBookBean();
		if (jsonObject != null) {
			bean.setTextbookId(jsonObject.optString("textbookId"));
			bean.setTextbookName(jsonObject.optString("textbookName"));
			bean.setPeriodId(jsonObject.optString("periodId"));
			bean.setPeriodName(jsonObject.optString("periodName"));
			bean.setSubjectId(jsonObject.optString("subjectId"));
			bean.setSubjectName(jsonObject.optString("subjectName"));
			bean.setEditionId(jsonObject.optString("editionId"));
			bean.setEditionName(jsonObject.optString("editionName"));
			bean.setVolumeId(jsonObject.optString("volumeId"));
			bean.setVolumeName(jsonObject.optString("volumeName"));
		}
		return bean;
	}

	/**
	 * A null array gives an empty list. A non-object entry still adds a bean with null fields, so
	 * indexes match the array and the list never holds null.
	 */
	public static List<WorkChooseBookBean> paserList(JSONArray array) {
		List<WorkChooseBookBean> list = new ArrayList<WorkChooseBookBean>();
		if (array != null) {
			for (int i = 0; i < array.length(); i++) {
				list.add(paserBean(array.optJSONObject(i)));
			}
		}
		return list;
	}
}
