/*
 * Holds one class's entry in a homework: class name and id, completed and total counts, and the
 * personal homework id. parserBean parses it from one JSON object, and parserList does so for an
 * array.
 */
package net.cylalix.app.eyu.ui.work.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class WorkClassInfoBean implements Serializable {
	private static final long serialVersionUID = 1L;

	private String cName;
	private String cid;
	/**
	 * Both counts are kept as the strings optString returns, so callers have to parse them before
	 * doing arithmetic.
	 */
	private String compeletNum;
	private String totalNum;
	private String phid; // 个人作业id

	public String getcName() {
		return cName;
	}

	public void setcName(String cName) {
		this.cName = cName;
	}

	public String getCid() {
		return cid;
	}

	public void setCid(String cid) {
		this.cid = cid;
	}

	public String getCompeletNum() {
		return compeletNum;
	}

	public void setCompeletNum(String compeletNum) {
		this.compeletNum = compeletNum;
	}

	public String getTotalNum() {
		return totalNum;
	}

	public void setTotalNum(String totalNum) {
		this.totalNum = totalNum;
	}

	public String getPhid() {
		return phid;
	}

	public void setPhid(String phid) {
		this.phid = phid;
	}

	/**
	 * A null object gives a bean with all fields null. A present object gives empty strings for
	 * missing keys.
	 */
	public static WorkClassInfoBean parserBean(JSONObject jsonObject) {
		WorkClassInfoBean bean = new WorkClassInfoBean();
		if (jsonObject != null) {
			bean.setcName(jsonObject.optString("cName"));
			bean.setCid(jsonObject.optString("cid"));
			bean.setCompeletNum(jsonObject.optString("compeletNum"));
			bean.setTotalNum(jsonObject.optString("totalNum"));
			bean.setPhid(jsonObject.optString("phid"));
		}
		return bean;
	}

	/**
	 * A null array gives an empty list. Elements that are not objects reach parserBean as null and
	 * still add an empty bean, so the list has one entry per array element.
	 */
	public static List<WorkClassInfoBean> parserList(JSONArray arr) {
		List<WorkClassInfoBean> list = new ArrayList<>();
		if (arr != null) {
			for (int i = 0; i < arr.length(); i++) {
				list.add(WorkClassInfoBean.parserBean(arr.optJSONObject(i)));
			}
		}
		return list;
	}
}
