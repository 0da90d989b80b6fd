package net.cylalix.app.eyu.utils;

import java.util.regex.Pattern;

public class StringUtil {

	private static final Pattern CHINESE = Pattern.compile("^[\\u4e00-\\u9fa5]+$");

	public static boolean isNullOrWhitespaces(String str) {
		return str == null || str.trim().length() == 0;
	}

	/**
	 * True only when every char is in the CJK unified, compatibility or extension A blocks. Null,
	 * empty or any space gives false.
	 */
	public static boolean isAllChinese(String str) {
		if (str == null || str.length() == 0) {
			return false;
		}
		for (int i = 0; i < str.length(); i++) {
			if (!isChinese(str.charAt(i))) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Regex variant over the trimmed string, limited to U+4E00..U+9FA5, so extension A and
	 * compatibility characters fail here. Whitespace-only input trims to empty and fails.
	 */
	public static boolean isChineseByREG(String str) {
		if (str == null) {
			return false;
		}
		return CHINESE.matcher(str.trim()).matches();
	}

	private static boolean isChinese(char c) {
		Character.UnicodeBlock ub = Character.UnicodeBlock.of(c);
		return ub == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS
				|| ub == Character.UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS
				|| ub == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A;
	}
}
