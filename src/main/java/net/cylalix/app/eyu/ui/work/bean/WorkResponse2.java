package net.cylalix.app.eyu.ui.work.bean;

import java.io.Serializable;

/**
 * 作业详情应答：结果码、描述和数据。
 */
public class WorkResponse2 implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Same shape as WorkResponse. data stays an unparsed string, and result is never checked here.
	 */
	private String result;
	private String desc;
	private String data;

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

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}
}
