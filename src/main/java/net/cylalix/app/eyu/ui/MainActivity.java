/*
 * Hosts the four-tab home screen and keeps the user's session alive behind it. onCreate loads the
 * stored user, starts the IM push, network and clipboard services, and builds tabs by user type.
 * It re-runs the login when the launching intent asks for it, then starts three timers whose tasks
 * hop onto the main thread through handler to reconnect IM, refresh the session id and fetch a
 * message-center token. Each qualifying resume checks for a new version, which is then downloaded
 * at once or after a prompt. Progress shows in a notification driven by updateHandler, and the
 * shared target path ties downloadFile, the notification broadcasts and installAPK together.
 */
package net.cylalix.app.eyu.ui;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.RemoteViews;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.lanterel.analytics.TYAgent;

import de.greenrobot.dao.query.QueryBuilder;
import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FilenameFilter;
import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import net.cylalix.app.eyu.EyuApplication;
import net.cylalix.app.eyu.EyuPreference;
import net.cylalix.app.eyu.R;
import net.cylalix.app.eyu.db.DaoSession;
import net.cylalix.app.eyu.db.HistoryDao;
import net.cylalix.app.eyu.db.MessageDao;
import net.cylalix.app.eyu.entity.AppInfo;
import net.cylalix.app.eyu.entity.Gateway;
import net.cylalix.app.eyu.entity.JyUser;
import net.cylalix.app.eyu.http.AjaxCallBack;
import net.cylalix.app.eyu.http.AjaxParams;
import net.cylalix.app.eyu.http.FinalHttp;
import net.cylalix.app.eyu.http.async.AsyncTask;
import net.cylalix.app.eyu.im.IMConnectorManager;
import net.cylalix.app.eyu.im.task.UserMsgTask;
import net.cylalix.app.eyu.manager.AbstractWebLoadManager;
import net.cylalix.app.eyu.manager.LoginThirdManager;
import net.cylalix.app.eyu.ui.gateway.GatewayFragment2;
import net.cylalix.app.eyu.ui.message.MessageFragment;
import net.cylalix.app.eyu.ui.netdisk.NetdiskMainFragment;
import net.cylalix.app.eyu.ui.resources.ResourcesFragment;
import net.cylalix.app.eyu.ui.settings.MeFragment;
import net.cylalix.app.eyu.ui.work.WorkStudentHomeFragment;
import net.cylalix.app.eyu.im.service.IMPushService;
import net.cylalix.app.eyu.utils.ClipBoardService;
import net.cylalix.app.eyu.utils.EduTools;
import net.cylalix.app.eyu.utils.HttpActions;
import net.cylalix.app.eyu.utils.LocalFileControl;
import net.cylalix.app.eyu.utils.NetWorkUtil;
import net.cylalix.app.eyu.utils.NetworkStateService;
import net.cylalix.app.eyu.widget.FragmentTabHost;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends BaseActivity {

	private FragmentTabHost mTabHost;
	/**
	 * Parallel arrays filled by initUI; getTabItemView reads the same index from the icon and
	 * title arrays, so the three must keep the same length and order.
	 */
	private Class<?> fragmentArray[] = null;
	private int[] iconArray = null;
	private String[] titleArray = null;
	/**
	 * Time of the last back press that only showed the exit toast; a second press within 3000 ms
	 * of it exits.
	 */
	private long mLastExitTime; 
	/**
	 * Read from the "needLogin" extra, default true; when false checkLogin skips the background
	 * login.
	 */
	boolean needLogin = true;
	public static final String DISPLAY_SHADOW = "display_shadow";
	public static final String DISSMISS_SHADOW = "dismiss_shadow";
	private static final int HANDLER_MESSAGE_RESTART_CONNECT = 1;
	private static final int HANDLER_MESSAGE_REFRESH_USESESSIONID = 2;
	private static final int HANDLER_MESSAGE_REFRESH_TOKEN = 3;
	private Timer mReStartConnectTimer,mRefreshUsessionidTimer,mGetTokenTimer;
	public RelativeLayout mShadow;
	public TextView tipView;
	/**
	 * Tab asked for by the "tabIndex" extra, or -1 when none was given.
	 */
	int tIndex;
	String userType;
	boolean isWorkDotEnable = false;
	boolean isDisCoveryDotEnable = false;
	/**
	 * Makes the first onResume run the update check even when the "isExit" preference is false.
	 */
	private boolean isFirstStart = true;
	private NotificationManager mNotificationManager;
    private Notification mDownloadApkNotification ;
    /**
     * Human-readable sizes written by the download progress callback and read by updateHandler for
     * the notification text.
     */
    String mFileTotal = "";
    String mDownloadCurrentSize = "";
	private HttpUtils mHttpUtils;
	/**
	 * Final APK path and the partial-download path beside it, set by downloadFile; installAPK does
	 * nothing until target names an existing file.
	 */
	private String target = "";
	private String tempTarget = "";
	private HttpHandler<File> mDownloadHandler;
	/**
	 * Request code passed to checkPermissions for the storage read permission below.
	 */
	public static final int PERMISSION_START = 150;

	static final String[] permissions = new String[] {
			android.Manifest.permission.READ_EXTERNAL_STORAGE };

	/**
	 * Neither permission outcome changes anything on this screen.
	 */
	@Override
	protected void onRequestPermissionsSuccess(boolean requestPermissions,
			int requestCode) {
	}

	@Override
	protected void onRequestPermissionsFailed(int requestCode, int[] grantResults) {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		// The database has to be ready before any DAO below or in the fragments is opened.
		EyuApplication.I.initDB();
		needLogin = this.getIntent().getBooleanExtra("needLogin", true);
		tIndex = this.getIntent().getIntExtra("tabIndex", -1);
		// The user saved at login; initUI, the timers and the update check all read this field, so
		// it must be set before initUI runs.
		jyUser = (JyUser) EyuApplication.I.readObject("eyu.user");
		TYAgent.initUser(jyUser.getPersonid(),jyUser.getPlatformCode(), jyUser.getUsessionid(),jyUser.getLoginPlatformCode());
		// Paired with the unregister in onDestroy so EventBus stops calling onEventMainThread once
		// the activity is gone.
		EventBus.getDefault().register(this);
		IMConnectorManager.getInstance();
		startService(new Intent(this, IMPushService.class));
		initUI();
		initNetListener();
		initClipBoardService();
		initTimerTask();
		// Comes last, so the services, UI and timers are started whatever the outcome.
		checkPermissions(PERMISSION_START, permissions);
	}

	private void initNetListener() {
		// 监听网络变化广播
		Intent i = new Intent(this, NetworkStateService.class);
		startService(i);
	}
	private void initClipBoardService() {
		// 监听剪贴板变化
		Intent i = new Intent(this, ClipBoardService.class);
		startService(i);
	}
	/**
	 * The timers run on their own threads and only post a code; handler then does the actual work
	 * on the main thread.
	 */
	private void initTimerTask() {

		mReStartConnectTimer = new Timer();
		TimerTask reStartConnectTimerTask = new TimerTask() {
			public void run() {
				Message message = new Message();
				message.what = HANDLER_MESSAGE_RESTART_CONNECT;
				handler.sendMessage(message);
			}
		};
		// First run after 180000 ms (3 minutes), then every 3 minutes.
		mReStartConnectTimer.schedule(reStartConnectTimerTask, 180000L, 180000L);

		mRefreshUsessionidTimer = new Timer();
		TimerTask refreshUsessionidTimerTask = new TimerTask() {
			public void run() {
				Message message = new Message();
				message.what = HANDLER_MESSAGE_REFRESH_USESESSIONID;
				handler.sendMessage(message);
			}
		};
		// 6000000 ms is 100 minutes, used as both the first delay and the period.
		mRefreshUsessionidTimer.schedule(refreshUsessionidTimerTask, 6000000L, 6000000L);
		
		mGetTokenTimer = new Timer();
		TimerTask  refreshToken = new TimerTask() {
			@Override
			public void run() {
				Message message = new Message();
				message.what = HANDLER_MESSAGE_REFRESH_TOKEN;
				handler.sendMessage(message);
			}
		};
		// 立即获取token，之后每两小时刷新一次
		mGetTokenTimer.schedule(refreshToken, 0L, 7200000L);
	}
	
	/**
	 * Created while the activity is constructed on the UI thread, so it runs on the main looper;
	 * codes other than the three timer codes are ignored.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message m) {
			super.handleMessage(m);
			switch (m.what) {
			case HANDLER_MESSAGE_RESTART_CONNECT:
				reStartConnect();
				break;
			case HANDLER_MESSAGE_REFRESH_USESESSIONID:
				getUserSession();
				break;
			case HANDLER_MESSAGE_REFRESH_TOKEN:
				getToken();
				break;
			}
		}
	};
	private void reStartConnect() {
		// Connects only when "ifhaslogin" is true (its default) and the link is down, so the
		// repeated calls from the timer, screen-on and connectivity events do nothing while
		// connected.
		if(EyuPreference.I().getBoolean("ifhaslogin", true)){
			if (!IMConnectorManager.getInstance().isConnected()) {
				IMConnectorManager.getInstance().connect();
			}
		}
	}
	
	private  void getToken() {
		
		// Without a user there is no message-center address to call, so nothing is fetched.
		if (jyUser == null) {
			Log.e("MainActivity", "getToken jyUser is null");
			return;
		}
		
		// The secret and app id are sent as query parameters of a GET to the user's message-center
		// base address.
		String baseurl = jyUser.getMsgcenterUrl()+"/index.php?r=openapi/token/getAccessToken";
		String url = baseurl + "&secret=" + jyUser.getMsgcenterSecret()
				+"&appid="+ jyUser.getMsgcenterAppid();
		FinalHttp http = new FinalHttp();
		http.get(url, new AjaxCallBack<String>() {
			@Override
			public void onStart() {
				super.onStart();
			}
			
			@Override
			public void onSuccess(String s) {
				super.onSuccess(s);
				try {
					JSONObject json = new JSONObject(s);
					// Only a "000000" code stores the token, keyed by person id plus "token" so
					// each account keeps its own; any other code or bad JSON leaves the previous
					// token in place.
					if (json.getString("code").equals("000000")) {
						String token = json.getJSONObject("data").getString("access_token");
						EyuPreference.I().putString(jyUser.getPersonid()+"token", token);
					}
				} catch (Exception e) {
						e.printStackTrace();
				}
			}
	
			@Override
			public void onFailure(java.lang.Throwable t, int errorNo,
					String strMsg) {
				super.onFailure(t, errorNo, strMsg);
			}
		});
	}

	private void getUserSession() {
		if(jyUser!=null){
			
			// Accounts flagged as third-party logins refresh by repeating that login, and
			// refreshUserInfo then saves the new session id with the rest of the profile.
			boolean thirdLoginFlag = EyuPreference.I().getBoolean("third_login_flag", false);
			if(thirdLoginFlag){
				loginThird();
			}else{
				FinalHttp http = new FinalHttp();
				// The password goes in the form body, not in the address.
				AjaxParams params = new AjaxParams();
				params.put("loginPlatformCode", jyUser.getLoginPlatformCode());
				params.put("username", jyUser.getAccount());
				params.put("password", EyuPreference.I().getPwd());
				http.post(HttpActions.GET_USESSIONID, params, new AjaxCallBack<String>() {
					@Override
					public void onSuccess(String s) {
						super.onSuccess(s);
						if(!TextUtils.isEmpty(s)){
							try {
								JSONObject jsonObject = new JSONObject(s);
								String result = jsonObject.getString("result");
								// A missing "result" key or malformed JSON throws and is
								// swallowed, leaving the stored session id unchanged.
								if(!TextUtils.isEmpty(result)&&result.equals("000000")){
									String usessionid= jsonObject.getString("usessionid");
									EyuPreference.I().putString("usessionid", usessionid);
								}
							} catch (Exception e) {
							}
						}
					}
	
					@Override
					public void onFailure(java.lang.Throwable t, int errorNo,String strMsg) {
						super.onFailure(t, errorNo, strMsg);
					}
				});
			}
		}
	}

	/**
	 * Called by EventBus on the main thread for every posted Bundle, including the ones this class
	 * posts; "work" refreshes the study-tab dot and "broadcast" shows or hides the overlay.
	 */
	public void onEventMainThread(Bundle bundle) {
		if (bundle != null) {
			String broadcast = bundle.getString("broadcast");
			String work = bundle.getString("work");
			if("net.cylalix.app.eyu.broadcast.WORK".equals(work)){
				setWorkDot();
			}
			if(DISPLAY_SHADOW.equals(broadcast)){
				mShadow.setVisibility(View.VISIBLE);
			}else if(DISSMISS_SHADOW.equals(broadcast)){
				mShadow.setVisibility(View.GONE);;
			}
		}
	}

	/**
	 * Teachers never get this dot; for other types tab 1 shows it while the per-person "other"
	 * work counter is above zero and hides it at zero.
	 */
	private void setWorkDot() {
		int otherUnread = EyuPreference.I().getInt("net.cylalix.app.eyu.broadcast.WORK"+"other"+jyUser.getPersonid(), 0);
		if (!jyUser.getUsertype().equals(UserType.TEACHER.toString())) {
			if(otherUnread>0){
				mTabHost.getTabWidget().getChildTabViewAt(1).findViewById(R.id.tipDot).setVisibility(View.VISIBLE);
			}else {
				mTabHost.getTabWidget().getChildTabViewAt(1).findViewById(R.id.tipDot).setVisibility(View.GONE);
			}
		}
	}

	/**
	 * With unread alerts a numbered badge replaces the plain dot on tab 1 for students and tab 2
	 * for others, and a per-person flag records that it is up. For example, 12 unread gives the
	 * wider reddot2 background and the text "12", while 1 to 9 use reddot.
	 */
	private void setDiscoveryDot() {
		int unread = EyuPreference.I().getInt("alertMsg" + EyuPreference.I().getPersonId(), 0);
		if(unread > 0){
			EyuPreference.I().putBoolean("DiscoveryDot"+jyUser.getPersonid(), true);
			if (jyUser.getUsertype().equals(UserType.STUDENT.toString())) {
				mTabHost.getTabWidget().getChildTabViewAt(1).findViewById(R.id.tipDot).setVisibility(View.GONE);
				TextView tx = (TextView) mTabHost.getTabWidget().getChildTabViewAt(1).findViewById(R.id.tip);
				tx.setVisibility(View.VISIBLE);
				if (unread <= 9) {
					tx.setBackgroundResource(R.drawable.reddot);
				}
				if(unread > 9) {
					tx.setBackgroundResource(R.drawable.reddot2);
				}
				tx.setText(""+unread);
			} else {
				mTabHost.getTabWidget().getChildTabViewAt(2).findViewById(R.id.tipDot).setVisibility(View.GONE);
				TextView tx = (TextView) mTabHost.getTabWidget().getChildTabViewAt(2).findViewById(R.id.tip);
				tx.setVisibility(View.VISIBLE);
				if (unread <= 9) {
					tx.setBackgroundResource(R.drawable.reddot);
				}
				if(unread > 9) {
					tx.setBackgroundResource(R.drawable.reddot2);
				}
				tx.setText(""+unread);
			}
		}else{
			// With no unread alerts the numbered badge is hidden on tab 2 for students or tab 3
			// for others, and the plain dot there follows the archive-message count.
			int archiveNum = EyuPreference.I().getInt(UserMsgTask.ALERTARCHIVEMSGDOT,0);
			EyuPreference.I().putBoolean("DiscoveryDot"+jyUser.getPersonid(), false);
			if (jyUser.getUsertype().equals(UserType.STUDENT.toString())) {
				mTabHost.getTabWidget().getChildTabViewAt(2).findViewById(R.id.tip).setVisibility(View.GONE);
				if(archiveNum > 0){
					mTabHost.getTabWidget().getChildTabViewAt(2).findViewById(R.id.tipDot).setVisibility(View.VISIBLE);
				}else {
					mTabHost.getTabWidget().getChildTabViewAt(2).findViewById(R.id.tipDot).setVisibility(View.GONE);
				}
			} else {
				mTabHost.getTabWidget().getChildTabViewAt(3).findViewById(R.id.tip).setVisibility(View.GONE);
				if(archiveNum > 0){
					mTabHost.getTabWidget().getChildTabViewAt(3).findViewById(R.id.tipDot).setVisibility(View.VISIBLE);
				}else {
					mTabHost.getTabWidget().getChildTabViewAt(3).findViewById(R.id.tipDot).setVisibility(View.GONE);
				}
			}
		}
		
	}
	
	/**
	 * Set once in onCreate from storage; refreshUserInfo saves its results to preferences and does
	 * not replace this object.
	 */
	JyUser jyUser;

	/**
	 * One-time cleanup guarded by the "initDBUpdate" preference: history rows of type 24 or 25 are
	 * deleted, message rows of those types get a read time of now, and all contacts are removed.
	 * The flag is written last, so if any step throws the whole cleanup runs again on the next
	 * call.
	 */
	private void initDBUpdate() {
		boolean isDBUpdate = EyuPreference.I().getBoolean("initDBUpdate",false);
		if (!isDBUpdate) {
			DaoSession session = EyuApplication.I.getDaoSession();
			HistoryDao historyDao = session.getHistoryDao();
			QueryBuilder<net.cylalix.app.eyu.db.Message> hqb = historyDao.queryBuilder();
			hqb.where(hqb.or(HistoryDao.Properties.Type.eq(24),HistoryDao.Properties.Type.eq(25)));
			List<net.cylalix.app.eyu.db.Message> hlist = hqb.list();
			if (hlist != null && hlist.size() > 0) {
				historyDao.deleteInTx(hlist);
			}
			MessageDao messageDao = session.getMessageDao();
			QueryBuilder<net.cylalix.app.eyu.db.Message> mqb = messageDao.queryBuilder();
			mqb.where(mqb.or(MessageDao.Properties.Type.eq(24),MessageDao.Properties.Type.eq(25)));
			List<net.cylalix.app.eyu.db.Message> mlist = mqb.list();
			if(mlist!=null&&mlist.size()>0){
				for(net.cylalix.app.eyu.db.Message m:mlist){
					m.setReadTime(System.currentTimeMillis());
					messageDao.update(m);
				}
			}
			session.getContactDao().deleteAll();
			EyuPreference.I().putBoolean("initDBUpdate", true);
		}
	}

	private void initUI() {
		mShadow = (RelativeLayout) findViewById(R.id.layout_shadow);
		Gateway gateway = (Gateway) EyuApplication.I.readObject("eyu.gateway");
		String userType= "";
		if(jyUser!=null){
			userType = jyUser.getUsertype();
		}
		// Students and parents get a study tab second; every other type gets a resource tab, which
		// is the netdisk screen when isUseResources() is true and the resources screen when it is
		// false.
		if(userType.equals(UserType.STUDENT.toString())||userType.equals(UserType.PARENT.toString())){
			fragmentArray = new Class[] {MessageFragment.class,
					WorkStudentHomeFragment.class, GatewayFragment2.class, MeFragment.class };
			iconArray = new int[] { R.drawable.tab_sms_selector,R.drawable.tab_learn_selector,
			R.drawable.tab_discovery_selector,R.drawable.tab_setting_selector };
			// The third tab uses the stored gateway's portal name when present and non-empty,
			// otherwise the default discovery title.
			if(gateway!=null&&!TextUtils.isEmpty(gateway.getMicroportaname())) {
				titleArray = new String[] { "消息","学习", gateway.getMicroportaname(),"我" };
			} else {
				titleArray = new String[] { "消息","学习", "发现","我" };
			}
		} else {
			jyUser.getArtAlb();
			if (!jyUser.isUseResources()) {
				fragmentArray = new Class[]{MessageFragment.class, ResourcesFragment.class, GatewayFragment2.class, MeFragment.class};
			} else {
				fragmentArray = new Class[] {MessageFragment.class,
					NetdiskMainFragment.class, GatewayFragment2.class, MeFragment.class };
			}
			iconArray = new int[] { R.drawable.tab_sms_selector,R.drawable.tab_work_selector,
			R.drawable.tab_discovery_selector,R.drawable.tab_setting_selector };
			if(gateway!=null&&!TextUtils.isEmpty(gateway.getMicroportaname())) {
				titleArray = new String[] {"消息","资源", gateway.getMicroportaname(), "我" };
			} else {
				titleArray = new String[] { "消息","资源", "发现", "我" };
			}
		}

		mTabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
		mTabHost.setup(this, getSupportFragmentManager(), R.id.container);
		mTabHost.getTabWidget().setDividerDrawable(null);
		int count = fragmentArray.length;
		for (int i = 0; i < count; i++) {
			// Each tab's tag is its fragment's simple class name, which is what onTabChanged
			// compares against.
			TabHost.TabSpec tabSpec = mTabHost.newTabSpec(fragmentArray[i].getSimpleName()).setIndicator(getTabItemView(i));
			mTabHost.addTab(tabSpec, fragmentArray[i], null);
		}
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
		intentFilter.addAction(Intent.ACTION_SCREEN_ON);
		intentFilter.addAction("notification_cancelled");
		intentFilter.addAction("notification_clicked");
		// Covers connectivity and screen events plus the two actions broadcast by the download
		// notification's PendingIntents.
		registerReceiver(broadcastReceiver, intentFilter);
		// A requested tab is applied first, but for students tab 1 is then selected, so a student
		// always starts on the study tab.
		if(tIndex != -1){
			mTabHost.setCurrentTab(tIndex);
		}
		if(userType.equals(UserType.STUDENT.toString())){
			mTabHost.setCurrentTab(1);
		}
		mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			
			@Override
			public void onTabChanged(String tabId) {
				// Every tab switch zeroes the shared "other" work counter before any tab-specific
				// event is posted.
				EyuPreference.I().putInt("net.cylalix.app.eyu.broadcast.WORK"+"other", 0);
					if(tabId.equals("WorkFragment")){
						Bundle bundle = new Bundle();
						bundle.putString("broadcast", "net.cylalix.app.eyu.broadcast.WORKfRAGMENT");
						EventBus.getDefault().post(bundle);
					}else if (tabId.equals(NetdiskMainFragment.class.getSimpleName())) {
						// Entering the netdisk tab posts a visibility flag so that screen can
						// react to being shown.
						Bundle bundle = new Bundle();
						bundle.putBoolean("NetdiskMainFragmentVisiable", true);
						EventBus.getDefault().post(bundle);
					}
			}
		});
		
		// Starts the background re-login; its result arrives later through refreshUserInfo.
		checkLogin();
	}

	/**
	 * Only tab indexes 0 and 1 are honoured. When that tab is already showing, no tab change will
	 * fire, so the refresh bundle is posted directly. Any other index keeps the current tab.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		int tabIndex = intent.getIntExtra("tabIndex", -1);
		int oldTab = mTabHost.getCurrentTab();
		if(tabIndex == 0){
			if(oldTab==0){
				Bundle bundle = new Bundle();
				bundle.putString("broadcast", "net.cylalix.app.eyu.broadcast.WORKfRAGMENT");
				EventBus.getDefault().post(bundle);
			}
			mTabHost.setCurrentTab(0);
		}else if (tabIndex == 1) {
			if(oldTab==1){
				Bundle bundle = new Bundle();
				bundle.putString("broadcast", "net.cylalix.app.eyu.broadcast.WORKfRAGMENT");
				EventBus.getDefault().post(bundle);
			}
			mTabHost.setCurrentTab(1);
		}
	}

	/**
	 * An empty title leaves the default text and no icon; tab 0's tip view is kept in the public
	 * tipView field.
	 */
	private View getTabItemView(int index) {
		View view = LayoutInflater.from(this).inflate(R.layout.main_tab_item,null);
		if(!TextUtils.isEmpty(titleArray[index])){
			TextView textView = (TextView) view.findViewById(R.id.tab_item);
			textView.setText(titleArray[index]);
			textView.setCompoundDrawablesWithIntrinsicBounds(0, iconArray[index], 0, 0);
		}
		if(index == 0){
			tipView = (TextView) view.findViewById(R.id.tip);
		}
		return view;
	}
	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		private boolean firstRun = true; // 忽略注册后收到的第一次广播
		@Override
		public void onReceive(Context context, Intent intent) {
			// The connectivity broadcast is sticky, so registering delivers the current state at
			// once; that first delivery is the one skipped.
			if(firstRun){
				firstRun = false;
			}else{
				// With a usable network the image memory cache is cleared and IM reconnected; with
				// none the IM connection is shut down.
				if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
					ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
					NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
					if (activeNetInfo != null && activeNetInfo.isAvailable()) {
						ImageLoader.getInstance().clearMemoryCache();
						reStartConnect();
					} else {
						IMConnectorManager.getInstance().quit();
					}
				} else if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
					// 熄屏时不做处理
				} else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
					reStartConnect();
				} else if(intent.getAction().equals("notification_cancelled")){
					// Records that the progress notification was swiped away, which stops further
					// progress from re-posting it until the download reaches 100%.
					EyuPreference.I().putBoolean("is_clear", true);
				}else if(intent.getAction().equals("notification_clicked")){
					// A tap on the notification installs the APK only if the finished file exists.
					installAPK();
				}
			}
		}
	};
	
	/**
	 * Runs on exit: rows with state 0 and type 0, 1, 2, 17 or 18 are set to state 2 in one
	 * transaction. The session cache is then cleared, and onPostExecute shuts the application down
	 * on the main thread.
	 */
	private class StateTask extends AsyncTask<Void, Integer, Boolean> {
		@Override
		protected Boolean doInBackground(Void... params) {
			DaoSession daoSession = EyuApplication.I.getDaoSession();
			MessageDao messageDao = daoSession.getMessageDao();
			QueryBuilder<net.cylalix.app.eyu.db.Message> mQb = messageDao.queryBuilder();
			Integer[] inValues = new Integer[]{0,1,2,17,18};
			mQb.where(MessageDao.Properties.State.eq(0), MessageDao.Properties.Type.in(inValues));
			List<net.cylalix.app.eyu.db.Message> mList = mQb.list();
			if(mList!=null&&mList.size()>0){
				for(net.cylalix.app.eyu.db.Message m:mList){
					m.setState(2);
				}
				messageDao.updateInTx(mList);
			}
			daoSession.clear();
			return null;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// 退出程序
			EyuApplication.I.appExit();
		}
	}
	
	/**
	 * Cancelling the timers ends their threads; otherwise they would keep posting to handler after
	 * the activity is destroyed.
	 */
	@Override
	protected void onDestroy() {
		if (broadcastReceiver != null) {
			unregisterReceiver(broadcastReceiver);
		}
		EventBus.getDefault().unregister(this);
		if (mReStartConnectTimer != null) {
			mReStartConnectTimer.cancel();
		}
		if (mRefreshUsessionidTimer != null) {
			mRefreshUsessionidTimer.cancel();
		}
		if (mGetTokenTimer != null) {
			mGetTokenTimer.cancel();
		}
		super.onDestroy();
	}
	
	private void checkLogin() {
		if (needLogin) {
			boolean thirdLoginFlag = EyuPreference.I().getBoolean("third_login_flag", false);
			if(thirdLoginFlag){
				loginThird();
			}else{
				login();
			}
		}
	}
	
	/**
	 * Repeats a third-party login from the stored type and uid, passing the last two arguments
	 * empty; only a finished load is acted on, and errors are ignored.
	 */
	private void loginThird() {

		String loginType = EyuPreference.I().getString("third_login_type", "");
		String thirdUid = EyuPreference.I().getString("third_login_uid", "");
		LoginThirdManager manager = new LoginThirdManager();
		manager.setOnWebLoadListener(new  AbstractWebLoadManager.OnWebLoadListener<String>() {
			@Override
			public void OnStart() {

			}
			@Override
			public void OnError(String error) {
			}
			@Override
			public void OnEnd(String result) {
				refreshUserInfo(result);
			}
		});
		manager.sendLogin(loginType,thirdUid,"","");
	
	}

	/**
	 * Replays the stored account and password with a 30-second timeout, adding the platform code
	 * remembered under the account name only when present. Failures are dropped, leaving the
	 * current session as it was.
	 */
	private void login() {
		String acc = EyuPreference.I().getAccount();
		String pwd = EyuPreference.I().getPwd();
		AjaxParams params = new AjaxParams();
		params.put("studentCanLogin", "true");
		params.put("username", acc);
		params.put("password", pwd);
		String platformCode = EyuPreference.I().getString(EyuPreference.I().getAccount()+"_platformCode", "");
		if(!TextUtils.isEmpty(platformCode)){
			params.put("platformCode", platformCode);
		}
		FinalHttp http = new FinalHttp();
		http.configTimeout(30000);
		http.post(HttpActions.LOGIN, params, new AjaxCallBack<String>() {
			@Override
			public void onStart() {
			}

			@Override
			public void onLoading(long count, long current) {
			}

			@Override
			public void onSuccess(String t) {
				refreshUserInfo(t);
			}

			@Override
			public void onFailure(java.lang.Throwable t, int errorNo, String strMsg) {
			}
		});
	}

	/**
	 * On result "000000" the user type is normalised and the session id and service hosts saved.
	 * "301003", any other result, or a null user shows a toast, opens LoginActivity and finishes
	 * this screen.
	 */
	private void refreshUserInfo(String result) {

		if(!TextUtils.isEmpty(result)){
			try {
				JyUser user = JyUser.parseJSON(result);
				if(user!=null&&user.getResult().equals("000000")){
					EyuPreference.I().setPersonId(user.getPersonid());
					String userType = user.getUsertype();
					String classid = user.getClassid();
					String orgid = user.getOrgid();
					user.getAreaCode();
					// For example, a type other than parent or student with an org id but no class
					// id becomes EDUCATOR, with neither becomes VISITOR, and with both TEACHER. A
					// parent or student without a class id becomes PVISITOR, and an empty type
					// becomes VISITOR.
					if(TextUtils.isEmpty(userType)){
						userType = UserType.VISITOR.toString();
					} else if(userType.equals(UserType.PARENT.toString())){
						if(TextUtils.isEmpty(classid)){
							userType = UserType.PVISITOR.toString();
						}
					} else if(userType.equals(UserType.STUDENT.toString())){
						if(TextUtils.isEmpty(classid)){
							userType = UserType.PVISITOR.toString();
						}
					} else {
						userType = UserType.TEACHER.toString();
						if(TextUtils.isEmpty(orgid)){
							userType = UserType.VISITOR.toString();
						} else if(TextUtils.isEmpty(classid)){
							userType = UserType.EDUCATOR.toString();
						}
					}
					EyuPreference.I().setUserType(userType);
					EyuPreference.I().setAccount(user.getAccount());
					EyuPreference.I().putString("usessionid", user.getUsessionid());
					
					// Each server address replaces the matching static host only when non-empty,
					// and the matching init method is then called with the new value in place.
					if (user.getCmsFtUrl() != null && !user.getCmsFtUrl().equals("")) {
						HttpActions.NETDISK_CMS_FT = user.getCmsFtUrl();
						HttpActions.init_NETDISK_CMS_FT();
					}
					if (user.getCmsGatewayUrl() != null && !user.getCmsGatewayUrl().equals("")) {
						HttpActions.NETDISK_CMS_GATEWAY = user.getCmsGatewayUrl();
						HttpActions.init_NETDISK_CMS_GATEWAY();
					}
					if (user.getAmsUrl() != null && !user.getAmsUrl().equals("")) {
						HttpActions.HOST_AMS_WORKS =  user.getAmsUrl();
						HttpActions.init_HOST_AMS_WORKS();
					}
				} else if(user!=null&&user.getResult().equals("301003")) {
					Toast.makeText(MainActivity.this, "密码错误,请重新登录", Toast.LENGTH_SHORT).show();
					nextPage(LoginActivity.class, true);
				} else {
					Toast.makeText(MainActivity.this, "账号或密码错误,请重新登录", Toast.LENGTH_SHORT).show();
					nextPage(LoginActivity.class, true);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	private void nextPage(Class<?> clazz, boolean needFinish) {
		Intent intent = new Intent(this, clazz);
		startActivity(intent);
		if (needFinish) {
			this.finish();
		}
	}

	/**
	 * For example, presses at 0 and 2500 ms exit the app, while presses at 0 and 3500 ms only show
	 * the toast again and restart the window.
	 */
	@Override
	public void onBackPressed() {
		if((System.currentTimeMillis() - mLastExitTime) < 3000){
			new StateTask().execute();
		}else{
			mLastExitTime = System.currentTimeMillis();
			Toast.makeText(this, R.string.str_exit_toast, Toast.LENGTH_SHORT).show();
		}
	}
	
    @Override
    protected void onResume() {
    	// The check runs on the first resume and after "isExit" was set, never while a download is
    	// marked in progress; clearing the flag afterwards limits it to once per such return.
    	if(isFirstStart||EyuPreference.I().getBoolean("isExit", false)){
    		Log.d("T9", " isDownloading = " +(!EyuPreference.I().getBoolean("isDownloading", false)));
    		if(!EyuPreference.I().getBoolean("isDownloading", false)){
    			checkUpdate();
    		}
    		isFirstStart = false;
    		EyuPreference.I().putBoolean("isExit", false);
    	}
        setWorkDot();
        appStartStatistics();
    	super.onResume();
    }
	//应用启动的统计
	private void appStartStatistics(){
		// Posts the profile to the login log on every resume with a 30-second timeout; gender is
		// always empty and the response is only logged.
		if (jyUser != null) {
			AjaxParams params = new AjaxParams();
	        params.put("personid", jyUser.getPersonid());
	        params.put("account", jyUser.getAccount());
	        params.put("name", jyUser.getName());
	        params.put("usertype", jyUser.getUsertype());
	        params.put("gender", "");//性别
	        params.put("classid", jyUser.getClassid());
	        params.put("classname", jyUser.getClassname());
	        params.put("orgaid", jyUser.getOrgid());
	        params.put("organame", jyUser.getOrganame());
	        params.put("mobnum", jyUser.getMobnum());
	        params.put("areaCode", jyUser.getAreaCode());
	        params.put("areaName", jyUser.getAreaName());
	        params.put("platformCode", jyUser.getPlatformCode());
	        params.put("loginPlatformCode", jyUser.getLoginPlatformCode());
	        params.put("orgatype", jyUser.getOrgatype());
	        Log.d("T9", " params = " + params.toString());
	        
	        FinalHttp http = new FinalHttp();
	        http.configTimeout(30000);
	        http.post(HttpActions.LOGIN_LOG, params, new AjaxCallBack<String>() {

	            @Override
	            public void onSuccess(String s) {
	                super.onSuccess(s);
	                Log.d("T9", " onSuccess = " + s);
	            }
	            
	            @Override
	            public void onFailure(java.lang.Throwable t, int errorNo,
	            		String strMsg) {
	            	super.onFailure(t, errorNo, strMsg);
	            	Log.d("T9", " onFailure = " + errorNo + " strMsg = " + strMsg);
	            }
			});
		}
	}
	private void checkUpdate() {
		FinalHttp http = new FinalHttp();
		AjaxParams params = new AjaxParams();
		params.put("versionCode", String.valueOf(EduTools.getVersionCode(this)));
		params.put("districtId", jyUser.getAreaCode());
		params.put("schoolId", jyUser.getOrgid());	// 学校id
		params.put("role", jyUser.getUsertype());

		String headCode = "";
		try {
			// The manifest's "HeadCode" meta-data is added only when present and non-empty.
			headCode = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA).metaData.getString("HeadCode");
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		if(!TextUtils.isEmpty(headCode)){
			params.put("headCode", headCode);
		}
		
		http.post(HttpActions.VERSIONUPDATE, params, new AjaxCallBack<String>() {
			@Override
			public void onStart() {
			}

			@Override
			public void onSuccess(String t) {
				Log.d("T9", " update version  info = " + t);
				if(!TextUtils.isEmpty(t)){
					AppInfo info = AppInfo.parseJSON(t);
					
					// The flag is saved before branching, whichever path follows.
					boolean hasUpdate =  isUpdate(info);
					EyuPreference.I().putBoolean("hasNewVersion", hasUpdate);
					
					// Update way 0 downloads without asking. Every other case, including an
					// unparsable response, first deletes stale APKs when no newer version is
					// offered, then prompts only if isUpdate passed.
					if (info != null && info.getUpdateWay() == 0) {	// 直接下载
						if (hasUpdate) {
							downloadFile(info);
						}
					} else {							// 提示升级
						deletOldApkFile(info);
						if (hasUpdate) {
							showUpdatedialog(info);
						}
					}
				}
			}

			@Override
			public void onFailure(java.lang.Throwable t, int errorNo,
					String strMsg) {

			}
		});
	}

	/**
	 * Only update way 1 is throttled. Frequency "0" always passes, "1" needs 12 hours since the
	 * stored time, "2" 48 hours and "3" 72 hours, and unknown codes use 12. A stored time of 0
	 * always passes. The time is overwritten on every way-1 check, so with "2" and checks 30 hours
	 * apart only the first passes. Other ways reset the time to 0.
	 */
	private boolean isUpdate(AppInfo info) {
		boolean result = false;
		if (info != null) {
			int updateWay = info.getUpdateWay();	//	升级类型
			String frequency = info.getUpdateFrequency();
			boolean isExceedTime = true;			//	频率时间是否超过设置
			if (updateWay == 1) {		
				long time = EyuPreference.I().getLong("frequency", 0);
				if (frequency.equals("0")) {
					isExceedTime = true;
				} else if (frequency.equals("1")) {
					isExceedTime = time == 0 || (System.currentTimeMillis() - time) > 12 * (60 * 60 * 1000);
				} else if (frequency.equals("2")) {
					isExceedTime = time == 0 || (System.currentTimeMillis() - time) > 2 * 24 * (60 * 60 * 1000);
				} else if (frequency.equals("3")) {
					isExceedTime = time == 0 || (System.currentTimeMillis() - time) > 3 * 24 * (60 * 60 * 1000);
				} else {
					isExceedTime = time == 0 || (System.currentTimeMillis() - time) > 12 * (60 * 60 * 1000);
				}
				EyuPreference.I().putLong("frequency", System.currentTimeMillis());
			} else {
				EyuPreference.I().putLong("frequency", 0);
			}
			result = isNeedUpdate(info)&&isExceedTime;
		}

		return result;
	}
	private boolean isNeedUpdate(AppInfo info) {
		boolean result = false;
		if (info != null) {
			String downUrl = info.getDownUrl();
			boolean validUrl = false;
			if (!TextUtils.isEmpty(downUrl) && (downUrl.startsWith("http://") || downUrl.startsWith("https://"))) {
				validUrl = true;
			}
			int versionCode = EduTools.getVersionCode(this);
			int serverVersion = info.getVersioncode();
			result = serverVersion > versionCode && validUrl; 				//新版本的版本号比旧版本大
		}
		return result;
	}
	/**
	 * Deletes every .apk in the download folder when no newer valid version is offered, which
	 * includes a null info.
	 */
	private void deletOldApkFile(AppInfo info) {
		String target;
		if (!isNeedUpdate(info)) {
			target = LocalFileControl.getInstance(this).getFilePath();
			File f = new File(target);
			File[] files = f.listFiles(new FilenameFilter() {
				@Override
				public boolean accept(File dir, String filename) {
					return filename != null && filename.endsWith(".apk");
				}
			});
			if (files != null) {
				for (File file : files) {
					file.delete();
				}
			}
		}
	}
	/**
	 * Content is set after show() so the dialog's own layout, installed when it is first shown,
	 * does not replace it. For update way 2 either button also finishes all activities, and
	 * setCancelable(false) keeps back from dismissing it.
	 */
	private void showUpdatedialog(final AppInfo info) {
		final AlertDialog updateDialog = new AlertDialog.Builder(this).create();
		updateDialog.show();
		Window window = updateDialog.getWindow();
		window.setContentView(R.layout.upgrade_dialog_view);
		RelativeLayout layout = (RelativeLayout)window.findViewById(R.id.layout);
		layout.setBackgroundColor(0);
		TextView content = (TextView) window.findViewById(R.id.update_content);
		if (!TextUtils.isEmpty(info.getFixContent())) {
			String updateTxt = info.getFixContent();
			content.setText(updateTxt);
		}

		window.findViewById(R.id.update_id_ok).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						updateDialog.dismiss();
						if (NetWorkUtil.networkType(MainActivity.this) == 0) {
							Toast.makeText(MainActivity.this, "您正使用手机流量下载...",
									Toast.LENGTH_SHORT).show();
						}
						if (info.getUpdateWay() == 2) {
							EyuApplication.I.finishAllActivity();
						}
						downloadFile(info);

					}
				});
		Button cancelBtn = (Button) window.findViewById(R.id.update_id_cancel);
			cancelBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					updateDialog.dismiss();
					if (info.getUpdateWay() == 2) {
						EyuApplication.I.finishAllActivity();
					}
				}
			});
		updateDialog.setCancelable(false);
	}
    /**
     * msg.what carries the percentage. Below 100 it updates the text and bar, for example 25 shows
     * "25%(2.50MB/10.00MB)". Exactly 100 hides the bar, shows the finished text and calls
     * installAPK, and values above 100 are ignored.
     */
    private Handler updateHandler = new Handler(){
        public void handleMessage(Message msg) {
        	super.handleMessage(msg);
        	if(msg.what==100){
        		mDownloadApkNotification.contentView.setTextViewText(R.id.notify_updata_size,"100%(" + mFileTotal + "/"+ mFileTotal + ")");
        		 mDownloadApkNotification.contentView.setViewVisibility(R.id.update_finish, View.VISIBLE);
				 mDownloadApkNotification.contentView.setTextViewText(R.id.update_finish, "已成功下载学习助手， 点击安装");
        		 mDownloadApkNotification.contentView.setViewVisibility(R.id.notify_updata_progress, View.GONE);
        		 mNotificationManager.notify(541324229,mDownloadApkNotification);
        		 installAPK();
        	}else if(msg.what<100){
        		mDownloadApkNotification.contentView.setTextViewText(R.id.notify_updata_size, msg.what + "%(" + mDownloadCurrentSize + "/"+ mFileTotal + ")");
        		mDownloadApkNotification.contentView.setProgressBar(R.id.notify_updata_progress, 100, msg.what, false);
        		mNotificationManager.notify(541324229,mDownloadApkNotification);
        	}
        };
    };
	private void downloadFile(final AppInfo info) {
		if(info!=null){
			String downurl = info.getDownUrl();
			mHttpUtils = new HttpUtils();
			if (!TextUtils.isEmpty(info.getDownUrl())) {
				// Both paths append the URL's last segment, slash included, to the download
				// folder. For example, ".../v2.apk" gives folder + "/v2.apk" and folder +
				// "/v2.apk_temp", so an unfinished file never passes the exists check below.
				target = LocalFileControl.getInstance(this).getFilePath()
						+ downurl.substring(downurl.lastIndexOf("/"));
				tempTarget = LocalFileControl.getInstance(this).getFilePath()
						+ downurl.substring(downurl.lastIndexOf("/")) + "_temp";
				Log.d("T9", " save target = " + target);

				// A complete file from an earlier run skips the network and goes straight to
				// installAPK.
				if (!TextUtils.isEmpty(target) && new File(target).exists()) {
					installAPK();
				} else {
					initNotifyCation();
					// The two flags are xUtils' auto-resume and auto-rename options; data lands at
					// the temp path and is moved to target only in onSuccess.
					mDownloadHandler = mHttpUtils.download(downurl, tempTarget,true, true, new RequestCallBack<File>() {
							@Override
							public void onSuccess(ResponseInfo<File> responseInfo) {
								if(!TextUtils.isEmpty(tempTarget)){
									File file = new File(tempTarget);
									if(file.exists()){
										file.renameTo(new File(target));
										file.delete();
									}
								}
							}
	
							@Override
							public void onFailure(HttpException error, String msg) {
								// Clearing the in-progress flag lets the next resume check again;
								// the progress notification is removed.
								EyuPreference.I().putBoolean("isDownloading", false);
								mNotificationManager.cancel(541324229);
							}
	
							@Override
							public void onStart() {
								super.onStart();
								EyuPreference.I().putBoolean("isDownloading", true);
							}
	
							@Override
							public void onLoading(long total, long current,
									boolean isUploading) {
								super.onLoading(total, current, isUploading);
								// current and total are longs, so 100 * current does not overflow
								// before the cast; for example, 5242880 of 10485760 gives 50.
								int schedule = (int) (100 * current / total);
								mDownloadCurrentSize = formatFileSize(current);
								mFileTotal = formatFileSize(total);
								Log.d("T9", " download total = " + mFileTotal+ " current = " + mDownloadCurrentSize + " schedule = " + schedule);
								Log.d("T9", " info.getUpdateWay() = " + info.getUpdateWay() + " is_clear = " + !EyuPreference.I().getBoolean("is_clear", false));
								
								// Once the user dismissed the notification, progress no longer
								// reaches it.
								if (!EyuPreference.I().getBoolean("is_clear", false)) {
									updateHandler.sendEmptyMessage(schedule);
								}
								// At 100% both flags are reset, so the next download starts with a
								// visible notification.
								if (schedule == 100) {
									EyuPreference.I().putBoolean("isDownloading", false);
									EyuPreference.I().putBoolean("is_clear", false);
								}
							}
						});
				}
			}
		}
	}
	/**
	 * Both PendingIntents use request code 0 but different actions, so the system keeps them
	 * apart; each is delivered to broadcastReceiver. The bar starts indeterminate until the first
	 * progress message.
	 */
	private void initNotifyCation(){
		mNotificationManager =
				  (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this);
		mBuilder.setTicker("学习助手开始下载");
		mBuilder.setAutoCancel(true);
		Intent deleteIntent = new Intent();
		deleteIntent.setAction("notification_cancelled");
		PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, deleteIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		mBuilder.setDeleteIntent(pendingIntent);
		Intent clickIntent = new Intent();
		clickIntent.setAction("notification_clicked");
		PendingIntent clickePendingIntent = PendingIntent.getBroadcast(this, 0, clickIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		mBuilder.setContentIntent(clickePendingIntent);
		mBuilder.setSmallIcon(R.drawable.ic_launcher);
		RemoteViews remoteViews = new RemoteViews(getPackageName(), R.layout.download_apk_notify_view);
		remoteViews.setTextViewText(R.id.notify_updata_values_tv, "学习助手");
		remoteViews.setProgressBar(R.id.notify_updata_progress, 100, 1, true);
		mBuilder.setContent(remoteViews);
		mDownloadApkNotification = mBuilder.build();
		// updateHandler and the failure callback use this same id, so they update or cancel this
		// one notification.
		mNotificationManager.notify(541324229, mDownloadApkNotification);
	}
	/**
	 * A file that fails the signature check is deleted rather than offered, so a later attempt
	 * downloads it again.
	 */
	private void installAPK() {
		if(!TextUtils.isEmpty(target)&&new File(target).exists()){
			if (!hasSameSignature(target)) {
				new File(target).delete();
				return;
			}
			Intent it = new Intent(Intent.ACTION_VIEW);
		    it.setDataAndType(Uri.parse("file://" + target),"application/vnd.android.package-archive");
		    it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		    startActivity(it);
		}
	}
	/**
	 * The archive's package name and its whole signature array, compared in order, must both match
	 * the installed app. A lookup failure or missing signatures count as a mismatch.
	 */
	private boolean hasSameSignature(String apkPath) {
		try {
			PackageManager pm = getPackageManager();
			PackageInfo archive = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_SIGNATURES);
			PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
			if (archive == null || archive.signatures == null || archive.signatures.length == 0
					|| installed == null || installed.signatures == null) {
				return false;
			}
			if (!getPackageName().equals(archive.packageName)) {
				return false;
			}
			return Arrays.equals(archive.signatures, installed.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
	/**
	 * Thresholds are powers of 1024 and "#.00" prints two decimals; for example, 1536 gives
	 * "1.50KB" and 3221225472 gives "3.00G".
	 */
	public String formatFileSize(long fileS) {
        String fileSizeString="";
        DecimalFormat df = new DecimalFormat("#.00");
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
