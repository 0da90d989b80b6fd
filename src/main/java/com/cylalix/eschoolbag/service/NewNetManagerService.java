package com.cylalix.eschoolbag.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.cylalix.eschoolbag.service.exitreceiver.ExitUtils;
import com.cylalix.eschoolbag.service.heartbeat.ClassHeartBeatManager;

/**
 * Background network service of the classroom controller: listens for the classrooms' heartbeats
 * while it runs, and keeps the exit alarm polling so that it stops once the app has stayed in
 * the background.
 */
public class NewNetManagerService extends Service {

	private static final String TAG = "NewNetManagerService";

	private ClassHeartBeatManager classHeartBeatManager;

	public static void startService(Context context) {
		context.startService(new Intent(context, NewNetManagerService.class));
	}

	public static void stopService(Context context) {
		context.stopService(new Intent(context, NewNetManagerService.class));
	}

	@Override
	public void onCreate() {
		super.onCreate();
		Log.d(TAG, "onCreate");
		// onCreate runs once per service instance, so repeated startService calls start no second
		// heartbeat thread.
		classHeartBeatManager = new ClassHeartBeatManager(this);
		classHeartBeatManager.startThread();
		ExitUtils.startPolling(this);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// START_STICKY: if the process is killed, the system recreates the service, and onCreate
		// starts the heartbeat and polling again.
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		Log.d(TAG, "onDestroy");
		ExitUtils.stopPolling(this);
		classHeartBeatManager.stopThread();
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Started only; it cannot be bound.
		return null;
	}
}
