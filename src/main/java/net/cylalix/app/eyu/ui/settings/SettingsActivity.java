/*
 * Runs the settings screen: it opens the account, general, feedback and about screens, clears
 * cached files, logs out, and checks for, downloads and installs app updates. An update check
 * posts the local version code and user data, and isNeedUpdate judges the reply. The download then
 * starts at once or after a confirm dialog, depending on the reply's update way. downloadFile
 * writes to a temp path and reports progress as percent messages to handler, which redraws a
 * custom notification and at 100 calls installAPK, which checks the APK's signature first. The
 * "isDownloading" preference is shared across runs and blocks a second check while a download is
 * in progress; logout runs in the LogOut task.
 */
package net.cylalix.app.eyu.ui.settings;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RemoteViews;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import de.greenrobot.dao.query.QueryBuilder;

import java.io.File;
import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.TimeUnit;

import net.cylalix.app.eyu.EyuApplication;
import net.cylalix.app.eyu.EyuPreference;
import net.cylalix.app.eyu.R;
import net.cylalix.app.eyu.db.DaoSession;
import net.cylalix.app.eyu.db.MessageDao;
import net.cylalix.app.eyu.entity.AppInfo;
import net.cylalix.app.eyu.entity.JyUser;
import net.cylalix.app.eyu.http.AjaxCallBack;
import net.cylalix.app.eyu.http.AjaxParams;
import net.cylalix.app.eyu.http.FinalHttp;
import net.cylalix.app.eyu.http.HttpHandler;
import net.cylalix.app.eyu.http.async.AsyncTask;
import net.cylalix.app.eyu.im.IMConnectorManager;
import net.cylalix.app.eyu.log.Log;
import net.cylalix.app.eyu.manager.GeTuiSettingManager;
import net.cylalix.app.eyu.ui.LoginActivity;
import net.cylalix.app.eyu.ui.dialog.lib.NiftyDialogBuilder;
import net.cylalix.app.eyu.ui.netdisk.NetdiskUploadManager;
import net.cylalix.app.eyu.utils.EduTools;
import net.cylalix.app.eyu.utils.FileUtil;
import net.cylalix.app.eyu.utils.HttpActions;
import net.cylalix.app.eyu.utils.LocalFileControl;
import net.cylalix.app.eyu.utils.NetWorkUtil;
import net.cylalix.app.eyu.widget.NumberProgressBar;
import net.cylalix.app.eyu.widget.swipeback.SwipeBackActivity;

public class SettingsActivity extends SwipeBackActivity implements View.OnClickListener {

	/**
	 * Written by onLoading as formatted sizes and read by handler to build the notification text,
	 * for example "50%(2.38MB/4.77MB)".
	 */
	String mFileTotal = "";
	String mDownloadCurrentSize = "";
	private TextView title;
	private ImageButton leftBtn;
	private RelativeLayout settings_update;
	private TextView settings_clearcache;
	private TextView size;
	private TextView settings_about;
	private TextView settings_feedback;
	private TextView settings_comm;
	private TextView s_update;
	private ImageView mNewVersionImg;
	private NumberProgressBar numberProgressBar;
	private NotificationManager mNotificationManager;

	private JyUser jyUser;
	/**
	 * Built by initNotifyCation; handler edits its contentView and reposts it under the same fixed
	 * id, so initNotifyCation must run before any progress message arrives.
	 */
	private Notification mDownloadApkNotification;
	private com.lidroid.xutils.http.HttpHandler<File> mDownloadHandler;
	/**
	 * Final APK path; tempTarget is the same path plus "_temp". Both are set by downloadFile from
	 * the last path segment of the download URL, and installAPK reads target.
	 */
	private String target = "";
	private String tempTarget = "";
	private HttpUtils mHttpUtils;
	private HttpHandler httpHandler;
	private Button logout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_activity);
		initUI();

	}

	private void initUI() {
		// checkUpdate reads area code, org id and user type from this cached user, so it must be
		// present before Update is tapped.
		jyUser = (JyUser) EyuApplication.I.readObject("eyu.user");
		title = (TextView) findViewById(R.id.title);
		title.setText(R.string.settings_set);
		leftBtn = (ImageButton) findViewById(R.id.leftBtn);
		leftBtn.setVisibility(View.VISIBLE);

		leftBtn.setOnClickListener(this);

		settings_comm = (TextView) findViewById(R.id.settings_comm);
		settings_feedback = (TextView) findViewById(R.id.settings_feedback);
		s_update = (TextView) findViewById(R.id.s_update);
		settings_about = (TextView) findViewById(R.id.settings_about);
		settings_clearcache = (TextView) findViewById(R.id.settings_clearcache);
		settings_update = (RelativeLayout) findViewById(R.id.settings_update);
		mNewVersionImg = (ImageView) findViewById(R.id.new_tips);

		logout = (Button) findViewById(R.id.logout);
		logout.setOnClickListener(this);

		settings_comm.setOnClickListener(this);
		settings_feedback.setOnClickListener(this);
		settings_update.setOnClickListener(this);
		settings_about.setOnClickListener(this);
		settings_clearcache.setOnClickListener(this);
		findViewById(R.id.account_and_safety).setOnClickListener(this);
		// The "hasNewVersion" preference picks the label: a badge and a new-version text, or "V"
		// followed by the installed version name.
		if (EyuPreference.I().getBoolean("hasNewVersion", false)) {
			mNewVersionImg.setVisibility(View.VISIBLE);
			s_update.setText("有新版本可用");

		} else {
			mNewVersionImg.setVisibility(View.GONE);
			s_update.setText("V" + EduTools.getVersionName(SettingsActivity.this));
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private void checkUpdate() {
		FinalHttp http = new FinalHttp();
		AjaxParams params = new AjaxParams();
		params.put("versionCode", String.valueOf(EduTools.getVersionCode(this)));
		params.put("districtId", jyUser.getAreaCode());
		params.put("schoolId", jyUser.getOrgid());
		params.put("role", jyUser.getUsertype());
		// The optional "HeadCode" manifest meta-data is sent only when it is non-empty; a missing
		// key leaves headCode null or empty, and the parameter is left out.
		String headCode = "";
		try {
			headCode = this.getPackageManager().getApplicationInfo(this.getPackageName(),
					PackageManager.GET_META_DATA).metaData.getString("HeadCode");
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		if (!TextUtils.isEmpty(headCode)) {
			params.put("headCode", headCode);
		}
		http.post(HttpActions.VERSIONUPDATE, params, new AjaxCallBack<String>() {

			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onSuccess(String t) {
				Log.d(t);
				// An empty reply ends the check without any toast.
				if (!TextUtils.isEmpty(t)) {
					AppInfo info = AppInfo.parseJSON(t);
					boolean bl = isNeedUpdate(info);

					if (info != null) {
						// An update way of 0 starts the download without asking; any other value
						// shows the confirm dialog first. Both branches show the "already latest"
						// toast when isNeedUpdate is false, as does a reply that parses to null.
						if (info.getUpdateWay() == 0) {
							if (bl) {
								downloadFile(info);
							} else {
								Toast.makeText(SettingsActivity.this, "已是最新版本", Toast.LENGTH_SHORT).show();
							}
						} else {
							if (bl) {
								showUpdatedialog(info);
							} else {
								Toast.makeText(SettingsActivity.this, "已是最新版本", Toast.LENGTH_SHORT).show();
							}
						}
					} else {
						Toast.makeText(SettingsActivity.this, "已是最新版本", Toast.LENGTH_SHORT).show();
					}
				}

			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				Toast.makeText(SettingsActivity.this, "网络繁忙，请稍后再试", Toast.LENGTH_SHORT).show();
			}

		});
	}

	private boolean isNeedUpdate(AppInfo info) {
		boolean bl = false;
		if (info != null) {
			String downUrl = info.getDownUrl();
			bl = TextUtils.isEmpty(downUrl) ? false : ((downUrl.startsWith("http://") || downUrl.startsWith("https://")) ? true : false);
			int versionCode = EduTools.getVersionCode(this);
			int serverVersion = info.getVersioncode();
			android.util.Log.d("T9", " isNeedUpdate serverVersion = " + serverVersion + " versionCode = " + versionCode);
			bl = (serverVersion > versionCode) ? (bl ? true : false) : false;
		}
		return bl;
	}

	/**
	 * The custom layout is set on the window after show(), because the AlertDialog installs its
	 * own layout when it is first shown and would otherwise replace it.
	 */
	private void showUpdatedialog(final AppInfo info) {
		final AlertDialog updateDialog = new AlertDialog.Builder(this).create();
		updateDialog.show();
		Window window = updateDialog.getWindow();
		window.setContentView(R.layout.upgrade_dialog_view);
		RelativeLayout layout = (RelativeLayout) window.findViewById(R.id.layout);
		layout.setBackgroundColor(Color.TRANSPARENT);
		TextView content = (TextView) window.findViewById(R.id.update_content);
		if (!TextUtils.isEmpty(info.getFixContent())) {
			content.setText(info.getFixContent());
		}
		window.findViewById(R.id.update_id_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				updateDialog.dismiss();

				// A network type of 0 only adds a toast warning about mobile data; the download
				// starts either way.
				if (NetWorkUtil.networkType(SettingsActivity.this) == 0) {
					Toast.makeText(SettingsActivity.this, "您正在使用手机流量下载...", Toast.LENGTH_SHORT).show();
				}
				downloadFile(info);
			}
		});
		Button cancelBtn = (Button) window.findViewById(R.id.update_id_cancel);
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				updateDialog.dismiss();

			}
		});
		// With cancelable false, the back key does not close the dialog, so only its two buttons
		// do.
		updateDialog.setCancelable(false);
	}

	/**
	 * The saved name keeps the leading slash from lastIndexOf, so a URL ending in "/app/v13.apk"
	 * gives getFilePath() + "/v13.apk", plus "_temp" for the temp file. If target already exists,
	 * nothing is downloaded and installAPK runs at once, still behind its signature check.
	 */
	private void downloadFile(AppInfo info) {
		if (info != null) {
			String downurl = info.getDownUrl();
			mHttpUtils = new HttpUtils();
			if (!TextUtils.isEmpty(info.getDownUrl())) {
				target = LocalFileControl.getInstance(SettingsActivity.this).getFilePath() + downurl.substring(downurl.lastIndexOf("/"));
				tempTarget = LocalFileControl.getInstance(SettingsActivity.this).getFilePath() + downurl.substring(downurl.lastIndexOf("/")) + "_temp";
				android.util.Log.d("T9"," save target = " + target);
				if(!TextUtils.isEmpty(target) && new File(target).exists()){
					//如果本地已经存在
					installAPK();
				}else{
					initNotifyCation();
					mDownloadHandler = mHttpUtils.download(downurl, tempTarget, true, true, new RequestCallBack<File>() {
						@Override
						public void onSuccess(ResponseInfo<File> responseInfo) {
							// Moves the finished temp file to target. After a successful rename
							// the temp path no longer exists, so delete only removes the temp file
							// when the rename failed.
							if (!TextUtils.isEmpty(tempTarget)) {
								File file = new File(tempTarget);
								if(file.exists()){
									file.renameTo(new File(target));
									file.delete();
								}
							}
						}

						@Override
						public void onFailure(HttpException error, String msg) {
							EyuPreference.I().putBoolean("isDownloading",false);
							// Clearing the flag lets Update start a new check, and cancelling
							// removes the progress notification.
							mNotificationManager.cancel(541324229);
						}
						@Override
						public void onStart() {
							super.onStart();
							// This flag blocks a second update check while a download runs; it is
							// cleared when progress reaches 100 or the download fails.
							EyuPreference.I().putBoolean("isDownloading",true);
						}

						@Override
						public void onLoading(long total, long current, boolean isUploading) {
							super.onLoading(total, current, isUploading);
							// Multiplying before dividing keeps the long math from truncating to
							// 0: total 5,000,000 and current 2,500,000 give 100 * 2,500,000 /
							// 5,000,000 = 50.
							int schedule = (int) (100 * current / total);
							mDownloadCurrentSize = formatFileSize(current);
							mFileTotal = formatFileSize(total);
							android.util.Log.d("T9"," download total = " + mFileTotal + " current = " + mDownloadCurrentSize + " schedule = " + schedule);
							// While the "is_clear" preference is true, no progress messages are
							// sent, so handler neither redraws the notification nor reaches the
							// install step from here.
							if(!EyuPreference.I().getBoolean("is_clear",false))
								handler.sendEmptyMessage(schedule);

							// Reaching 100 resets both flags, so a later Update tap can check
							// again.
							if(schedule==100){//下载完成
								EyuPreference.I().putBoolean("isDownloading",false);
								EyuPreference.I().putBoolean("is_clear",false);
							}
						}
					});
				}
			}
		}
	}

	/**
	 * Builds the progress notification with a custom RemoteViews layout and an indeterminate bar.
	 * Swiping it away broadcasts the "notification_cancelled" action through the delete intent.
	 */
	private void initNotifyCation() {
		mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this);
		mBuilder.setTicker("示例应用开始下载");
		mBuilder.setAutoCancel(true);
		Intent intent = new Intent();
		intent.setAction("notification_cancelled");
		PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		mBuilder.setDeleteIntent(pendingIntent);
		mBuilder.setSmallIcon(R.drawable.ic_launcher);
		RemoteViews remoteViews = new RemoteViews(getPackageName(), R.layout.download_apk_notify_view);
		remoteViews.setTextViewText(R.id.notify_updata_values_tv, "示例应用");
		remoteViews.setProgressBar(R.id.notify_updata_progress, 100, 1, true);
		mBuilder.setContent(remoteViews);
		mDownloadApkNotification = mBuilder.build();
		mNotificationManager.notify(541324229, mDownloadApkNotification);
	}

	/**
	 * Created in a field initializer, so it runs on the thread that builds the activity, and
	 * msg.what carries the percent. Below 100 it updates the size text and bar and reposts the
	 * notification; at 100 or more it cancels the notification and calls installAPK.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			if (msg.what < 100) {
				mDownloadApkNotification.contentView.setTextViewText(R.id.notify_updata_size, msg.what + "%(" + mDownloadCurrentSize + "/" + mFileTotal + ")");
				mDownloadApkNotification.contentView.setProgressBar(R.id.notify_updata_progress, 100, msg.what, false);
				mNotificationManager.notify(541324229, mDownloadApkNotification);
			} else {
				mDownloadApkNotification.contentView.setTextViewText(R.id.notify_updata_values_tv, "下载完成");
				mDownloadApkNotification.contentView.setProgressBar(R.id.notify_updata_progress, 100, msg.what, false);
				mNotificationManager.cancel(541324229);
				installAPK();
			}
		};
	};

	private void installAPK() {
		if(!TextUtils.isEmpty(target) && new File(target).exists()){
			if (!hasSameSignature(target)) {
				new File(target).delete();
				return;
			}
			Intent it = new Intent(Intent.ACTION_VIEW);
			it.setDataAndType(Uri.parse("file://" + target), "application/vnd.android.package-archive");
			it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(it);
		}
	}

	/**
	 * Returns false when the archive cannot be parsed, has no signatures, or names another
	 * package. Signatures are compared as sets, so order and duplicates do not matter: installed
	 * {A} and archive {A} match, but {A} and {A, B} do not.
	 */
	private boolean hasSameSignature(String apkPath) {
		PackageManager pm = getPackageManager();
		PackageInfo archive = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_SIGNATURES);
		if (archive == null || archive.signatures == null || archive.signatures.length == 0
				|| !getPackageName().equals(archive.packageName)) {
			return false;
		}
		try {
			PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
			if (installed.signatures == null || installed.signatures.length == 0) {
				return false;
			}
			return new HashSet<Signature>(Arrays.asList(installed.signatures))
					.equals(new HashSet<Signature>(Arrays.asList(archive.signatures)));
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	private void unBindClientId(){
		GeTuiSettingManager manager = new GeTuiSettingManager();
		manager.deleteCid();
	}

	private void checkThirdLoginOut() {
		// The Tencent logout runs only when its session is still valid.
		if (EyuApplication.I.getTencent().isSessionValid()) {
			EyuApplication.I.getTencent().logout(getApplicationContext());
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.leftBtn:
			finish();
			break;
		case R.id.account_and_safety:
			Intent intent = new Intent(this, AccountSafetyActivity.class);
			startActivity(intent);
			break;
		case R.id.settings_comm:
			Intent comm = new Intent(this, CommonSettingActivity.class);
			startActivity(comm);
			break;
		case R.id.settings_clearcache:
			showClearCacleDialog();
			break;
		case R.id.settings_feedback:
			Intent feedback = new Intent(this, FeedbackActivity.class);
			startActivity(feedback);
			break;
		case R.id.settings_update:

			// Reads the shared download flag, so a second check cannot start while a download is
			// in progress.
			if(!EyuPreference.I().getBoolean("isDownloading",false)){
				checkUpdate();
			}else{
				Toast.makeText(this,"正在下载中",Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.settings_about:
			Intent about = new Intent(this, AboutActivity.class);
			startActivity(about);
			break;
		case R.id.logout:
			try {
				// Runs asynchronously, so the netdisk upload list below is cleared right away,
				// without waiting for logout to finish.
				new LogOut().execute();
			} catch (Exception e) {
				e.printStackTrace();
			}
			// 清空网盘上传
			NetdiskUploadManager.instance().clearAllUploadFiles();
			break;

		}
	}

	/**
	 * Asks first, then deletes the APK download folder and the workGuidance folder. The same
	 * success toast shows whatever deleteDirectory returns, and the APK folder's result is
	 * ignored. Clearing that folder removes any downloaded update, so the next update downloads
	 * again.
	 */
	private void showClearCacleDialog() {
		final NiftyDialogBuilder dialogBuilder = NiftyDialogBuilder.getInstance(this);
		dialogBuilder.withTitle("确定清除缓存？").withMessage("清除后，图片、音频等多媒体文件需要重新下载查看");
		dialogBuilder.withDividerColor(null).withButtonLeftText("取消").withButtonRightText("清除").setButtonLeftClick(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialogBuilder.dismiss();
			}
		}).setButtonRightClick(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialogBuilder.dismiss();
				String filePath = FileUtil.BASEPATH + File.separator + "workGuidance";
				showDialog();
				String apk_target = LocalFileControl.getInstance(SettingsActivity.this).getFilePath();
				FileUtil.deleteDirectory(apk_target);
				boolean boo = FileUtil.deleteDirectory(filePath);
				if (boo) {
					Toast.makeText(SettingsActivity.this, "缓存已成功清除", Toast.LENGTH_SHORT).show();
					dismissdialog();
				} else {
					dismissdialog();
					Toast.makeText(SettingsActivity.this, "缓存已成功清除", Toast.LENGTH_SHORT).show();
				}
			}
		}).show();
	}

	/**
	 * onPreExecute shows a progress dialog. doInBackground clears login state and per-account
	 * codes, marks some unread messages, drops the cached organization and cancels all
	 * notifications. onPostExecute goes to the login screen and unbinds the push client id only
	 * when the result is true; an interrupted sleep returns false, so the user stays on this
	 * screen with the dialog closed.
	 */
	private class LogOut extends AsyncTask<Void, Integer, Boolean> {

		@Override
		protected Boolean doInBackground(Void... params) {
			checkThirdLoginOut();

			IMConnectorManager.getInstance().quit();

			EyuPreference.I().setIfHasLogin(false);
			EyuPreference.I().putLong("proCheckTime", 0);
			// These keys are prefixed with the current account, so only that account's entries are
			// cleared.
			EyuPreference.I().putString(EyuPreference.I().getAccount() + "_platformCode", "");
			EyuPreference.I().putString(EyuPreference.I().getAccount() + "_loginPlatformCode", "");
			DaoSession daoSession = EyuApplication.I.getDaoSession();
			MessageDao messageDao = daoSession.getMessageDao();
			QueryBuilder<net.cylalix.app.eyu.db.Message> mQb = messageDao.queryBuilder();

			// Only messages in state 0 whose type is one of these five values are set to state 2,
			// and updateInTx writes them in one transaction; all others stay unchanged.
			Integer[] inValues = {0,1,2,17,18};

			mQb.where(MessageDao.Properties.State.eq(0),MessageDao.Properties.Type.in(inValues));
			List<net.cylalix.app.eyu.db.Message> mList = mQb.list();
			if(mList!=null&&mList.size()>0){
				for (net.cylalix.app.eyu.db.Message m : mList){
					m.setState(2);
				}
				messageDao.updateInTx(mList);
			}
			EyuApplication.I.delCache("eyu.organize");
			NotificationManager nm = (NotificationManager) SettingsActivity.this.getSystemService(NOTIFICATION_SERVICE);
			if (nm != null) {
				nm.cancelAll();
			}
			try {
				// Holds the background step for 1200 ms, so the logout progress dialog stays up at
				// least that long.
				TimeUnit.MILLISECONDS.sleep(1200);
			} catch (InterruptedException e) {
				e.printStackTrace();
				return false;
			}

			return true;
		}

		@Override
		protected void onPreExecute() {
			showDialog("正在退出");
		}

		@Override
		protected void onPostExecute(Boolean result) {
			dismissdialog();
			if (result != null && result) {
				EyuApplication.I.finishAllActivity();
				Intent intent = new Intent(SettingsActivity.this, LoginActivity.class);
				startActivity(intent);
				unBindClientId();
			}
		}
	}

	/**
	 * Uses 1024-based steps (1024, 1048576, 1073741824) and always prints two decimals with no
	 * forced leading digit. For example, 1536 gives "1.50KB", 2,500,000 gives "2.38MB" and 0 gives
	 * ".00B".
	 */
	public String formatFileSize(long fileS) {// 转换文件大小
		DecimalFormat df = new DecimalFormat("#.00");
		String fileSizeString = "";
		if (fileS < 1024) {
			fileSizeString = df.format((double) fileS) + "B";
		} else if (fileS < 1048576) {
			fileSizeString = df.format((double) fileS / 1024) + "KB";
		} else if (fileS < 1073741824) {
			fileSizeString = df.format((double) fileS / 1048576) + "MB";
		} else {
			fileSizeString = df.format((double) fileS / 1073741824) + "G";
		}
		return fileSizeString;
	}
}
