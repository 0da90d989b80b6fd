/*
 * Hosts a pull-to-refresh WebView that shows a portal page whose address comes from a gateway
 * request, and turns taps on special links in that page into native screens. On view creation the
 * stored user and the version code are read, then initUI wires the retry image and initParams sets
 * up the WebView, loading the cached portal address first. refreshGateway is started by a
 * pull-down, a tap on the retry image or an EventBus bundle; it fetches the gateway, caches it and
 * reloads the page. shouldOverrideUrlLoading dispatches on the last path segment of each link,
 * with the camera scan gated by a runtime permission flow and some links sent through ssoLoigin to
 * fetch a ticket before opening.
 */
package net.cylalix.app.eyu.ui.gateway;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.dtr.zbar.scan.CaptureActivity;
import com.google.gson.Gson;
import com.cylalix.app.educloud.EduCloudActivity;
import com.cylalix.eschoolbag.service.heartbeat.bean.ClassSuperBean;
import com.cylalix.eschoolbag.service.mainsocket.MainSocket;
import com.cylalix.eschoolbag.teachercontroller.activity.LoginActivity;
import com.cylalix.eschoolbag.teachercontroller.activity.TeacherControllerActivity;
import com.cylalix.eschoolbag.teachercontroller.globle.TeacherControlData;

import de.greenrobot.event.EventBus;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import net.cylalix.app.eyu.EyuApplication;
import net.cylalix.app.eyu.EyuPreference;
import net.cylalix.app.eyu.R;
import net.cylalix.app.eyu.entity.Gateway;
import net.cylalix.app.eyu.entity.JyUser;
import net.cylalix.app.eyu.http.AjaxCallBack;
import net.cylalix.app.eyu.http.FinalHttp;
import net.cylalix.app.eyu.manager.AbstractWebLoadManager;
import net.cylalix.app.eyu.manager.BaseWebLoadManager;
import net.cylalix.app.eyu.ui.UserType;
import net.cylalix.app.eyu.ui.app.NoticeResultActivity;
import net.cylalix.app.eyu.ui.archives.ArchivesActivity;
import net.cylalix.app.eyu.ui.classrecords.ClassRecordsActivity;
import net.cylalix.app.eyu.ui.message.DiscoveryNotifyCenterActivity;
import net.cylalix.app.eyu.ui.message.NotifyCenterActivity;
import net.cylalix.app.eyu.ui.netdisk.NetdiskMainActivity;
import net.cylalix.app.eyu.ui.resources.ResourcesMainActivity;
import net.cylalix.app.eyu.ui.work.WorkListStudentActivity;
import net.cylalix.app.eyu.ui.work.WorkTeacherHomeActivity;
import net.cylalix.app.eyu.utils.EduTools;
import net.cylalix.app.eyu.utils.HttpActions;
import net.cylalix.app.eyu.utils.NetWorkUtil;
import net.cylalix.app.eyu.utils.ToastUtil;
import net.cylalix.app.eyu.utils.UmengEvent;
import net.cylalix.app.eyu.widget.pulltorefresh.ILoadingLayout;
import net.cylalix.app.eyu.widget.pulltorefresh.PullToRefreshBase;
import net.cylalix.app.eyu.widget.pulltorefresh.PullToRefreshWebView;

import org.json.JSONObject;

public class GatewayFragment2 extends Fragment {

	/**
	 * Portal address from the last gateway seen, cached or fetched; it stays empty when no gateway
	 * is cached, so the first load then requests only the "&versionnum=..&level=.." suffix.
	 */
	private String mFirstLoadUrl = "";
	// 当前版本号
	private String curVer = "";

	private PullToRefreshWebView mScrollView;
	private WebView webview;
	/**
	 * Shared instance handed out by newInstance; nothing in this class clears it.
	 */
	private static GatewayFragment2 fragment;
	private JyUser mJyUser;

	private TextView mTipsTv;
	private ImageView mRetryImg;
	/**
	 * Set from the showTitle marker of each intercepted link and read later in ssoLoigin's
	 * callback, so the value in force is the one from the most recent link.
	 */
	private boolean isShowTitle = true;
	private TextView title;
	/**
	 * Request code that ties checkPermissions to onRequestPermissionsResult and to the success and
	 * failure handlers.
	 */
	public static final int PERMISSION_REQUESTCODE_CAMERA_SAN = 100;
	public static GatewayFragment2 newInstance() {
		if (fragment == null) {
			fragment = new GatewayFragment2();
		}
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.gateway_fragment2, null);
		
		// May be null; then initParams skips all WebView setup and refreshGateway returns at once.
		mJyUser = (JyUser) EyuApplication.I.readObject("eyu.user");
		// Sent as the versionnum parameter on every portal load.
		curVer = EduTools.getVersionCode(getActivity()) + "";
		// Must run after mJyUser and curVer are set, because initParams builds the first portal
		// URL from both.
		initUI(v);
		return v;
	}

	private void refreshData() {
		// A Handler built without a looper is bound to the calling thread, so setRefreshing runs
		// there 10 ms later, after the current message finishes.
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				mScrollView.setRefreshing();
			}
		}, 10);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Paired with the unregister in onDestroy; events are delivered to onEventMainThread.
		EventBus.getDefault().register(this);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	private void refreshGateway() {
		if (mJyUser == null) {
			return;
		}
		FinalHttp http = new FinalHttp();

		String orgaid = "";
		if (!TextUtils.isEmpty(mJyUser.getOrgid())) {
			orgaid = mJyUser.getOrgid();
		}

		// Values are joined by plain concatenation without URL encoding; a user with no org id
		// yields "orgaid=&usertype=...".
		final String url = HttpActions.GATEWAY_LOGIN + "orgaid=" + orgaid
				+ "&usertype=" + mJyUser.getUsertype() + "&organame="
				+ mJyUser.getOrganame() + "&personid=" + mJyUser.getPersonid()
				+ "&platformCode=" + mJyUser.getPlatformCode()
				+ "&loginPlatformCode=" + mJyUser.getLoginPlatformCode()
				+ "&loginPlatformCode=" + mJyUser.getLoginPlatformCode();
		Log.i("HKX", "initGateway, url = " + url);
		http.get(url, new AjaxCallBack<String>() {

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				// Stops the pull-down spinner here, since a failed request never reaches the
				// page-progress handler through a fresh load.
				mScrollView.onRefreshComplete();
				Log.e("HKX", "------------>refreshGateway onFailure");
				// Falls back to cached content so a previously seen portal can still show without
				// a network.
				webview.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
				webview.loadUrl(mFirstLoadUrl + "&versionnum=" + curVer + "&level="
						+ mJyUser.getLevel());
				ToastUtil.showLongToast(EyuApplication.context,
						R.string.network_nogood);
			}

			@Override
			public void onSuccess(String t) {
				if (!TextUtils.isEmpty(t)) {
					Log.e("HKX", "------------>refreshGateway onSuccess");
					JSONObject jsonObject = null;
					try {
						// Parsing into a JSONObject first makes a body that is not a JSON object
						// throw and land in the catch, leaving the current page unchanged.
						jsonObject = new JSONObject(t);

						String gatewayString = jsonObject.toString();
						Gson gson = new Gson();
						Gateway gateway = gson.fromJson(gatewayString,
								Gateway.class);

						if (gateway != null) {
							// Saved under "eyu.gateway" so initParams can show the portal on the
							// next start before any request.
							EyuApplication.I.saveObject(gateway,
									"eyu.gateway");
							mFirstLoadUrl = gateway.getMicroportalurl();
							webview.setVisibility(View.VISIBLE);
							mRetryImg.setVisibility(View.GONE);
							mTipsTv.setVisibility(View.GONE);
							// Forces a fresh fetch after a successful gateway reply; this mode
							// stays in effect until another branch changes it.
							webview.getSettings().setCacheMode(
									WebSettings.LOAD_NO_CACHE);
							// With portal address P, version code 12 and level 3 this loads
							// "P&versionnum=12&level=3"; the suffix starts with '&', so P is
							// expected to carry a query already.
							webview.loadUrl(mFirstLoadUrl + "&versionnum="
									+ curVer + "&level="
									+ mJyUser.getLevel());
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

			}
		});
	}

	private void initUI(View v) {
		mRetryImg = (ImageView) v.findViewById(R.id.loading);
		mRetryImg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A networkType of -1 is treated as offline here and elsewhere; retry only starts
				// a request when there is a connection.
				if (NetWorkUtil.networkType(getActivity()) != -1) {
					refreshGateway();
				}
			}
		});
		mTipsTv = (TextView) v.findViewById(R.id.loading_tips);
		initRefreshScrollView(v);
	}
	
	/**
	 * 公共初始化(设置下拉刷新，加载更多)
	 * 
	 */
	private void initRefreshScrollView(View v) {
		mScrollView = (PullToRefreshWebView) v.findViewById(R.id.ptrWebView);
		// Labels go to the start (pull-down) loading layout only, not the end one.
		ILoadingLayout mILoadingLayout = mScrollView.getLoadingLayoutProxy(
				true, false);
		mILoadingLayout.setPullLabel("滑动加载更多");// 刚下拉时，显示的提示
		mILoadingLayout.setRefreshingLabel("正在载入...");// 刷新时
		mILoadingLayout.setReleaseLabel("放开刷新...");// 松开刷新
		initParams();
	}

	private void initParams() {
		// 如果网络未连接,则提示
		if (NetWorkUtil.networkType(getActivity()) == -1) {
			ToastUtil.showLongToast(EyuApplication.context,
					R.string.network_offline);
		}
			// Without a cached gateway the tip and retry image stay visible and mFirstLoadUrl
			// stays empty.
			Gateway gateway = (Gateway) EyuApplication.I.readObject("eyu.gateway");
			if(gateway != null) {
				mFirstLoadUrl = gateway.getMicroportalurl();
				mTipsTv.setVisibility(View.GONE);
				mRetryImg.setVisibility(View.GONE);
			}
			
		if (mJyUser != null) {
			// Resets the refresh state before the listener is attached.
			mScrollView.onRefreshComplete();
			mScrollView
					.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<WebView>() {
						// 下拉刷新时重新获取门户地址
						@Override
						public void onRefresh(
								PullToRefreshBase<WebView> refreshView) {
							// Offline: the spinner is stopped right away because no request will
							// finish it.
							if (-1 == NetWorkUtil
									.networkType(EyuApplication.context)) {
								ToastUtil
										.showLongToast(
												EyuApplication.context,
												R.string.network_offline);
								mScrollView.onRefreshComplete();
							} else {
								mTipsTv.setVisibility(View.GONE);
								mRetryImg.setVisibility(View.GONE);
								// The spinner stops later through onFailure or when the page
								// reaches full progress.
								refreshGateway();
							}
						}
					});
			// The WebView inside the pull-to-refresh container; it is assigned only when a user
			// exists, otherwise it stays null.
			webview = mScrollView.getRefreshableView();
			webview.loadUrl(mFirstLoadUrl + "&versionnum=" + curVer + "&level="
					+ mJyUser.getLevel());
			webview.setHorizontalScrollBarEnabled(false);// 设置是否显示水平滚动条

			webview.getSettings().setJavaScriptEnabled(true);

			WebSettings webSettings = webview.getSettings();
			webSettings.setAllowFileAccess(true);
			// Extends the default user agent with a token and the app version name.
			String oldUserAgentStr = webview.getSettings().getUserAgentString();
			String newUserAgentStr = oldUserAgentStr + " tianyujxb/"
					+ EduTools.getVersionName(getActivity());
			webview.getSettings().setUserAgentString(newUserAgentStr);

			webview.getSettings().setPluginState(WebSettings.PluginState.ON);// 设置启用插件
			webview.getSettings().setUseWideViewPort(true);
			webview.getSettings().setDomStorageEnabled(true);
			webview.getSettings().setLayoutAlgorithm(
					WebSettings.LayoutAlgorithm.NARROW_COLUMNS);

			webview.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
			webview.setWebViewClient(new WebViewClient() {

				@Override
				public void onPageStarted(WebView view, String url,
						Bitmap favicon) {
					super.onPageStarted(view, url, favicon);

				}
				
				@Override
				public void onPageFinished(WebView view, String url) {
					super.onPageFinished(view, url);

				}

				public void onReceivedError(WebView view, WebResourceRequest request,
											WebResourceError error) {
					// Only main-frame failures show the retry UI; errors for subresources get the
					// default handling.
					if (!request.isForMainFrame()) {
						super.onReceivedError(view, request, error);
						return;
					}
					ToastUtil.showLongToast(EyuApplication.context,
							R.string.network_nogood);
					Log.e("HKX", "------------> onReceivedError");
					// Replaces the failed page with empty content behind the retry image and tip.
					webview.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
					mRetryImg.setVisibility(View.VISIBLE);
					mTipsTv.setVisibility(View.VISIBLE);
				}

				// Older form of the error callback, with the same toast, blank page and retry UI
				// as the request-based form.
				public void onReceivedError (WebView view, int errorCode, String description, String failingUrl) {
					super.onReceivedError(view, errorCode, description, failingUrl);
					ToastUtil.showLongToast(EyuApplication.context,
							R.string.network_nogood);
					Log.e("HKX", "------------> onReceivedError--->" + description + errorCode);
					webview.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
					mRetryImg.setVisibility(View.VISIBLE);
					mTipsTv.setVisibility(View.VISIBLE);
				}
				
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					// True tells the WebView not to load the URL itself; only the portal branch
					// below hands the decision back to the default handler, which lets the WebView
					// load it.
					boolean flag = true;
					// The text after the last '/', so a link ending in "/native_826" gives
					// "native_826"; any query after that slash stays in appName, which is why
					// later checks use contains.
					String appName = url.substring(url.lastIndexOf("/") + 1);
					Log.d("T9", "shouldOverrideUrlLoading, url = " + url +", appName = " + appName);
					if (appName.equals("native_820")) {
						Intent intent = new Intent(getActivity(), ArchivesActivity.class);
						startActivity(intent);
					} else if (appName.equals("native_821") && mJyUser != null) {
							Intent intent = new Intent(getActivity(), EduCloudActivity.class);
							intent.putExtra("userId", mJyUser.getPersonid());
							intent.putExtra("userName", mJyUser.getName());
							intent.putExtra("userType", mJyUser.getUsertype());
							intent.putExtra("classId", mJyUser.getClassid());
							intent.putExtra("className", mJyUser.getClassname());
							startActivity(intent);
					} else if (appName.equals("native_822")) {
						Intent intent = new Intent(getActivity(),
								NoticeResultActivity.class);
						startActivity(intent);
					} else if (appName.equals("native_825")) {
						// User type is compared with the enum's toString; types other than
						// teacher, parent and student open nothing.
						if (mJyUser.getUsertype().equals(
								UserType.TEACHER.toString())) {
							HashMap<String, String> contentMap11 = new HashMap<String, String>();
							contentMap11.put("type", "work_teacher_home");
							UmengEvent.addEvent(getActivity(),
									"action_work_detail", contentMap11);
							Intent intent = new Intent(getActivity(),
									WorkTeacherHomeActivity.class);
							startActivity(intent);
						} else if (mJyUser.getUsertype().equals(
								UserType.PARENT.toString())
								|| mJyUser.getUsertype().equals(
										UserType.STUDENT.toString())) {
							Intent intent = new Intent(getActivity(),
									WorkListStudentActivity.class);
							startActivity(intent);
						}
					} else if (appName.equals("native_826")) {
						Intent intent = new Intent(getActivity(),
								NotifyCenterActivity.class);
						startActivity(intent);
					} else if (appName.equals("native_823") && mJyUser != null) {
							Intent intent = new Intent(getActivity(),
									DiscoveryNotifyCenterActivity.class);
							String appTitle = "";
							try {
								// The title is the URL-decoded segment before the last one, so
								// ".../My%20Apps/native_823" gives "My Apps"; a decode error
								// leaves it empty.
								String urlHeader = url.substring(0, url.lastIndexOf("/"));
								appTitle = URLDecoder.decode(
										urlHeader.substring(urlHeader
												.lastIndexOf("/") + 1),
										"UTF-8");
							} catch (Exception e) {
							}
							intent.putExtra("appTitle", appTitle);
							startActivity(intent);
					} else if (appName.equals("native_827")) {
						// 需要将班级实体bean对象传递过去
						ClassSuperBean currentClass = TeacherControlData.getData().getCurrentClass();
						// 判断教师端连接状态
						boolean isConnected = MainSocket.getSocket().isConnected();
						if (currentClass != null && isConnected) {
							Intent intent = new Intent(getActivity(), TeacherControllerActivity.class);
							intent.putExtra("CLASSINFO", currentClass);
							startActivity(intent);
						} else {
							// 教师端项目未连接，跳转到登录界面
							Intent intent = new Intent(getActivity(), LoginActivity.class);
							startActivity(intent);
						}
					} else if (appName.equals("native_828")) {
						Intent intent = new Intent(getActivity(), ClassRecordsActivity.class);
						startActivity(intent);
					}else if (appName.equals("native_829")) {
						Intent intent = new Intent(getActivity(), ResourcesMainActivity.class);
						startActivity(intent);
					}else if (appName.equals("native_830")) {
						Intent intent = new Intent(getActivity(), NetdiskMainActivity.class);
						startActivity(intent);
					}  else if (appName
                            .equals("com.kedacom.platform2mc")) {
                        // Opens an external app by explicit component; if it is not installed,
                        // doStartThridpartApp shows a toast.
                        doStartThridpartApp(
                                "com.kedacom.platform2mc",
                                "com.kedacom.platform2mc.ui.MainActivity");
					}else if (appName
                            .equals("com.polycom.cmad.mobile.android.phone")) {
                        doStartThridpartApp(
                                "com.polycom.cmad.mobile.android.phone",
                                "com.polycom.cmad.mobile.android.phone.PhoneStartActivity");
					}else if (appName.equals("native_824")) {
						// The scan screen opens only after the camera permission is confirmed.
						checkPermissions(PERMISSION_REQUESTCODE_CAMERA_SAN, permissions_camera);
					}else if (appName.contains("h5urltype=true")) {
						if(url.contains("showTitle=false")) {
							isShowTitle = false;
						} else {
							isShowTitle = true;
						}
						// Admin links get identity parameters: levels 1 and 2 add area name and
						// code, level 3 adds org name and id, for example
						// "&level=3&loginPlatformCode=..&idName=<organame>&id=<orgid>"; other
						// levels add only level and platform code.
						if(url.contains("isadmin=true")) {
							url += "&level=" + mJyUser.getLevel();
							url += "&loginPlatformCode=" + mJyUser.getLoginPlatformCode();
							if(mJyUser.getLevel() == 1) {
								url += "&idName=" + mJyUser.getAreaName();
								url += "&id=" + mJyUser.getAreaCode();
							} else if(mJyUser.getLevel() == 2) {
								url += "&idName=" + mJyUser.getAreaName();
								url += "&id=" + mJyUser.getAreaCode();
							} else if(mJyUser.getLevel() == 3) {
								url += "&idName=" + mJyUser.getOrganame();
								url += "&id=" + mJyUser.getOrgid();
							}
						}
						// The link opens only after a ticket arrives in ssoLoigin's callback.
						ssoLoigin(url);
					} else {
						if(url.contains("showTitle=false")) {
							isShowTitle = false;
						} else {
							isShowTitle = true;
						}
						// Such links open in the browser activity unchanged, carrying the title
						// flag.
						if(url.contains("edite_nat=1")) {
							Intent intent = new Intent(getActivity(), X5BrowserActivity.class);
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							intent.putExtra("url", url);
							intent.putExtra("showTitle", isShowTitle);
							startActivity(intent);
						} else {
							// The portal's own pages, those containing orgaid or equal to the
							// portal address, stay in this WebView; other links open in the
							// browser activity with user parameters added by buildUrl.
							if (url.contains("orgaid")||url.equals(mFirstLoadUrl)) {
								flag = super.shouldOverrideUrlLoading(view, url);
							} else {
								if (NetWorkUtil.networkType(getActivity()) == -1) {
									ToastUtil.showLongToast(
											EyuApplication.context,
											R.string.network_nogood);
								} else {
									Intent intent = new Intent(getActivity(),
											X5BrowserActivity.class);
									intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									intent.putExtra("url", buildUrl(url));
									startActivity(intent);
								}
							}
						}
						
					}

					return flag;
				}
			});

			// 用来初始化WebChromeClient
			webview.setWebChromeClient(new WebChromeClient() {
				@Override
				public void onProgressChanged(WebView view, int newProgress) {
					super.onProgressChanged(view, newProgress);
					// 当该界面加载完成时,让下拉刷新停止滚动
					if (newProgress == 100) {
						mScrollView.onRefreshComplete();
					}
				}
			});

		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Null when no user was stored, because the WebView is assigned only in initParams' user
		// branch.
		if (webview != null) {
			webview.removeAllViews();
			webview.destroy();
		}
		EventBus.getDefault().unregister(this);
	}

	/**
	 * Uses an explicit package and class; when the app is absent startActivity throws and the
	 * catch shows an install prompt.
	 */
	private void doStartThridpartApp(String packageName, String className) {
		try {
			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setClassName(packageName, className);

			startActivity(intent);
		} catch (Exception e) {
			ToastUtil.showToast(EyuApplication.context, "请先安装该程序");
		}
	}

	private void ssoLoigin(final String baseUrl) {
		Map<String, String> mapParams = new HashMap<String, String>();
		// Sent to the ticket request; the reply decides whether the browser opens.
		mapParams.put("personid", mJyUser.getPersonid());
		mapParams.put("loginPlatformCode", mJyUser.getLoginPlatformCode());

		BaseWebLoadManager baseWebLoadManager = new BaseWebLoadManager();
		baseWebLoadManager
				.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<String>() {

					@Override
					public void OnStart() {
					}

					@Override
					public void OnError(String msg) {
						ToastUtil.showToast(EyuApplication.context, msg);
					}

					@Override
					public void OnEnd(String data) {
						try {
							net.cylalix.app.eyu.log.Log.d("ssoLoigin OnEnd");
							JSONObject jObject = new JSONObject(data);
							// Only a result of "000000" opens the page; any other result shows the
							// reply's desc text.
							if ("000000".equals(jObject.getString("result"))) {
								String usessionid = "";
								// The session id comes from the stored preference "usessionid",
								// empty when absent.
								if(TextUtils.isEmpty(usessionid)){
									usessionid = EyuPreference.I().getString(
											"usessionid", "");
								}
								String url = baseUrl;
								// Picks '?' or '&' so the query stays well formed; after this the
								// URL always has a query, so the ticket is appended with '&'.
								if(url.contains("?")) {
									url += "&u=" + usessionid + "&userId=" +
											mJyUser.getPersonid();
								} else {
									url += "?u=" + usessionid + "&userId=" +
											mJyUser.getPersonid();
								}
								String ticket = jObject.getString("ticket");
								Intent intent = new Intent(getActivity(), X5BrowserActivity.class);
								intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								intent.putExtra("url", url + "&ticket=" + ticket);
								intent.putExtra("showTitle", isShowTitle);
								startActivity(intent);
							
							} else {
								ToastUtil.showToast(EyuApplication.context, jObject.getString("desc"));
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
		baseWebLoadManager.startJsonLoad(HttpActions.GET_PERSON_TICKET,
				mapParams);
	}
	
	protected void checkPermissions(int requestCode, String[] permissions) {
		// Below API 23 permissions are granted at install, so the success path runs directly.
		if(shouldCheckPermission()) {

			// 检查此权限是否已允许
			for(String permission : permissions){
				// If any permission is missing the whole array is requested; the answer arrives in
				// onRequestPermissionsResult.
				if (ContextCompat.checkSelfPermission(getActivity(), permission) != PackageManager.PERMISSION_GRANTED) {
					this.requestPermissions(permissions, requestCode);
					return;
				}
			}
			onRequestPermissionsSuccess(false, requestCode);
		} else {
			onRequestPermissionsSuccess(false, requestCode);
		}
	}

	private boolean shouldCheckPermission(){
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
	}

	@Override
	public void onRequestPermissionsResult(int permsRequestCode,
			String[] permissions, int[] grantResults) {
		switch (permsRequestCode) {
			case PERMISSION_REQUESTCODE_CAMERA_SAN:
				boolean isSanPermission = true;
				// Every result must be granted; an empty grantResults array leaves the flag true
				// and takes the success path.
				for(int result : grantResults) {
					if(result != PackageManager.PERMISSION_GRANTED) {
						isSanPermission = false;
						break;
					}
				}
				if(isSanPermission)
					onRequestPermissionsSuccess(true, permsRequestCode);
				else
					onRequestPermissionsFailed(permsRequestCode, grantResults);

				break;
			default:
				break;
		}
	}

	protected void onRequestPermissionsSuccess(boolean isShouldCheckPermission, int requestCode){
		// Only the camera request code starts anything; it opens the scan screen.
		switch (requestCode) {
			case PERMISSION_REQUESTCODE_CAMERA_SAN:
				Intent openCameraIntent = new Intent(getActivity(),
						CaptureActivity.class);
				startActivity(openCameraIntent);
				break;
			default:
				break;
		}
	}
	protected  void onRequestPermissionsFailed(int requestCode ,int[] grantResults){
		switch (requestCode) {
			case PERMISSION_REQUESTCODE_CAMERA_SAN:
				ToastUtil.showLongToast(getActivity(),R.string.camera_no_permission);
				break;
			default:break;
		}
	}
	/**
	 * Set at construction, so it is ready before any link can be tapped.
	 */
	final String[] permissions_camera = new String[]{
			Manifest.permission.CAMERA
	};


	/**
	 * 构建网址，包括区分是否有问号，携带用户基本信息等
	 * 
	 * @param org
	 * @return
	 */
	private String buildUrl(String org) {
		String url;
		// Null or empty input returns "" without reading mJyUser.
		if (TextUtils.isEmpty(org)) {
			return "";
		}

		// "P?x=1" becomes "P?x=1&platformCode=A&personId=B", while "P" becomes
		// "P?platformCode=A&personId=B".
		if (org.contains("?")) {
			url = org + "&platformCode=" + mJyUser.getPlatformCode()
					+ "&personId=" + mJyUser.getPersonid();
		} else {
			url = org + "?platformCode=" + mJyUser.getPlatformCode()
					+ "&personId=" + mJyUser.getPersonid();
		}

		return url;
	}
	
	/**
	 * Runs on the main thread for posted Bundles; only a "broadcast" value of "reflash_first_page"
	 * triggers a gateway refresh, and other bundles are ignored.
	 */
	public void onEventMainThread(Bundle bundle) {
		if (bundle != null) {
			String broadcast = bundle.getString("broadcast");
			if (!TextUtils.isEmpty(broadcast)) {
				if(broadcast.equals("reflash_first_page")) {
					refreshGateway();
				}
			}
		}
	}
}
