/*
 * Unwraps a response envelope of the same shape as the analysis request: "data" is passed to
 * ExamBean.paserBean, and "desc" and "result" are kept as strings.
 */
package net.cylalix.app.eyu.ui.work.bean;

import java.io.Serializable;

import org.json.JSONObject;

public class ExamRequestBean implements Serializable{

	private static final long serialVersionUID = 1L;

	private ExamBean bean;
	private String desc;
	private String result;
	
	
	/**
	 * With a null argument no parsing happens, and bean, desc and result all stay null.
	 */
	public static ExamRequestBean paserBean(JSONObject jsonObject){
		ExamRequestBean bean=new ExamRequestBean();
		if (jsonObject!=null) {
			bean.setBean(ExamBean.paserBean(jsonObject.optJSONObject("data")));
			bean.setDesc(jsonObject.optString("desc"));
			bean.setResult(jsonObject.optString("result"));
		}
		return bean;
	}

	public ExamBean getBean() {
		return bean;
	}

	public void setBean(ExamBean bean) {
		this.bean = bean;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}
	
}
