package net.cylalix.app.eyu.ui.work.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 导学推送对象中的一个学生。
 */
public class NewWorkGuidanceStudentBean implements Serializable {
	private static final long serialVersionUID = 1L;

	private String studentId;
	private String userName;

	public String getStudentId() {
		return studentId;
	}

	public void setStudentId(String studentId) {
		this.studentId = studentId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	/**
	 * A null object leaves both fields null, while missing keys give "".
	 */
	public static NewWorkGuidanceStudentBean parser(JSONObject jsonObject) {
		NewWorkGuidanceStudentBean bean = new NewWorkGuidanceStudentBean();
		if (jsonObject != null) {
			bean.setStudentId(jsonObject.optString("studentId"));
			bean.setUserName(jsonObject.optString("userName"));
		}
		return bean;
	}

	/**
	 * One bean per element, with a default for non-objects, so the list length always equals the
	 * array length.
	 */
	public static List<NewWorkGuidanceStudentBean> parserList(JSONArray array) {
		List<NewWorkGuidanceStudentBean> list = new ArrayList<NewWorkGuidanceStudentBean>();
		if (array != null) {
			for (int i = 0; i < array.length(); i++) {
				list.add(parser(array.optJSONObject(i)));
			}
		}
		return list;
	}
}
