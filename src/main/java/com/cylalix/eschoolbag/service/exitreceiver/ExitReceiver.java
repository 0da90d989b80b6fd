/*
 * Shuts background work down once the app has stayed out of the foreground long enough. Each alarm
 * broadcast from ExitUtils reads the class name of the top activity in the most recent task. A
 * match with the teacher-controller package or the streamer activity resets a counter, and
 * anything else increments it. On the twentieth background beat in a row it cancels the alarm and
 * stops NewNetManagerService, which at the 30-second interval in ExitUtils is roughly ten minutes
 * or more. Otherwise it re-arms the one-shot alarm on API 19 and up.
 */
package com.cylalix.eschoolbag.service.exitreceiver;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.lanterel.analytics.Debug;
import com.cylalix.eschoolbag.service.NewNetManagerService;

import java.util.List;

public class ExitReceiver extends BroadcastReceiver {

    /**
     * Static, so the tally of consecutive background beats persists between broadcasts rather than
     * living on one receiver object.
     */
    public static int count = 0;

    @Override
    public void onReceive(Context context, Intent intent) {

        Debug.d("ExitReceiver", "onReceive: 收到心跳 count=" + count + " systym time=" + System
                .currentTimeMillis());

     if (!isRunningForeground(context)) {
            Debug.d("ExitReceiver", "onReceive: 收到心跳 程序在后台运行");
            count++;
            // Reset before stopping so that polling started again later begins a fresh tally; the
            // return skips re-arming, which is what ends the polling.
            if (count == 20) {
                count = 0;
                ExitUtils.stopPolling(context);
                NewNetManagerService.stopService(context);
                return;
            }
        } else {
            Debug.d("ExitReceiver", "onReceive: 收到心跳 程序在前台运行");
            // Any foreground beat clears the tally, so only an unbroken run of 20 background beats
            // stops the service.
            count=0;
        }

        // setWindow alarms fire once, so on API 19+ each beat schedules the next one; older
        // versions rely on the repeating alarm from startPolling.
        if (Build.VERSION.SDK_INT >= 19){
            ExitUtils.setAlarmTime(context);
        }
    }

    public boolean isRunningForeground(Context context) {
        String packageName = getPackageName(context);
        String teachControlPackageName = "com.cylalix.eschoolbag.teachercontroller";
        String streamerActivityName = "com.cylalix.rtmpstreamer.StreamerActivity";
        String topActivityClassName = getTopActivityName(context);
        Debug.d("ExitReceiver",
                "isRunningForeground: packageName=" + packageName + " topActivityClassName=" +
                        topActivityClassName);
        if (topActivityClassName != null) {
            // Prefix matching treats any class in the teacher-controller package, or the streamer
            // activity, as foreground; a null name counts as background.
            if (topActivityClassName.startsWith(teachControlPackageName)
                    || topActivityClassName.startsWith(teachControlPackageName)
                    || topActivityClassName.startsWith(streamerActivityName)) {
                Debug.d("ExitReceiver", "---> isRunningForeGround");
                return true;
            }
        }
        Debug.d("ExitReceiver", "---> isRunningBackGround");
        return false;
    }

    public String getTopActivityName(Context context) {
        String topActivityClassName = null;
        ActivityManager activityManager = (ActivityManager) (context.getSystemService(Context
                .ACTIVITY_SERVICE));
        // Asks only for the most recent task and reads its first entry; a null list yields null,
        // which isRunningForeground treats as background.
        List<ActivityManager.RunningTaskInfo> runningTaskInfos = activityManager.getRunningTasks(1);
        if (runningTaskInfos != null) {
            ComponentName topActivity = runningTaskInfos.get(0).topActivity;
            topActivityClassName = topActivity.getClassName();
        }
        return topActivityClassName;
    }


    public String getPackageName(Context context) {
        return context.getPackageName();
    }

    /**
     * Returns true as soon as any of up to 100 running tasks has a top or base activity whose
     * class name starts with this app's package, the teacher-controller package or the streamer
     * activity name; returns false if none does.
     */
    public boolean isAppExit(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context
                .ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> runningTasks = am.getRunningTasks(100);
        String packageName = getPackageName(context);
        String teachControlPackageName = "com.cylalix.eschoolbag.teachercontroller";
        String streamerActivityName = "com.cylalix.rtmpstreamer.StreamerActivity";
        for (int i = 0; i < runningTasks.size(); i++) {
            ActivityManager.RunningTaskInfo runningTaskInfo = runningTasks.get(i);
            if (runningTaskInfo != null) {
                ComponentName topActivity = runningTaskInfo.topActivity;
                Debug.d("ExitReceiver", "isAppExit:topActivity " + topActivity.getClassName());
                ComponentName baseActivity = runningTaskInfo.baseActivity;
                Debug.d("ExitReceiver", "isAppExit:baseActivity " + baseActivity.getClassName());

                if (topActivity.getClassName().startsWith(packageName)
                        || topActivity.getClassName().startsWith(teachControlPackageName)
                        || topActivity.getClassName().startsWith(streamerActivityName)
                        || baseActivity.getClassName().startsWith(packageName)
                        || baseActivity.getClassName().startsWith(teachControlPackageName)
                        || baseActivity.getClassName().startsWith(streamerActivityName)
                        ) {
                    return true;
                }
            }

        }
        return false;
    }
}
