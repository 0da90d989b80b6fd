/*
 * Sticky started service that registers a NotfBroadcastReceiver for the minute tick when created
 * and otherwise only logs its lifecycle calls; binding to it yields no interface. It also carries
 * a static helper that scans running services for an exact class name.
 */
package net.cylalix.app.eyu.im.service;

import android.app.ActivityManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.util.Log;

import java.util.List;

import net.cylalix.app.eyu.im.receiver.NotfBroadcastReceiver;

public class OnLineService extends Service { 
	
	//the context.
	Context mContext;
	
    @Override 
    public void onCreate() {
        super.onCreate(); 
        mContext = this;
        Log.i("test", "OnLineService onCreate...");
        //注册广播接收器
        NotfBroadcastReceiver ntfBroadCastReceiver = new NotfBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter();
        // TIME_TICK is sent once a minute and reaches only receivers registered at run time.
        intentFilter.addAction("android.intent.action.TIME_TICK");
        registerReceiver(ntfBroadCastReceiver, intentFilter);
    } 
 
    @Override
    @Deprecated
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId); 
    } 
 
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
    	try{
    		Log.i("test", "online onStartCommand...");
    	}catch(Exception e){
    		e.printStackTrace();
    	}
    	
        // START_STICKY lets the system recreate the service after it is killed, and the recreated
        // instance registers the tick receiver again in onCreate.
        return START_STICKY; 
	} 
    
    /** 
     * 用来判断服务是否运行. 
     * @param mContext 
     * @param className 判断的服务名字 
     * @return true 在运行 false 不在运行 
     */  
    public static boolean isServiceRunning(Context mContext,String className) {  
        boolean isRunning = false;  
        ActivityManager activityManager = (ActivityManager) mContext.getSystemService(android.content.Context.ACTIVITY_SERVICE) ;  
        // At most 100 running services are returned, so one beyond that count is reported as not
        // running.
        List<ActivityManager.RunningServiceInfo> serviceList = activityManager.getRunningServices(100);
        if (!(serviceList.size()>0)) {  
            return false;  
        }  
        for (int i=0; i<serviceList.size(); i++) {  
            ActivityManager.RunningServiceInfo serviceInfo = serviceList.get(i);
            ComponentName serviceName = serviceInfo.service;  
            // The full class name must match exactly; a name without its package never matches.
            if (serviceName.getClassName().equals(className)) {  
                isRunning = true;  
                break;  
            }  
        }  
        return isRunning;  
    }  
   
    @Override 
    public void onDestroy() { 
    	Log.i("sss", "onDestroy...");
        super.onDestroy(); 
    } 
 
    @Override 
    public IBinder onBind(Intent intent) { 
    	Log.i("sss", "onBind...");
        // Returning null means clients that bind receive no IBinder to call.
        return null; 
    } 
    
    @Override
	public boolean onUnbind(Intent intent) {
    	Log.i("sss", "onUnbind...");
		return super.onUnbind(intent);
	}
    
}
