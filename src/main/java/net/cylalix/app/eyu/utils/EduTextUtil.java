package net.cylalix.app.eyu.utils;

import java.util.regex.Pattern;

public class EduTextUtil {

	/** Letters, digits, Chinese characters and the underscore are allowed; anything else is not. */
	private static final Pattern UN_CHAR = Pattern.compile("[^a-zA-Z0-9_\\u4e00-\\u9fa5]");

	public static boolean containsUnChar(String str) {
		return str != null && UN_CHAR.matcher(str).find();
	}

	public static boolean containsEmoji(String str) {
		if (str == null) {
			return false;
		}
		for (int i = 0; i < str.length(); i++) {
			if (isEmojiCharacter(str.charAt(i))) {
				return true;
			}
		}
		return false;
	}

	private static boolean isEmojiCharacter(char c) {
		return !((c == 0x0) || (c == 0x9) || (c == 0xA) || (c == 0xD)
				|| ((c >= 0x20) && (c <= 0xD7FF)) || ((c >= 0xE000) && (c <= 0xFFFD)));
	}
}
