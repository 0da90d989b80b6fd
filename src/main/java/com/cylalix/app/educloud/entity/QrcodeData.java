/*
 * Serializable wrapper around one ResCodeInfo whose toString() embeds that object's own text.
 */
package com.cylalix.app.educloud.entity;

import java.io.Serializable;

/**
 * 二维码实体类
 */
public class QrcodeData implements Serializable{
	public ResCodeInfo resCodeInfo;

	@Override
	public String toString() {
		return"QrcodeData [resCodeInfo=" + 
				resCodeInfo.toString() + "]";
	}
	
}
