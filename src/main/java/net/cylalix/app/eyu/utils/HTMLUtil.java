package net.cylalix.app.eyu.utils;

public class HTMLUtil {

	/**
	 * Turns the escaped HTML entities the server stores back into the characters they stand for.
	 */
	public static String rollbackReplaceTag(String str) {
		if (str == null) {
			return null;
		}
		return str.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"")
				.replace("&#39;", "'").replace("&apos;", "'").replace("&nbsp;", " ")
				.replace("&amp;", "&");
	}
}
