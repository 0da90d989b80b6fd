/*
 * Base for the app's screens. onCreate registers the instance with EventBus and keeps the screen
 * on. The overridden setContentView then calls initParams, initView and resetViewSize in that
 * order and takes a full wake lock, so subclasses must call setContentView after super.onCreate
 * and have any fields used by initView ready before that call. The wake lock is released in
 * onPause and onDestroy and acquired again in onResume. EventPcControl and EventOffline events
 * close the screen unless the subclass has turned off the matching flag.
 */
package com.cylalix.eschoolbag.teachercontroller.activity;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.StrictMode;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.cylalix.eschoolbag.service.mainsocket.MainSocket;
import com.cylalix.eschoolbag.teachercontroller.eventdata.EventOffline;
import com.cylalix.eschoolbag.teachercontroller.eventdata.EventPcControl;
import com.ypy.eventbus.EventBus;

import java.util.List;

public abstract class BaseActivity extends FragmentActivity {
	
	/**
	 * Holds the subclass's simple name; it is used for log tags, analytics page names and the
	 * check in isForeground.
	 */
	protected final String TAG = getClass().getSimpleName();
	public BaseActivity mInstance;
	/**
	 * Static, so it is shared by all screens; onRequestPermissionsResult acts only on the most
	 * recently requested code.
	 */
	protected static int lastPermsRequestCode= 200;
	private Toast toast;

	
	protected PowerManager.WakeLock mWakeLock;
	protected boolean isPcControledNeedFinish = true;//接受到control包是否需要关闭当前页面,null时不关闭
	protected boolean isOffLineNeedFinish = true;//接受到offLine包是否需要关闭当前页面
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		mInstance = this;
		// Registers the subclass object, so its own onEventMainThread overloads receive events; it
		// is unregistered in onDestroy.
		EventBus.getDefault().register(mInstance);
		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		initParams();
		initView();
		resetViewSize();
		setMonitorHighLight();
		// permitAll lifts every StrictMode thread check, including disk and network access, for
		// the thread that calls setContentView.
		if (android.os.Build.VERSION.SDK_INT > 9) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}
	}

	public void setMonitorHighLight() {
		// The lock is made on the first call only; later calls acquire the same lock again.
		if (mWakeLock == null) {
			mWakeLock = ((PowerManager) getSystemService(Context.POWER_SERVICE)).newWakeLock(
					PowerManager.FULL_WAKE_LOCK, "MainActivity");
		}
		// The lock is not reference counted, so a single release frees it however many acquires
		// came before. For example: an acquire here, a second one in a subclass's onCreate and a
		// third in onResume are all freed by the one release in onPause.
		mWakeLock.setReferenceCounted(false);
		mWakeLock.acquire();
	}

	public void onEventMainThread(EventPcControl eventPcControl) {
		if (eventPcControl != null) {
			boolean isPcControled = eventPcControl.isPcControled();
			if (isPcControled && isPcControledNeedFinish) {
				myFinish();
			}
		}
	}
	
	public void onEventMainThread(EventOffline eventOffline) {
		if (eventOffline != null) {
			boolean isOffline = eventOffline.isOffline();
			if (isOffline && isOffLineNeedFinish) {
				myFinish();
			}
		}
	}
	
	/**
	 * Subclasses can override this to do extra work before a control or offline event closes the
	 * screen.
	 */
	protected void myFinish(){
		finish();
	}
	
	/**
	 * Returns whatever MainSocket reports for the send; callers use it to decide whether to send a
	 * follow-up command or to close.
	 */
	protected boolean sendData(byte[] data) {
		return MainSocket.getSocket().sendData(data);
	}

	protected void setPcControledNeedFinish(boolean isPcControledNeedFinish) {
		this.isPcControledNeedFinish = isPcControledNeedFinish;
	}

	protected void setOffLineNeedFinish(boolean isOffLineNeedFinish) {
		this.isOffLineNeedFinish = isOffLineNeedFinish;
	}

	protected abstract void initParams();

	protected abstract void initView();

	protected abstract void resetViewSize();
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(mInstance);
		log("onDestroy...");
		if (mWakeLock != null) {
			mWakeLock.release();
		}
	}
	
	@Override
	protected void onPause() {
		log("onPause...");
		super.onPause();
		if (mWakeLock != null) {
			mWakeLock.release();
		}
		MobclickAgent.onPageEnd(TAG);
		MobclickAgent.onPause(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		log("onResume...");
		if (mWakeLock != null) {
			mWakeLock.acquire();
		}
		MobclickAgent.onPageStart(TAG);
		MobclickAgent.onResume(this);
	}
	@Override
	public Resources getResources() {
		// Resets the configuration to defaults on every call, so values such as the system font
		// scale do not affect this app's resources.
		Resources res = super.getResources();
		Configuration config=new Configuration();
		config.setToDefaults();
		res.updateConfiguration(config,res.getDisplayMetrics());
		return res;
	}
	protected void log(String str){
		if (!TextUtils.isEmpty(str)) {
        	Log.d(TAG, str);
        }
	}
	protected void toast(String str){
		if (!TextUtils.isEmpty(str)) {
        	showToast(str);
        }
	}
	public void showToast(String text) {
		// One Toast is reused, so quick successive calls replace its text rather than queue
		// separate toasts.
		if (toast == null) {
			toast = Toast.makeText(this, text, Toast.LENGTH_SHORT);
		} else {
			toast.setText(text);
			toast.setDuration(Toast.LENGTH_SHORT);
		}
		toast.show();
	}
	protected boolean isForeground(){
		boolean isForeground=false;
		String className = TAG;
        if (!TextUtils.isEmpty(className)) {
            ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
            List<ActivityManager.RunningTaskInfo> list = am.getRunningTasks(1);
            if (list != null && list.size() > 0) {
                ComponentName cpn = list.get(0).topActivity;
                if (className.equals(cpn.getClassName())) {
                    return true;
                }
            }
        }
        return isForeground;
	}
	/**
	 * On versions below M, or when every permission is already granted, success is reported at
	 * once with bRefreshUI false. Otherwise the whole array is requested at the first missing
	 * permission, and the outcome arrives in onRequestPermissionsResult.
	 */
	protected void checkPermissions(int nPermissionsRequestCode,@NonNull String[] permissions) {
		if(shouldCheckPermission()) {
			lastPermsRequestCode = nPermissionsRequestCode;
			for (String permission : permissions) {
				if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
					ActivityCompat.requestPermissions(this, permissions, nPermissionsRequestCode);
					return;
				}
			}
			onRequestPermissionsSuccess(false,nPermissionsRequestCode);
		}else
			onRequestPermissionsSuccess(false,nPermissionsRequestCode);
	}
	protected boolean shouldCheckPermission(){
		return (Build.VERSION.SDK_INT>=Build.VERSION_CODES.M);
	}
	@Override
	public void onRequestPermissionsResult(int nPermissionsRequestCode,String[] permissions,int[] grantResults) {
		Log.d(TAG,"BaseActivioty onRequestPermissionsResult:"+nPermissionsRequestCode);
		super.onRequestPermissionsResult(nPermissionsRequestCode,permissions,grantResults);
		// Results for any other request code are ignored. One denial calls
		// onRequestPermissionsFailed; an empty grantResults array passes the loop and reaches
		// success.
		if (nPermissionsRequestCode!=lastPermsRequestCode)
			return;
		for (int grantResult:grantResults) {
			if (grantResult!=PackageManager.PERMISSION_GRANTED) {
				onRequestPermissionsFailed(nPermissionsRequestCode,grantResults);
				return;
			}
		}
		onRequestPermissionsSuccess(true,nPermissionsRequestCode);
	}
	protected void onRequestPermissionsSuccess(boolean bRefreshUI,int nPermissionsRequestCode) {
	}
	protected void onRequestPermissionsFailed(int nPermissionsRequestCode,int[] grantResults) {

	}
}
