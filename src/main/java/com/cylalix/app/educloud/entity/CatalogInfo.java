/*
 * Serializable response holding a result code and its description, the list of units (each unit
 * holds its lessons), and the current lesson id, all read through getters only.
 */
package com.cylalix.app.educloud.entity;

import java.io.Serializable;
import java.util.List;

public class CatalogInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	String result;
	String resultdesc;
	List<UnitItem> unitList;
	String curLessonId;
	public String getResult() {
		return result;
	}
	public String getResultdesc() {
		return resultdesc;
	}
	public List<UnitItem> getUnitList() {
		return unitList;
	}
	public String getCurLessonId() {
		return curLessonId;
	}
}
