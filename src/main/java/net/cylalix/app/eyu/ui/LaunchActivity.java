/*
 * Runs the splash screen: onCreate stamps the start time and requests three permissions, and both
 * the granted and the failed callbacks run one launch sequence. It loads the cached user, shows
 * the cached gateway background, resets caches after a version-code rise and, for a cached user,
 * fetches and caches fresh gateway settings. Every path ends in goNext, which keeps the splash up
 * for at least one second before opening the login or main screen.
 */
package net.cylalix.app.eyu.ui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.HttpHandler;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;

import net.cylalix.app.eyu.EyuApplication;
import net.cylalix.app.eyu.EyuPreference;
import net.cylalix.app.eyu.R;
import net.cylalix.app.eyu.entity.Gateway;
import net.cylalix.app.eyu.entity.JyUser;
import net.cylalix.app.eyu.http.AjaxCallBack;
import net.cylalix.app.eyu.http.FinalHttp;
import net.cylalix.app.eyu.utils.EduTools;
import net.cylalix.app.eyu.utils.HttpActions;
import net.cylalix.app.eyu.utils.LocalFileControl;
import net.cylalix.app.eyu.utils.ToastUtil;
import net.cylalix.app.eyu.widget.NumberProgressBar;

import org.json.JSONObject;

public class LaunchActivity extends BaseActivity {
	/**
	 * Minimum time the splash stays visible, in milliseconds (1000).
	 */
	private final long MAX_ANIMA_DURATION = 1 * 1000;
	private long startTime = 0;
	String mFileTotal = "";
	String mDownloadCurrentSize = "";
	private ImageView imgBg;
	private NumberProgressBar numberProgressBar;
	private TextView size;
	private JyUser jyUser;
	private HttpUtils mHttpUtils;
	private NotificationManager mNotificationManager;
	private Notification mDownloadApkNotification;
	private HttpHandler<File> mDownloadHandler;
	private HttpHandler<?> httpHandler;
	private String target = "";
	private String tempTarget = "";

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.launch_view);
		imgBg = (ImageView) findViewById(R.id.img_bg);
		// Stamped before the permission request, so time spent in the permission dialog counts
		// toward the minimum splash time.
		startTime = System.currentTimeMillis();
		checkPermissions(PERMISSION_REQUESTCODE_START, permissions);
	}

    public static final int PERMISSION_REQUESTCODE_START = 150;
	final String[] permissions = new String[]{
			Manifest.permission.ACCESS_COARSE_LOCATION,
			Manifest.permission.READ_EXTERNAL_STORAGE,
			Manifest.permission.READ_PHONE_STATE
	};
	
	/**
	 * Falls back to the bundled launch drawable when no gateway is cached or the cached one has no
	 * mainscreen image URL.
	 */
	private void initGateway() {
		Gateway	mGateway = (Gateway) EyuApplication.I.readObject("eyu.gateway");
		if (mGateway != null) {
			// org网关配置图片或主题
			if (!TextUtils.isEmpty(mGateway.getMainscreen()))
				ImageLoader.getInstance().displayImage(mGateway.getMainscreen(),imgBg, EyuApplication.defaultOptions(R.drawable.ico_launch_jiaxiaobang));
			else
				imgBg.setImageDrawable(getResources().getDrawable(R.drawable.ico_launch_jiaxiaobang));
		} else {
			imgBg.setImageDrawable(getResources().getDrawable(
					R.drawable.ico_launch_jiaxiaobang));
		}
	}

	/**
	 * Compares the stored version code with the installed one: a stored 0 (first run), or 12
	 * against an installed 13, clears both image caches and the login state and stores 13, while
	 * 13 against 13 does nothing. It runs before initGatewayData, whose goNext reads the login
	 * flag.
	 */
	private void clearUploadCache() {
		int curVersionCode = EduTools.getVersionCode(this);
		int cache = EyuPreference.I().getInt("versionCode", 0);
		if (cache < curVersionCode || cache == 0) {
			ImageLoader.getInstance().clearMemoryCache();// 清除内存缓存
			ImageLoader.getInstance().clearDiskCache();// 清除硬盘缓存
			EyuPreference.I().setIfHasLogin(false);

			EyuPreference.I().putInt("versionCode", curVersionCode);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Finishes the splash so Back from the next screen does not return to it.
	 */
	private void nextPage(Class<?> cls) {
		Intent intent = new Intent(this, cls);
		startActivity(intent);
		finish();
	}
	
	private void initGatewayData() {
		// Without a cached user there is no gateway to ask for, so routing starts at once.
		if (jyUser == null) {
			goNext();
		} else {
			FinalHttp finalHttp = new FinalHttp();
			// A null or empty orgid is sent as an empty value; the other user fields are appended
			// as they are.
			String orgid = "";
			if (!TextUtils.isEmpty(jyUser.getOrgid())) {
				orgid = jyUser.getOrgid();
			}

			String url = HttpActions.GATEWAY_LOGIN + "orgaid="
					+ orgid + "&usertype=" + jyUser.getUsertype() + "&organame="
					+ jyUser.getOrganame() + "&personid="
					+ jyUser.getPersonid() + "&platformCode="
					+ jyUser.getPlatformCode() + "&loginPlatformCode="
					+ jyUser.getLoginPlatformCode();
			Log.i("T9", "initGateway, url = " + url);
			// Failure, an empty body and success each end in exactly one goNext call, so the
			// splash moves on whatever the server answers.
			finalHttp.get(url, new AjaxCallBack<String>() {

				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					goNext();
				}

				@Override
				public void onSuccess(String t) {
					// An empty response has no gateway to store, so routing happens at once.
					if (TextUtils.isEmpty(t)) {
						goNext();
						return;
					}
					Log.i("T9", "initGateway, t = " + t);

					try {
						// A body that is not a JSON object throws here; the catch swallows it and
						// goNext below still runs.
						JSONObject obj = new JSONObject(t);

						Gson gson = new Gson();
						Gateway gateway = gson.fromJson(obj.toString(),
								Gateway.class);
						if (gateway != null) {
							EyuApplication.I.saveObject(gateway, "eyu.gateway");
							// Preloads the new mainscreen image into the image loader, which
							// initGateway displays on a later launch.
							ImageLoader.getInstance().loadImage(
									gateway.getMainscreen(),
									EyuApplication.defaultOptions(), null);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					goNext();
				}
			});
		}
	}
	
	/**
	 * 用于保证闪屏页显示的时间
	 */
	private void goNext() {
		// Example: routing after 300 ms posts a delayed task for the remaining 700 ms; after 1500
		// ms it routes at once.
		long loadingTime = System.currentTimeMillis() - startTime;
		if (loadingTime < MAX_ANIMA_DURATION) {
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {

					// The login flag is read when the task runs, not when it was posted.
					if (!EyuPreference.I().getBoolean("ifhaslogin", false)) {
						nextPage(LoginActivity.class);
					} else {
						nextPage(MainActivity.class);
					}
				}
			}, MAX_ANIMA_DURATION - loadingTime);
		} else {
			if (!EyuPreference.I().getBoolean("ifhaslogin", false)) {
				nextPage(LoginActivity.class);
			} else {
				nextPage(MainActivity.class);
			}
		}
	}
	
	@Override
	protected void onRequestPermissionsSuccess(boolean isReq, int requestCode) {
		if (requestCode == PERMISSION_REQUESTCODE_START) {
			LocalFileControl.getInstance(LaunchActivity.this).clearInstance();
			jyUser = (JyUser) EyuApplication.I.readObject("eyu.user");
			initGateway();
			clearUploadCache();
			initGatewayData();
		}
	}

	@Override
	protected void onRequestPermissionsFailed(int requestCode, int[] result) {
		// A denied permission does not stop the launch: a message is shown, then the same sequence
		// as on success runs, minus the LocalFileControl reset.
		if (requestCode == PERMISSION_REQUESTCODE_START) {
			if (shouldCheckPermission()
					&& ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE)
						!= PackageManager.PERMISSION_GRANTED) {
				ToastUtil.showLongToast(this, "授权失败，手机可能无法正常接收消息");
			} else {
				ToastUtil.showLongToast(this, "西陵云学堂需要相关权限才能正常运行");
			}
			jyUser = (JyUser) EyuApplication.I.readObject("eyu.user");
			initGateway();
			clearUploadCache();
			initGatewayData();
		}
	}
}
