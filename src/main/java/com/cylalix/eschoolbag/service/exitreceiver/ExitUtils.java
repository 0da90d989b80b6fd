/*
 * Schedules, re-arms and cancels the wake-up alarm that delivers ExitReceiver broadcasts. Each
 * method builds the same PendingIntent for the same component with request code 0, so cancel
 * matches what was scheduled and a new schedule replaces the old one.
 */
package com.cylalix.eschoolbag.service.exitreceiver;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.SystemClock;
import android.util.Log;

public class ExitUtils {

    /**
     * Thirty seconds; used as the repeat interval below API 19 and as the delivery window length
     * on API 19 and up.
     */
    public static long intervalMillis = 30 * 1000;

    public static void startPolling(Context context) {
        Log.i("ExitUtils", "startPolling: 开始轮询闹钟");
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent i = new Intent(context, ExitReceiver.class);
        PendingIntent pi = PendingIntent.getBroadcast(context, 0, i, 0);
        // The trigger time is now, so the first beat fires at once.
        long triggerAtTime = SystemClock.elapsedRealtime();
        Log.i("ExitUtils", "startPolling: triggerAtTime=" + triggerAtTime);
        Log.i("ExitUtils", "startPolling: SDK_INT" + Build.VERSION.SDK_INT);
        if (Build.VERSION.SDK_INT >= 19) {
            // The third argument here is a window length, so this sets a single alarm somewhere
            // between now and 30 s later, which ExitReceiver then re-arms.
            am.setWindow(AlarmManager.ELAPSED_REALTIME_WAKEUP, triggerAtTime, intervalMillis,pi); // 心跳间隔
        } else {
            am.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, triggerAtTime, intervalMillis,pi); // 心跳间隔
        }
    }


    public static void stopPolling(Context context) {
        try {
            Log.i("ExitUtils", "stopPolling: 结束轮询闹钟");
            AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            Intent i = new Intent(context, ExitReceiver.class);
            PendingIntent pi = PendingIntent.getBroadcast(context, 0, i, 0);
            am.cancel(pi);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void setAlarmTime(Context context) {
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent itent = new Intent(context, ExitReceiver.class);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, itent, 0);
        // The next beat is due 30 s from now and may be delivered up to 30 s after that.
        long alarmTime = SystemClock.elapsedRealtime() + intervalMillis;
        if (Build.VERSION.SDK_INT >= 19) {
            am.setWindow(AlarmManager.ELAPSED_REALTIME_WAKEUP, alarmTime, intervalMillis, pendingIntent);
        }
    }

}
