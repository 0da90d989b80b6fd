/*
 * Static helpers that read, write and wipe string entries in one shared-preferences store named
 * "Settings", keyed by the public key constants below. Every call reopens the store through the
 * given Context and commits the edit synchronously before returning.
 */
package com.cylalix.app.educloud.config;

import android.content.Context;
import android.content.SharedPreferences;

public class AcessToSettings {
	private static final String PREFERENCES_NAME = "Settings";
	public static String USERID = "userId";
	public static String CLASSID = "classId";
	public static String CLASSNAME = "className";
	/**
	 * Holds the same key string as HOMEWORKUPDATETIME1, so both constants read and write one
	 * stored entry.
	 */
	public static String TEACHERUPDATETIME = "homeWorkTime1";
	public static String HOMEWORKUPDATETIME1 = "homeWorkTime1";
	public static String HOMEWORKUPDATETIME2 = "homeWorkTime2";
	/**
	 * 清除配置
	 * 
	 */
	public static void clearConfig(Context context) {
		SharedPreferences sp = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_APPEND); 
		SharedPreferences.Editor editor = sp.edit();
		editor.clear();
		editor.commit();
	}
	
	public static void setLastSetting(Context context,String key, String value) {
		SharedPreferences sp = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_APPEND); 
		SharedPreferences.Editor editor = sp.edit();
		editor.putString(key, value);
		editor.commit();
	}
	public static String getLastSetting(Context context,String key) {
		String setting = null;
		SharedPreferences sp = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_APPEND); 
		// A key never written, or wiped by clearConfig, yields an empty string rather than null.
		setting = sp.getString(key, "");
		return setting;
	}
}
