package com.cylalix.eschoolbag.teachercontroller.util;

import android.util.Base64;

public class FileUtil {

	public static String Image2Base64(byte[] data) {
		// NO_WRAP keeps the output on one line, where DEFAULT would break it every 76 characters.
		return Base64.encodeToString(data, Base64.NO_WRAP);
	}
}
