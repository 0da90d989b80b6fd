/*
 * Serializable unit entry with id, name and the LessonItem list that CatalogInfo groups under each
 * unit.
 */
package com.cylalix.app.educloud.entity;

import java.io.Serializable;
import java.util.List;

public class UnitItem implements Serializable {
	private static final long serialVersionUID = 1L;
	String unitId;
	String unitName;
	List<LessonItem> lessonList;
	public String getUnitId() {
		return unitId;
	}
	public String getUnitName() {
		return unitName;
	}
	public List<LessonItem> getLessonList() {
		return lessonList;
	}
	
	
}
