/*
 * Keeps the PC-side teacher software version as an integer, 2100 by default, and replaces it with
 * the version string from a class bean.
 */
package com.cylalix.eschoolbag.teachercontroller.globle;

import android.util.Log;

import com.cylalix.eschoolbag.service.heartbeat.bean.ClassSuperBean;

public class NewVersion {
	public static final int Version21 = 2100;
	public static final int Version22 = 2200;
	public static int pcVersion = Version21;

	public static void setCurrentClassInfo(ClassSuperBean currentClass) {
		try {
			// Dots are removed and zeros appended up to four digits, so "2.2" becomes "22" and
			// then "2200", while "2.2.10" gives "2210". A null bean, a null version or non-numeric
			// text throws, is caught, and leaves pcVersion unchanged.
			String versionCode = currentClass.getTeacherSoftwareVersion()
					.replace(".", "").trim();
			while (versionCode.length() < 4) {
				StringBuffer sb = new StringBuffer(versionCode);
				sb.append("0");
				versionCode = sb.toString();
			}
			// 解析版本号
			int teacherVersionCode = Integer.parseInt(versionCode);
			Log.d("GlobalApplication", "getCurrClassVersion: version="
					+ teacherVersionCode);
			pcVersion = teacherVersionCode;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
