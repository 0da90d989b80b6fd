/*
 * Holds process-wide static state: the Application object and the IP of the classroom currently in
 * use. mGlobalApplication must be assigned before getContext or exit is called.
 * setCurrentClassInfo passes the chosen class to NewVersion and then copies its IP into ip. exit
 * stops the network service and then kills the process.
 */
package com.cylalix.eschoolbag.teachercontroller;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.cylalix.eschoolbag.service.NewNetManagerService;
import com.cylalix.eschoolbag.service.heartbeat.bean.ClassSuperBean;
import com.cylalix.eschoolbag.teachercontroller.globle.NewVersion;

/**
 * 上下文管理
 */
public class GlobalApplication {

	/**
	 * Until this is assigned, getContext returns null and exit throws a NullPointerException.
	 */
	public static Application mGlobalApplication;
	public static String  ip="";//当前课堂的ip

	public static Context getContext() {
		return mGlobalApplication;
	}

	/**
	 * 退出程序时调用，停止网络服务并结束进程
	 */
	public static void exit() {
		// The service is stopped before killProcess because the kill ends execution of this
		// process.
		Intent netmanagerIntent = new Intent(mGlobalApplication, NewNetManagerService.class);
		mGlobalApplication.stopService(netmanagerIntent);
		android.os.Process.killProcess(android.os.Process.myPid());
		System.gc();
	}

	public static void setCurrentClassInfo(ClassSuperBean classSuperBean) {
		NewVersion.setCurrentClassInfo(classSuperBean);
		// classSuperBean must be non-null; ip is only updated after NewVersion has received the
		// bean.
		ip=classSuperBean.getClassIp();
	}

}
