package net.cylalix.app.eyu.ui.classmanagement.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 班级成员。
 */
public class ClassmanagementMemberBean implements Serializable {
	/**
	 * A fixed serial version, so serialized members stay readable while the fields stay
	 * compatible.
	 */
	private static final long serialVersionUID = 1L;

	private String personid;
	private String name;
	private String account;
	private String mobnum;

	public String getPersonid() {
		return personid;
	}

	public void setPersonid(String personid) {
		this.personid = personid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public String getMobnum() {
		return mobnum;
	}

	public void setMobnum(String mobnum) {
		this.mobnum = mobnum;
	}

	/**
	 * A null object gives a bean with every field null. A missing key gives "" because optString
	 * is used.
	 */
	public static ClassmanagementMemberBean paserBean(JSONObject jsonObject) {
		ClassmanagementMemberBean bean = new ClassmanagementMemberBean();
		if (jsonObject != null) {
			bean.setPersonid(jsonObject.optString("personid"));
			bean.setName(jsonObject.optString("name"));
			bean.setAccount(jsonObject.optString("account"));
			bean.setMobnum(jsonObject.optString("mobnum"));
		}
		return bean;
	}

	/**
	 * A null array gives an empty list. A non-object element becomes an all-null bean, so the list
	 * length always equals the array length.
	 */
	public static List<ClassmanagementMemberBean> paserList(JSONArray array) {
		List<ClassmanagementMemberBean> list = new ArrayList<ClassmanagementMemberBean>();
		if (array != null) {
			for (int i = 0; i < array.length(); i++) {
				list.add(paserBean(array.optJSONObject(i)));
			}
		}
		return list;
	}
}
