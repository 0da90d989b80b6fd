/*
 * Integer media type codes for pictures, audio and video, plus the string that marks a successful
 * upload.
 */
package net.cylalix.app.eyu.ui.loacl.media;

public class Constant {

	public static final int TYPE_FOR_PIC = 1;
	public static final int TYPE_FOR_AUDIO = 2;
	public static final int TYPE_FOR_VIDEO = 3;
	public static String UPLOAD_SUCCESS = "success";
}
