/*
 * Long-running service that opens the push connection through IMPushManager after login and closes
 * it when destroyed. onCreate registers a NotfBroadcastReceiver for the minute tick, and
 * onStartCommand connects only when "ifhaslogin" is true. onDestroy quits the manager and then
 * broadcasts straight to NotfBroadcastReceiver. NetWorkStateReceiver reconnects or quits on
 * connectivity changes, and LocalBinder hands the service instance to local binders.
 */
package net.cylalix.app.eyu.im.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Binder;
import android.os.IBinder;

import net.cylalix.app.eyu.EyuPreference;
import net.cylalix.app.eyu.im.IMPushManager;
import net.cylalix.app.eyu.im.receiver.NotfBroadcastReceiver;
import net.cylalix.app.eyu.log.Log;

public class IMPushService extends Service{

	private IBinder binder = new LocalBinder();
	
	//the context.
	Context mContext;
	
	@Override
	public IBinder onBind(Intent arg0) {
		return binder;
	}

	@Override
	public void onCreate() {
		Log.d("启动push服务...");
		android.util.Log.i("test", "service onCreate...");
		mContext = this;
		
		//注册广播接收器
        NotfBroadcastReceiver ntfBroadCastReceiver = new NotfBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.intent.action.TIME_TICK");
        // TIME_TICK arrives once a minute and reaches only receivers registered at run time, like
        // this one.
        registerReceiver(ntfBroadCastReceiver, intentFilter);
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// connect only when the user has logged in.
		if (EyuPreference.I().getBoolean("ifhaslogin", false))
			IMPushManager.getInstance(getApplicationContext()).connect(2000);
		// START_STICKY asks the system to recreate the service after it is killed and to call
		// onStartCommand again, which reconnects if the user is still logged in.
		return START_STICKY;
	}

	@Override
	public boolean stopService(Intent name) {
		android.util.Log.i("test", "stopservice...");
		return super.stopService(name);
	}

	@Override
	public void onDestroy() {
		android.util.Log.i("test", "onDestroy...");
		// The field may be null, so it is unregistered only when set.
		if(networkStateReceiver!=null){
			unregisterReceiver(networkStateReceiver);
		}
		IMPushManager.getInstance(getApplicationContext()).quit();
		//显式发送广播给NotfBroadcastReceiver
		Intent intent = new Intent();  
		// The intent names the receiver class and carries no action, and it is sent only after
		// quit has closed the connection.
		intent.setClass(mContext, NotfBroadcastReceiver.class);
        sendBroadcast(intent); 
		super.onDestroy();
	}
	
	public class LocalBinder extends Binder{

		public IMPushService getService(){
			return IMPushService.this;
		}
	}
	
	NetWorkStateReceiver networkStateReceiver;
	/**
	 * 实现网络监听的回调
	 *
	 */
	public class NetWorkStateReceiver extends BroadcastReceiver {
		private boolean firstRun = true;
		@Override
		public void onReceive(Context context, Intent intent) {
			// Ignores the first intent received and acts only on later ones.
			if(firstRun){
				firstRun=false;
				return ;
			}
			
			if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
				//监听网络开始
				ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo network = cm.getActiveNetworkInfo();
				if (network != null && network.isAvailable()) {
					//网络可用
					IMPushManager.getInstance(getApplicationContext()).connect(5000);
				} else {
					//网络断开
					IMPushManager.getInstance(getApplicationContext()).quit();
				}
			} else if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
				//屏幕变暗
			} else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
				//开启屏幕
			}
		}

	}
	
}
