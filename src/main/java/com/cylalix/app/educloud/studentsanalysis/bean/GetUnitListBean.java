package com.cylalix.app.educloud.studentsanalysis.bean;

import java.io.Serializable;

/**
 * Serializable so the picker can return it as the "data" extra. Gson fills the fields by name.
 */
public class GetUnitListBean implements Serializable {
	private static final long serialVersionUID = 1L;
	private String unitId;
	private String unitName;

	public String getUnitId() {
		return unitId;
	}

	public String getUnitName() {
		return unitName;
	}
}
