package com.cylalix.eschoolbag.teachercontroller.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Stores a value under a key by its type (String, Integer, Boolean, Float, Long); getParam reads it
 * back with the type of the default.
 */
public class SPUtil {

	private static final String FILE_NAME = "share_data";

	public static void setParam(Context context, String key, Object object) {
		// commit writes synchronously. Any type not listed below, including null, is stored as its
		// String.valueOf text, so null becomes "null".
		SharedPreferences.Editor editor = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).edit();
		if (object instanceof Integer) {
			editor.putInt(key, (Integer) object);
		} else if (object instanceof Boolean) {
			editor.putBoolean(key, (Boolean) object);
		} else if (object instanceof Float) {
			editor.putFloat(key, (Float) object);
		} else if (object instanceof Long) {
			editor.putLong(key, (Long) object);
		} else {
			editor.putString(key, String.valueOf(object));
		}
		editor.commit();
	}

	public static Object getParam(Context context, String key, Object defaultObject) {
		SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
		// The default's type picks the getter and must match the type the key was stored with;
		// SharedPreferences throws ClassCastException otherwise.
		if (defaultObject instanceof Integer) {
			return sp.getInt(key, (Integer) defaultObject);
		} else if (defaultObject instanceof Boolean) {
			return sp.getBoolean(key, (Boolean) defaultObject);
		} else if (defaultObject instanceof Float) {
			return sp.getFloat(key, (Float) defaultObject);
		} else if (defaultObject instanceof Long) {
			return sp.getLong(key, (Long) defaultObject);
		}
		return sp.getString(key, (String) defaultObject);
	}
}
