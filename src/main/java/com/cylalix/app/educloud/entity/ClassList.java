/*
 * Serializable response wrapping a result code, its description and a list of ClassItem entries,
 * with getters only and no setters.
 */
package com.cylalix.app.educloud.entity;

import java.io.Serializable;
import java.util.List;

public class ClassList implements Serializable {
	private static final long serialVersionUID = 1L;
	String result;
	String resultdesc;
	List<ClassItem> classList;
	public String getResult() {
		return result;
	}
	public String getResultdesc() {
		return resultdesc;
	}
	
	public List<ClassItem> getClassList() {
		return classList;
	}
	
	
}
