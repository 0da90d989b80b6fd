package com.cylalix.eschoolbag.teachercontroller.util;

import android.util.Log;

/**
 * Log output of the classroom controller under one tag.
 */
public class Debug {

	public static final String TAG = "TeacherController";

	public static void d(String msg) {
		// String.valueOf turns a null message into "null", because Log rejects null text.
		Log.d(TAG, String.valueOf(msg));
	}

	public static void d(String tag, String msg) {
		Log.d(tag, String.valueOf(msg));
	}

	public static void e(String msg) {
		Log.e(TAG, String.valueOf(msg));
	}

	public static void i(String tag, String msg) {
		Log.i(tag, String.valueOf(msg));
	}

	public static void v(String tag, String msg) {
		Log.v(tag, String.valueOf(msg));
	}
}
