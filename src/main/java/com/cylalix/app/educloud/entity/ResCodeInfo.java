/*
 * Serializable QR code record held as public string fields, filled and read directly.
 */
package com.cylalix.app.educloud.entity;

import java.io.Serializable;

/**
 * 二维码资源实体类
 */
public class ResCodeInfo implements Serializable{

	public String resCodeId;
	public String resId;
	public String isCharge;
	public String resCodeDesc;
	public String doAction;
	public String forTeacher;
	public String queId;
	public String pageId;	
	public String nextQRCode;	
	public String preQRCode;	
	public String lessonId;

	
	@Override
	public String toString() {
		// Prints only five of the eleven fields: the two ids, doAction, forTeacher and queId.
		return "ResCodeInfo [resCodeId=" + resCodeId + ",resId=" + resId +
				",doAction=" + doAction + ",forTeacher=" + forTeacher + 
				",queId=" + queId + "]";
	}
}
