/*
 * Writes debug messages under a fixed tag, but only while the isEnable flag is true.
 */
package com.cylalix.app.log;

import android.util.Log;

public class LogUtil {

	static boolean isEnable = true;
	
	public static void lsw(String msg){
		if(isEnable){
			Log.d("lsw", msg);
		}
	}
}
