/*
 * Unwraps a response envelope: "data" goes to ExamAnalyzeBean.paserBean, while "desc" and "result"
 * are kept as strings.
 */
package net.cylalix.app.eyu.ui.work.bean;

import java.io.Serializable;

import org.json.JSONObject;

public class ExamRequestAnalyzeBean implements Serializable{

	private static final long serialVersionUID = 1L;

	private ExamAnalyzeBean bean;
	private String desc;
	private String result;
	
	
	/**
	 * A null argument leaves all three fields null. A present object without "data" still gets a
	 * non-null, empty ExamAnalyzeBean, because that parser returns a fresh bean when given null.
	 */
	public static ExamRequestAnalyzeBean paserBean(JSONObject jsonObject){
		ExamRequestAnalyzeBean bean=new ExamRequestAnalyzeBean();
		if (jsonObject!=null) {
			bean.setBean(ExamAnalyzeBean.paserBean(jsonObject.optJSONObject("data")));
			bean.setDesc(jsonObject.optString("desc"));
			bean.setResult(jsonObject.optString("result"));
		}
		return bean;
	}

	public ExamAnalyzeBean getBean() {
		return bean;
	}

	public void setBean(ExamAnalyzeBean bean) {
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
