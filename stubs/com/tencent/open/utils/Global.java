/*
 * Stands in for the QQ SDK's com.tencent.open.utils.Global (not served): the application context
 * that Tencent.createInstance hands it, and that context's package name.
 */
package com.tencent.open.utils;

import android.content.Context;

public final class Global {

	private static Context sContext;

	private Global() {
	}

	public static void setContext(Context context) {
		sContext = context == null ? null : context.getApplicationContext();
	}

	public static String getPackageName() {
		return sContext == null ? "" : sContext.getPackageName();
	}
}
