package net.cylalix.app.eyu.utils;

import android.content.Context;
import android.support.v4.app.NotificationManagerCompat;

public class NotificationsUtils {

	/**
	 * True unless notifications for this app are turned off in the system settings.
	 */
	public static boolean isNotificationEnabled(Context context) {
		return NotificationManagerCompat.from(context).areNotificationsEnabled();
	}
}
