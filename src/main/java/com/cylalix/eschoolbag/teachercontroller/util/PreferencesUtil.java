package com.cylalix.eschoolbag.teachercontroller.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.cylalix.eschoolbag.teachercontroller.GlobalApplication;

/**
 * The controller's settings in one preferences file. A null context means the application's.
 */
public class PreferencesUtil {

	private static final String NAME = "teachercontroller";

	private static SharedPreferences prefs(Context context) {
		if (context == null) {
			// Lets callers without a context use the application's preferences.
			context = GlobalApplication.getContext();
		}
		return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
	}

	public static boolean getBooleanData(Context context, String key) {
		// Absent keys read as false, 0 or the empty string.
		return prefs(context).getBoolean(key, false);
	}

	public static void setBooleanData(Context context, String key, boolean value) {
		// commit() writes synchronously and blocks the caller until the file is written.
		prefs(context).edit().putBoolean(key, value).commit();
	}

	public static long getLongData(Context context, String key) {
		return prefs(context).getLong(key, 0);
	}

	public static void setLongData(Context context, String key, long value) {
		prefs(context).edit().putLong(key, value).commit();
	}

	public static String getStringData(Context context, String key) {
		return prefs(context).getString(key, "");
	}

	public static void setStringData(Context context, String key, String value) {
		prefs(context).edit().putString(key, value).commit();
	}

	public static void setIntData(Context context, String key, int value) {
		prefs(context).edit().putInt(key, value).commit();
	}
}
