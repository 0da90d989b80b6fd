package net.cylalix.app.eyu.ui.work.bean;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 导学详情应答：结果码、描述和导学内容
 */
public class NewWorkGuidanceDetailBean implements Serializable {
	private static final long serialVersionUID = 1L;

	private String result;
	private String desc;
	private NewWorkGuidanceBean data;

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public NewWorkGuidanceBean getData() {
		return data;
	}

	public void setData(NewWorkGuidanceBean data) {
		this.data = data;
	}

	/**
	 * result and desc read "" when missing.
	 */
	public static NewWorkGuidanceDetailBean parser(JSONObject jsonObject) {
		NewWorkGuidanceDetailBean bean = new NewWorkGuidanceDetailBean();
		if (jsonObject != null) {
			bean.setResult(jsonObject.optString("result"));
			bean.setDesc(jsonObject.optString("desc"));
			// A "data" that is absent or not an object passes null to the guidance parser.
			bean.setData(NewWorkGuidanceBean.parserNewWorkExtraBean(jsonObject.optJSONObject("data")));
		}
		return bean;
	}
}
