/*
 * Holds the speech recognition key pair as shared string constants.
 */
package net.cylalix.app.eyu.ui.contact;

/**
 * 语音识别 key
 */
public class RecogConstant {
	public static final String API_KEY = "YOUR_API_KEY";
	public static final String SECRET_KEY = "YOUR_SECRET_KEY";
}
