package net.cylalix.app.eyu.utils;

/**
 * Forwards to android.util.Base64. The flag constants are the platform's values, so they combine
 * with |, for example NO_WRAP | URL_SAFE.
 */
public class Base64 {

	public static final int DEFAULT = android.util.Base64.DEFAULT;
	public static final int NO_PADDING = android.util.Base64.NO_PADDING;
	public static final int NO_WRAP = android.util.Base64.NO_WRAP;
	public static final int CRLF = android.util.Base64.CRLF;
	public static final int URL_SAFE = android.util.Base64.URL_SAFE;

	public static byte[] decode(String str, int flags) {
		return android.util.Base64.decode(str, flags);
	}

	public static byte[] decode(byte[] input, int flags) {
		return android.util.Base64.decode(input, flags);
	}

	public static byte[] encode(byte[] input, int flags) {
		return android.util.Base64.encode(input, flags);
	}

	public static String encodeToString(byte[] input, int flags) {
		return android.util.Base64.encodeToString(input, flags);
	}
}
