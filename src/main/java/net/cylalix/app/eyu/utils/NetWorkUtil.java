package net.cylalix.app.eyu.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetWorkUtil {

	public static final int NETWORK_NONE = -1;
	public static final int NETWORK_MOBILE = 0;
	public static final int NETWORK_WIFI = 1;

	public static boolean isAvailable(Context context) {
		NetworkInfo info = getActiveNetworkInfo(context);
		return info != null && info.isConnected();
	}

	/**
	 * -1 without a connection, 0 on a mobile network, 1 on Wi-Fi.
	 */
	public static int networkType(Context context) {
		NetworkInfo info = getActiveNetworkInfo(context);
		if (info == null || !info.isConnected()) {
			return NETWORK_NONE;
		}
		if (info.getType() == ConnectivityManager.TYPE_WIFI) {
			return NETWORK_WIFI;
		}
		return NETWORK_MOBILE;
	}

	private static NetworkInfo getActiveNetworkInfo(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		return cm == null ? null : cm.getActiveNetworkInfo();
	}
}
