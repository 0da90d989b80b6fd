package com.zbar.lib.work;

/**
 * 图片信息
 *
 */
public class PictureBean {
	/**
	 * Empty by default rather than null.
	 */
	public String picFid = "";//图片的id
}
