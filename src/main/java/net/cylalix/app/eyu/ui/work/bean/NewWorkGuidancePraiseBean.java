package net.cylalix.app.eyu.ui.work.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 导学答案的一条点赞。
 */
public class NewWorkGuidancePraiseBean implements Serializable {
	private static final long serialVersionUID = 1L;

	private String userName;

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public static NewWorkGuidancePraiseBean parser(JSONObject jsonObject) {
		NewWorkGuidancePraiseBean bean = new NewWorkGuidancePraiseBean();
		if (jsonObject != null) {
			bean.setUserName(jsonObject.optString("userName"));
		}
		return bean;
	}

	/**
	 * A null array gives an empty list. Unlike the join list, a non-object element still adds a
	 * bean, with a null name.
	 */
	public static List<NewWorkGuidancePraiseBean> parserList(JSONArray array) {
		List<NewWorkGuidancePraiseBean> list = new ArrayList<NewWorkGuidancePraiseBean>();
		if (array != null) {
			for (int i = 0; i < array.length(); i++) {
				list.add(parser(array.optJSONObject(i)));
			}
		}
		return list;
	}
}
