package net.cylalix.app.eyu.log;

public class Log {

	private static final String DEFAULT_TAG = "eyu";

	private static boolean enabled = true;

	/**
	 * The filter returns true for a message that must be dropped.
	 */
	private static final LogFilter filter = new LogLevelFilter();

	/**
	 * A message is logged only while logging is enabled and the filter keeps it.
	 */
	private static boolean accept(String msg) {
		return enabled && !filter.filter(msg);
	}

	public static void setEnabled(boolean enable) {
		enabled = enable;
	}

	public static void d(String msg) {
		d(DEFAULT_TAG, msg);
	}

	public static void d(String tag, String msg) {
		// String.valueOf turns a null message into "null" before it reaches android.util.Log.
		if (accept(msg))
			android.util.Log.d(tag, String.valueOf(msg));
	}

	/**
	 * These overloads have no message, so the tag is what goes through the filter.
	 */
	public static void d(String tag, Throwable tr) {
		if (accept(tag))
			android.util.Log.d(tag, tr == null ? "" : tr.getMessage(), tr);
	}

	public static void d(String tag, String msg, Throwable tr) {
		if (accept(msg))
			android.util.Log.d(tag, String.valueOf(msg), tr);
	}

	public static void i(String msg) {
		i(DEFAULT_TAG, msg);
	}

	public static void i(String tag, String msg) {
		if (accept(msg))
			android.util.Log.i(tag, String.valueOf(msg));
	}

	public static void w(String msg) {
		w(DEFAULT_TAG, msg);
	}

	public static void w(String tag, String msg) {
		if (accept(msg))
			android.util.Log.w(tag, String.valueOf(msg));
	}

	public static void w(String tag, Throwable tr) {
		if (accept(tag))
			android.util.Log.w(tag, tr == null ? "" : tr.getMessage(), tr);
	}

	public static void w(String tag, String msg, Throwable tr) {
		if (accept(msg))
			android.util.Log.w(tag, String.valueOf(msg), tr);
	}

	public static void e(String msg) {
		e(DEFAULT_TAG, msg);
	}

	public static void e(String tag, String msg) {
		if (accept(msg))
			android.util.Log.e(tag, String.valueOf(msg));
	}

	public static void e(String tag, Throwable tr) {
		if (accept(tag))
			android.util.Log.e(tag, tr == null ? "" : tr.getMessage(), tr);
	}

	public static void e(String tag, String msg, Throwable tr) {
		if (accept(msg))
			android.util.Log.e(tag, String.valueOf(msg), tr);
	}
}
