package com.cylalix.app.educloud.arrangehomework.bean;

import java.io.Serializable;
import java.util.List;

/**
 * The server's answer listing the classes the teacher teaches; result "000000" is success.
 */
public class ClassTeachingBean implements Serializable {

	/**
	 * Compared as text, so the leading zeros of "000000" matter.
	 */
	private String result;
	private String resultDesc;
	/**
	 * Each entry is one class the teacher teaches.
	 */
	private List<ClassTeachingListBean> classList;

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}

	public String getResultDesc() {
		return resultDesc;
	}

	public void setResultDesc(String resultDesc) {
		this.resultDesc = resultDesc;
	}

	public List<ClassTeachingListBean> getClassList() {
		return classList;
	}

	public void setClassList(List<ClassTeachingListBean> classList) {
		this.classList = classList;
	}

}
