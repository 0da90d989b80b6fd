/*
 * Receives broadcasts and only logs them, catching and printing any exception. Separately, offers
 * a static check of whether a service with a given class name is among the running services.
 */
package net.cylalix.app.eyu.im.receiver;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.List;

public class NotfBroadcastReceiver extends BroadcastReceiver{

	@Override
	public void onReceive(final Context context, Intent intent) {
		try{
    		Log.i("test", "broad start...");
    		Log.i("test", "启动服务。。。");
    	}catch(Exception e){
    		e.printStackTrace();
    	}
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
        // Asks for at most 100 running services, so a service beyond that count is reported as not
        // running.
        List<ActivityManager.RunningServiceInfo> serviceList = activityManager.getRunningServices(100);
        if (!(serviceList.size()>0)) {  
            return false;  
        }  
        for (int i=0; i<serviceList.size(); i++) {  
            ActivityManager.RunningServiceInfo serviceInfo = serviceList.get(i);
            ComponentName serviceName = serviceInfo.service;  
            // Compares the full class name exactly, so a simple name without its package never
            // matches.
            if (serviceName.getClassName().equals(className)) {  
                isRunning = true;  
                break;  
            }  
        }  
        return isRunning;  
    }  
}
