package com.cylalix.app.educloud.entity;

import android.text.TextUtils;

import java.io.Serializable;

/**
 * 二维码实体类
 */
public class QrcodeWork implements Serializable{

	/**
	 * Fields are public, so they can be filled directly as well as by deserialization.
	 */
	private static final long serialVersionUID = 1L;

	public String result;
	public String resultDesc;
	public QrcodeData data;
	public String homeworkId;
	
	@Override
	public String toString() {
		// A null data, or one whose toString() is empty, takes the short branch.
		if (data == null || TextUtils.isEmpty(data.toString())) {
			return "QrcodeWork [result=" + result + 
					", resultDesc=" + resultDesc + 
					"]";
		} else {
			return "QrcodeWork [result=" + result + 
					", resultDesc=" + resultDesc + 
					", data=" + data.toString() + 
					"]";
		}
	}
}
