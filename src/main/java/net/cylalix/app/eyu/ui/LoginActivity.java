/*
 * Runs the sign-in screen. It handles password login, QQ and WeChat login through a server-side
 * lookup of the third-party id, a dropdown of remembered accounts, and a wheel popup for choosing
 * a platform when the server returns a list of them. Both login paths finish the same way:
 * saveUserInfo writes the account, platform codes, session id and derived user type to preferences
 * and to the account history; initGatewayData fetches gateway data; toMain pulls inbox notices
 * into the database, opens MainActivity and finishes. popdata feeds the dropdown and is kept in
 * step with hisAccount. Focus changes are delayed through two Handlers. EventBus delivers WeChat
 * auth results and close requests as Bundles, so registering in onCreate must be paired with
 * unregistering in onDestroy.
 */
package net.cylalix.app.eyu.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.igexin.sdk.PushManager;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.connect.UserInfo;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.cylalix.eschoolbag.service.NewNetManagerService;
import com.cylalix.eschoolbag.teachercontroller.eventdata.EventStopUpload;

import de.greenrobot.dao.query.QueryBuilder;
import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.cylalix.app.eyu.EyuApplication;
import net.cylalix.app.eyu.EyuPreference;
import net.cylalix.app.eyu.R;
import net.cylalix.app.eyu.db.DaoSession;
import net.cylalix.app.eyu.db.HistoryDao;
import net.cylalix.app.eyu.db.MessageDao;
import net.cylalix.app.eyu.entity.AccountHistory;
import net.cylalix.app.eyu.entity.BaseResponse;
import net.cylalix.app.eyu.entity.ContactAll;
import net.cylalix.app.eyu.entity.ContactClass;
import net.cylalix.app.eyu.entity.ContactEducator;
import net.cylalix.app.eyu.entity.Gateway;
import net.cylalix.app.eyu.entity.JyUser;
import net.cylalix.app.eyu.http.AjaxCallBack;
import net.cylalix.app.eyu.http.AjaxParams;
import net.cylalix.app.eyu.http.FinalHttp;
import net.cylalix.app.eyu.im.common.Constant;
import net.cylalix.app.eyu.manager.AbstractWebLoadManager;
import net.cylalix.app.eyu.manager.ChangePwdManager;
import net.cylalix.app.eyu.manager.LoginThirdManager;
import net.cylalix.app.eyu.manager.MessageBoxManager;
import net.cylalix.app.eyu.speech.ToneManager;
import net.cylalix.app.eyu.ui.login.BindAccountActivity;
import net.cylalix.app.eyu.ui.login.QQBaseUIListener;
import net.cylalix.app.eyu.ui.reset.SecurityCodeActivity;
import net.cylalix.app.eyu.utils.HttpActions;
import net.cylalix.app.eyu.utils.UmengEvent;
import net.cylalix.app.eyu.widget.RoundedImageView;
import net.cylalix.app.eyu.widget.WheelView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the click and touch listener interfaces itself, so one onClick switch and one onTouch
 * method serve every view registered in initUI and initThirdLoginView.
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener, View.OnTouchListener {
	
	/**
	 * Message codes read by handler to choose which field takes focus after the scroll.
	 * closeHandler is also sent HANDLER_FOCUS_ACCOUNT, but it ignores the code and always focuses
	 * the password field.
	 */
	private static final int HANDLER_FOCUS_ACCOUNT = 0;
	private static final int HANDLER_FOCUS_PASSWORD = 1;
	
	private EditText account;
	private EditText password;
	private ImageButton clear;
	private ImageButton spinner;
	private RoundedImageView user_photo;
	private Animation spinner_up;
	private Animation spinner_down;
	private ListView poplist;
	private PopupWindow spinner_pop;
	/**
	 * Wraps popdata directly, so removing an entry from popdata and then calling
	 * notifyDataSetChanged is enough to update the dropdown.
	 */
	private ListAdapter popAdapter;
	private Button loginBtn;
	private Button registerBtn;
	private TextView smslogin;
	/**
	 * Account names shown in the dropdown, filled from hisAccount in initParams. Its size decides
	 * whether spinnerShow shows or hides the spinner button.
	 */
	private List<String> popdata = new ArrayList<String>();
	/**
	 * Account history read from the "acc.history" object. It stays null until saveUserInfo creates
	 * one on the first successful login, so every use checks it for null.
	 */
	private AccountHistory hisAccount;
	/**
	 * User cached from an earlier session and read once in initParams. login uses its platform
	 * codes only when the typed account equals its cached mobile number.
	 */
	private JyUser mJyUser;
	private ScrollView mRootScrollView;
	
	private LinearLayout mQQLoginLayout;
	private LinearLayout mWXLoginLayout;

	/**
	 * Rebuilt by every showPlatformPopup call. closePop dismisses whichever instance was created
	 * last.
	 */
	PopupWindow platformPopup;
	private TextView mPlatformNameTv;
	private TextView mChangePlatformTv;

	/**
	 * Platform code and name picked in the popup, keyed by the account text at the moment of
	 * confirming. They are filled only when showPlatformPopup runs with beforeLogin true. The
	 * login button checks this map before the stored preference.
	 */
	private HashMap<String, String> mAccPlatformCodeMap = new HashMap<String, String>();
	private HashMap<String, String> mAccPlatformNameMap = new HashMap<String, String>();
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Hands the activity result to the Tencent SDK with mQQLoginListener. Without this call,
		// doComplete would never run after the QQ authorization screen returns.
		Tencent.onActivityResultData(requestCode, resultCode, data,
				mQQLoginListener);
	}
	
	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.login_view);
		// initParams must run before initUI, because initUI reads hisAccount and initSpinnerPop
		// builds its adapter over popdata. The third-party APIs are set up before their click
		// targets are wired.
		initParams();
		initThirdLoginApi();
		initUI();
		initThirdLoginView();
		// Runs after the views exist and clears both stored platform codes for the account in
		// preferences. A fresh visit therefore does not reuse a platform choice unless the popup
		// sets a new one.
		clearPatformCode();
		// Subscribes this activity to onEventMainThread(Bundle), which handles WeChat auth results
		// and close requests.
		EventBus.getDefault().register(this);
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Runs every time the screen comes to the front, not only on creation, so returning here
		// after a session stops the network service each time.
		NewNetManagerService.stopService(this);
		
		// 停止上传文件
		EventBus.getDefault().post(new EventStopUpload(true));
	} 


	@Override
	protected void onDestroy() {
		// Unregisters before super.onDestroy so no posted Bundle reaches an activity that is being
		// torn down.
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}


	private void clearPatformCode() {
		// The keys are built as stored account plus a suffix. For a stored account "abc",
		// "abc_platformCode" and "abc_loginPlatformCode" are both set to "", and login then falls
		// back to mJyUser or sends no platform code.
		EyuPreference.I().putString(EyuPreference.I().getAccount() + "_platformCode", "");
		EyuPreference.I().putString(EyuPreference.I().getAccount() + "_loginPlatformCode", "");
	}


	private void initParams() {
		mJyUser = (JyUser) EyuApplication.I.readObject("eyu.user");
		hisAccount = (AccountHistory) EyuApplication.I.readObject("acc.history");
		if(hisAccount != null){
			// Clears popdata before adding, so a second call does not show duplicate history
			// entries.
			popdata.clear();
			popdata.addAll(hisAccount.getAccount());
		}
	}

	private void initUI() {
		mRootScrollView = (ScrollView) findViewById(R.id.scrollview);
		
		mPlatformNameTv = (TextView) findViewById(R.id.tv_platform_name);
		mChangePlatformTv = (TextView) findViewById(R.id.tv_change_platform);
		
		account = (EditText) findViewById(R.id.account);
		password = (EditText) findViewById(R.id.password);
		clear = (ImageButton) findViewById(R.id.clear);
		spinner = (ImageButton) findViewById(R.id.spinner);
		loginBtn = (Button) findViewById(R.id.loginBtn);
		registerBtn = (Button) findViewById(R.id.registerBtn);
		smslogin = (TextView) findViewById(R.id.smslogin);
		// The tag records the dropdown state, 0 for closed and 1 for open. onClick toggles it and
		// picks the rotation animation from it.
		spinner.setTag(0);
		
		spinner_up = AnimationUtils.loadAnimation(this, R.anim.spinner_rotate_up);
		spinner_down = AnimationUtils.loadAnimation(this, R.anim.spinner_rotate_down);
		
		// 监听帐号输入
		account.addTextChangedListener(watcher);
		account.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View arg0, boolean hasFocus) {
				// The clear button appears only while the account field has focus and holds text.
				// The watcher keeps it in sync while typing.
				if (hasFocus && account.getText().length() > 0) {
					clear.setVisibility(View.VISIBLE);
				} else {
					clear.setVisibility(View.GONE);
				}
			}
		});
		
		user_photo = (RoundedImageView) findViewById(R.id.user_photo);
		// A placeholder photo only. Setting the account text below fires the watcher, which
		// replaces it with the matching history photo or the default one.
		ImageLoader.getInstance().displayImage("drawable://ic_launcher", user_photo, defaultOptions());
		
		if (hisAccount != null) {
			String hisAcc = hisAccount.read();
			// setText fires the watcher's afterTextChanged, which already fills the password from
			// history. The explicit setText below sets the same value again.
			account.setText(hisAcc);
			account.setSelection(account.getText().length());
			// 获取账号密码
			password.setText(hisAccount.getPassword(hisAcc));
		}
		
		mChangePlatformTv.setOnClickListener(this);
		account.setOnClickListener(this);
		password.setOnClickListener(this);
		clear.setOnClickListener(this);
		spinner.setOnClickListener(this);
		loginBtn.setOnClickListener(this);
		registerBtn.setOnClickListener(this);
		smslogin.setOnClickListener(this);
		
		// These touch handlers only schedule the delayed scroll and focus, or hide the keyboard.
		// onTouch returns false, so normal touch handling still runs.
		mRootScrollView.setOnTouchListener(this);
		account.setOnTouchListener(this);
		password.setOnTouchListener(this);
		
		// Built last because spinnerShow, called inside, needs the spinner view found above.
		initSpinnerPop();
	}

	private void initThirdLoginView() {
		
		mQQLoginLayout = (LinearLayout) findViewById(R.id.layout_login_qq);
		mWXLoginLayout = (LinearLayout) findViewById(R.id.layout_login_wx); 
		
		mQQLoginLayout.setOnClickListener(this);
		mWXLoginLayout.setOnClickListener(this);
	}

	private void initSpinnerPop() {
		
		View view = LayoutInflater.from(this).inflate(R.layout.account_pop, null);
		// The dropdown is as wide as its parent, its height wraps the rows, and it is focusable,
		// so it takes key and touch focus while shown.
		spinner_pop = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		spinner_pop.setAnimationStyle(R.style.popwindow_anim_style);
		spinner_pop.setFocusable(true);
		spinner_pop.setOutsideTouchable(false);
        spinner_pop.setBackgroundDrawable(new BitmapDrawable());
        spinner_pop.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				// On dismissal, visibility is refreshed in case the list emptied. performClick
				// then sends the spinner through onClick again, where the open-state tag triggers
				// the down animation and resets the tag to 0.
				spinnerShow();
				spinner.performClick();
			}
        });
		poplist = (ListView) view.findViewById(R.id.poplist);
		popAdapter = new ListAdapter(this, popdata);
		poplist.setAdapter(popAdapter);
		spinnerShow();
		poplist.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				// Picking a row fills the account field, which fires the watcher, moves the cursor
				// to the end and focuses the field. The history's password for that account is
				// then applied, and the position is passed to hisAccount.update before the
				// dropdown closes.
				account.setText(popdata.get(position));
				account.setSelection(account.getText().length());
				
				account.setFocusable(true);
				account.setFocusableInTouchMode(true);
				account.requestFocus();//获取焦点 光标出现
				
				// 获取账号密码
				if(hisAccount != null){
					password.setText(hisAccount.getPassword(popdata.get(position)));
					
					hisAccount.update(position);
				}
				

				spinner_pop.dismiss();
			}
		});
	}
	
	 private void hideSoftInput() {
		 
		 InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		 // Hides the keyboard only when the input method is active and some view has focus,
		 // because the window token comes from the focused view.
		 if (inputMethodManager != null && inputMethodManager.isActive() && getCurrentFocus() != null) {
			 inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
					 InputMethodManager.HIDE_NOT_ALWAYS);
		 } 
	}
	 
	 // 初始化第三方登录
	private void initThirdLoginApi() {
		
		// Both APIs are set up in onCreate, before any QQ or WeChat button can be tapped, because
		// loginQQ and loginWX call getTencent and getWXApi directly.
		EyuApplication.I.initQQApi();
		
		EyuApplication.I.initWXApi();
	}
	
	private void clickLoginByThird(String loginType) {
		
		// "3" selects QQ and "4" selects WeChat. The same strings go to the server as the login
		// type and are stored as third_login_type. Any other value does nothing.
		if (loginType.equals("3")) {
			
			loginQQ();
		} else if (loginType.equals("4")) {
			
			loginWX();
		}
	}
	
	// QQ登录
	private void loginQQ() {
		
		// Starts QQ authorization only when no valid session exists. With a valid session this
		// call does nothing, which is why checkThirdLoginOut logs out after a rejected login.
		if (!EyuApplication.I.getTencent().isSessionValid()) {
			EyuApplication.I.getTencent().login(this, "all", mQQLoginListener);
		}
	}
	
	private void initOpenidAndToken(JSONObject jsonObject) {
		
		// Copies token, expiry and openid into the Tencent instance only when all three are
		// non-empty. A missing key throws from getString and is swallowed, leaving the instance
		// unchanged.
		try {
			String token = jsonObject.getString("access_token");
			String expires = jsonObject.getString("expires_in");
			String openId = jsonObject.getString("openid");
			if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(expires)
					&& !TextUtils.isEmpty(openId)) {
				EyuApplication.I.getTencent().setAccessToken(token, expires);
				EyuApplication.I.getTencent().setOpenId(openId);
				
			}
		} catch (Exception e) {

		}
	}
	
	IUiListener mQQLoginListener = new QQBaseUIListener() {
		protected void doComplete(JSONObject values) {
			// The openid becomes the third-party uid sent to the server. The platform codes and
			// the WeChat token stay null for QQ.
			initOpenidAndToken(values);
			
			if (values != null) {
				
				String uid = values.optString("openid");
				
				loginThird("3", uid, null, null, null);
			}
		}
	};
	
	// 获取用户信息
	private void updateUserInfo() {
		
		// Requests QQ profile data only with a valid session. The reply goes to
		// mQQUserInfoListener, whose doComplete does nothing with it.
		if (EyuApplication.I.getTencent() != null && EyuApplication.I.getTencent().isSessionValid()) {
			UserInfo mInfo = new UserInfo(this, EyuApplication.I.getTencent().getQQToken());
			mInfo.getUserInfo(mQQUserInfoListener);
		} 
	}
	
	IUiListener mQQUserInfoListener = new QQBaseUIListener() {
		
		protected void doComplete(JSONObject values) {
		}
	};
	
	// 检测第三方登录状态
	private void checkThirdLoginOut() {
		
		// Logs out of QQ after the server rejects a third-party login, so the next loginQQ call
		// authorizes again instead of being skipped.
		if (EyuApplication.I.getTencent().isSessionValid()) {
			EyuApplication.I.getTencent().logout(this);
		}
	}
	
	// 微信登录
	private void loginWX() {
		
		// Without WeChat installed, only a toast is shown. Otherwise an auth request is sent, and
		// its result later arrives as an EventBus Bundle handled in onEventMainThread.
		if (!EyuApplication.I.getWXApi().isWXAppInstalled()) {
			Toast.makeText(this, "没有安装微信", Toast.LENGTH_SHORT).show();
		} else {
			final SendAuth.Req req = new SendAuth.Req();
			req.scope = "snsapi_userinfo";
			req.state = "jiaxiaobang_login";
			EyuApplication.I.getWXApi().sendReq(req);
		}
	}
	
	private void spinnerShow() {
		// The spinner is visible only while history entries exist. When the last entry is removed,
		// the open dropdown is also dismissed, which runs its onDismiss listener.
		if(popdata.size() >0) {
			spinner.setVisibility(View.VISIBLE);
		}else {
			spinner.setVisibility(View.GONE);
			if (spinner_pop != null && spinner_pop.isShowing()) {
				spinner_pop.dismiss();
			}
		}
	}
	
	private void setPhoto(String name, RoundedImageView imageview) {
		// The preference keyed by the account name holds a personid, written by saveUserInfo. With
		// one, the photo loads from QUERYHEADBYID plus that id. Without one, the default drawable
		// is shown.
		String personid = EyuPreference.I().getString(name, "");
		if(!TextUtils.isEmpty(personid)) {
			ImageLoader.getInstance().displayImage(HttpActions.QUERYHEADBYID + personid,
					imageview, defaultOptions());
		}else{
			ImageLoader.getInstance().displayImage("drawable://login_user_default",
					imageview, defaultOptions());
		}
		
	}

	private class ListAdapter extends ArrayAdapter<String>{
		
		public ListAdapter(Context context, List<String> objects) {
			// The layout resource 0 passed here is never inflated, because getView always supplies
			// its own acc_history_item view.
			super(context, 0, objects);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final String acc = this.getItem(position);
			ViewHolder holder;
			// Views are inflated once per row and reused through the ViewHolder tag. Everything
			// below is rebound on every call, so a recycled view never keeps an old row's data.
			if(convertView == null){
				convertView = LayoutInflater.from(LoginActivity.this).inflate(R.layout.acc_history_item, null);
				holder = new ViewHolder();
				holder.photo = (RoundedImageView)convertView.findViewById(R.id.user_photo);
				holder.tv = (TextView)convertView.findViewById(R.id.text);
				holder.move = (ImageButton)convertView.findViewById(R.id.move);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder)convertView.getTag();
			}
			setPhoto(acc, holder.photo);
			holder.tv.setText(getItem(position));
			// A new listener is set on every bind and captures this row's account, so a recycled
			// row's remove button never deletes a stale entry.
			holder.move.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Removes the account from the persisted history and from popdata, refreshes
					// the list, and lets spinnerShow close the dropdown if nothing is left.
					if(hisAccount != null){
						hisAccount.remove(acc);
					}
					popdata.remove(acc);
					notifyDataSetChanged();
					spinnerShow();
				}
			});
			return convertView;
		}
		
		class ViewHolder{
			public RoundedImageView photo;
			public TextView tv;
			public ImageButton move;
		}
		
	}
	
	/**
	 * Shared image settings: memory and disk cache, EXIF orientation, and the default user
	 * drawable for an empty URI or a failed load. It is public static so the watcher and setPhoto
	 * use the same options.
	 */
	public static DisplayImageOptions defaultOptions() {
		
		DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();

		builder.cacheInMemory(true);
		builder.cacheOnDisk(true);
		builder.considerExifParams(true);
		builder.resetViewBeforeLoading(false);
		builder.showImageForEmptyUri(R.drawable.login_user_default);
		builder.showImageOnFail(R.drawable.login_user_default);
		
		return builder.build();
	}
	
	private void loginThird(final String loginType, final String thirdUid, 
			String platformCode, String loginPlatformCode,String wxToken) {
		
		// The manager sends the third-party uid and reports start, end and error through this
		// listener.
		LoginThirdManager manager = new LoginThirdManager();
		
		manager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<String>() {

			@Override
			public void OnStart() {
				showDialog("正在登录");
			}

			@Override
			public void OnError(String error) {
				if (!isFinishing()) {
					dismissdialog();
					Toast.makeText(LoginActivity.this,"网络繁忙，请稍后再试", Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void OnEnd(String result) {
				if (!isFinishing()) {
					dismissdialog();
				}
				
				// The server's "result" field picks the branch. "000000" completes login like the
				// password path. "301001" opens BindAccountActivity with the login type, uid and
				// WeChat token. Any other code shows resultMsg and ends the QQ session.
				if (result != null) {
					try {
						JSONObject jsonObject = new JSONObject(result);
						
						String resultCode = jsonObject.optString("result");
						if (resultCode.equals("000000")) {
							
							JyUser user = JyUser.parseJSON(result);
	
							String acc = user.getAccount();
							
							// The password comes from history for the account the server returned.
							// It stays "" when none is remembered and is saved as-is.
							String pwd = "";
							if (hisAccount != null) {
								pwd = hisAccount.getPassword(acc);
							}
							
							// Caches are cleared before the new user's data is saved, so contact
							// lists from another account are not carried over.
							delAccCache(acc);
							
							// These flags mark the session as a third-party login. The password
							// path stores false instead.
							EyuPreference.I().putBoolean("third_login_flag", true);
							EyuPreference.I().putString("third_login_type", loginType);
							EyuPreference.I().putString("third_login_uid", thirdUid);
							
							// Server-supplied URLs replace the HttpActions hosts only when
							// non-empty. Each assignment is followed by its init method so
							// dependent URLs are rebuilt from the new host.
							if(user.getCmsFtUrl() != null && !(user.getCmsFtUrl().equals(""))){
								HttpActions.NETDISK_CMS_FT = user.getCmsFtUrl();
								HttpActions.init_NETDISK_CMS_FT(); 
							}
							if(user.getCmsGatewayUrl() != null && !(user.getCmsGatewayUrl().equals(""))){
								HttpActions.NETDISK_CMS_GATEWAY = user.getCmsGatewayUrl();
								HttpActions.init_NETDISK_CMS_GATEWAY();
							}
							
							
							if(user.getAmsUrl() != null && !(user.getAmsUrl().equals(""))){
								HttpActions.HOST_AMS_WORKS = user.getAmsUrl();
								HttpActions.init_HOST_AMS_WORKS();
							}
							
							// Passing false stores the server's loginPlatformCode as the login
							// platform code. initGatewayData always ends in toMain, so this
							// activity finishes after it.
							saveUserInfo(user, acc, pwd, false);
							initGatewayData();
							
							// 初始化个推
							PushManager.getInstance().initialize(getApplicationContext());
						} else if (resultCode.equals("301001")) {
							
							// 绑定账号
							Intent i = new Intent(LoginActivity.this, BindAccountActivity.class);
							// The WeChat token is null for QQ logins, since mQQLoginListener
							// passes null.
							i.putExtra("LoginType", loginType);
							i.putExtra("ThirdUid", thirdUid);
							i.putExtra("WXToken", wxToken);
							
							startActivity(i);
						} else {
							
							String resultMsg = jsonObject.optString("resultMsg");
							
							if (!isFinishing()) {
								Toast.makeText(LoginActivity.this, resultMsg, Toast.LENGTH_SHORT).show();
							}
							
							// Only QQ keeps a session that needs ending here. For WeChat,
							// checkThirdLoginOut finds no valid QQ session and does nothing.
							checkThirdLoginOut();
						}
						
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});

		manager.sendLogin(loginType, thirdUid, platformCode, loginPlatformCode);
	}
	
	/**
	 * 登录
	 * @param acc
	 * @param pwd
	 */
	private void login(final String acc, final String pwd, String platformCode, final boolean isModifyPsw) {
	
		// Checks the account first, then the password. Either one empty shows a toast and returns
		// before any request is built.
		if (TextUtils.isEmpty(acc)) {
			Toast.makeText(this, "账号不能为空", Toast.LENGTH_SHORT).show();
			return;
		} else if (TextUtils.isEmpty(pwd)) {
			Toast.makeText(this, "密码不能为空", Toast.LENGTH_SHORT).show();
			return;
		}
		
		AjaxParams params = new AjaxParams();
		params.put("studentCanLogin", "true");
		params.put("username", acc);
		params.put("password", pwd);
		// Starts with the fixed default login platform code. The stored code or the cached user's
		// code may overwrite it below.
		params.put("loginPlatformCode", "420500");
		// Priority is: a given platformCode is sent as-is; otherwise the stored
		// acc_loginPlatformCode replaces the default; otherwise, if mJyUser's mobile number equals
		// the account, both codes come from mJyUser. Example: platformCode "", no stored code, and
		// cached mobile "abc" equal to acc "abc" means both codes are taken from mJyUser.
		if (!TextUtils.isEmpty(platformCode)) { // 是否切换平台
			params.put("platformCode", platformCode);
		} else { // 是否缓存有平台码
			
			if (!TextUtils.isEmpty(EyuPreference.I().
					getString(acc + "_loginPlatformCode", ""))) {
				params.put("loginPlatformCode", EyuPreference.I().
						getString(acc + "_loginPlatformCode", ""));
			} else {
				
				if(mJyUser!=null){
				
					String phoneNum = mJyUser.getMobnum(); // 缓存的用户手机号
					if (!TextUtils.isEmpty(phoneNum) && phoneNum.equals(acc)) {
						
						params.put("platformCode", mJyUser.getPlatformCode());
						params.put("loginPlatformCode", mJyUser.getLoginPlatformCode());
					}
					Log.d("T9", " login  platformCode = " + platformCode +
				 " loginPlatformCode = " + mJyUser.getLoginPlatformCode());

				}
			}
		}
		Log.d("T9", " login  platformCode = " + platformCode);
		FinalHttp http = new FinalHttp();
		// A 30-second timeout applies to this login request.
		http.configTimeout(30000);
		http.postNoHeader(HttpActions.LOGIN, params, new AjaxCallBack<String>() {
			
			@Override
			public void onStart() {
				// The caches are cleared as soon as the request starts, so they are gone even if
				// the login then fails.
				showDialog("正在登录");
				delAccCache(acc);
			}
			
			@Override
			public void onLoading(long count, long current) {
			}
			
			@Override
			public void onSuccess(String t) {
				// Runs before the isFinishing check, so pending voice reminders are cancelled even
				// when the screen is closing.
				ToneManager toneManager = ToneManager
						.getInstance(LoginActivity.this);
				// 取消剩余语音提醒
				toneManager.cacelAllNotify();
				Log.i("peng", "login---> response received");
				
				// If the activity is already finishing, the response is not processed at all.
				if (!isFinishing()) {
					
					if(!TextUtils.isEmpty(t)){
						try {
							JyUser user = JyUser.parseJSON(t);
							// The result code picks the branch. Success saves the user and
							// continues to the gateway. "000011" shows a fixed message. "301000"
							// opens the platform chooser. Any other parsed result shows its desc.
							if(user != null &&  user.getResult().equals("000000")){
								
								// Marks this session as a password login, the opposite of
								// loginThird.
								EyuPreference.I().putBoolean("third_login_flag", false);
								
								if(user.getCmsFtUrl() != null && !(user.getCmsFtUrl().equals(""))){
									HttpActions.NETDISK_CMS_FT = user.getCmsFtUrl();
									HttpActions.init_NETDISK_CMS_FT(); 
								}
								if(user.getCmsGatewayUrl() != null && !(user.getCmsGatewayUrl().equals(""))){
									HttpActions.NETDISK_CMS_GATEWAY = user.getCmsGatewayUrl();
									HttpActions.init_NETDISK_CMS_GATEWAY();
								}
								
								if(user.getAmsUrl() != null && !(user.getAmsUrl().equals(""))){
									HttpActions.HOST_AMS_WORKS = user.getAmsUrl();
									HttpActions.init_HOST_AMS_WORKS();
								}
								saveUserInfo(user, acc, pwd, false);
								initGatewayData();
								
								// 初始化个推
								PushManager.getInstance().initialize(getApplicationContext());
							}else if(user != null && user.getResult().equals("000011")){
								dismissdialog();
								Toast.makeText(LoginActivity.this ,  "暂不提供学生账号登录", Toast.LENGTH_SHORT).show();
							}else if(user != null && user.getResult().equals("301000")) { // 多平台登录
								dismissdialog();
								
								// beforeLogin is false, so confirming a platform in the popup
								// retries login with that code and multiplePlatform set to true.
								showPlatformPopup(acc, t, false);
							}else if(user != null){
								dismissdialog();
								
								// Falls back to a generic failure text when the response has no
								// "desc". closePop then checks the message.
								String msg = new JSONObject(t).optString("desc");
								if (TextUtils.isEmpty(msg)) {
									msg = "登录失败";
								}
								Toast.makeText(LoginActivity.this , msg , Toast.LENGTH_SHORT).show();
								closePop(msg);
							}
							
						} catch (JSONException e) {
							dismissdialog();
							
							e.printStackTrace();
						}
					}else{
						// An empty response body is reported as an account or password error.
						dismissdialog();
						Toast.makeText(LoginActivity.this , "账号或密码错误", Toast.LENGTH_SHORT).show();
					}
				}
			}
			
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				// Network failures only dismiss the dialog and show a busy message. No stored
				// state changes.
				dismissdialog();
				
				Toast.makeText(LoginActivity.this, "网络繁忙，请稍后再试", Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	private void closePop(String msg){
		
		// Acts only when the message is exactly "密码错误". Then the platform popup closes and, after
		// 300 ms, closeHandler clears the password and focuses it.
		if(TextUtils.isEmpty(msg)){
			return;
		}
		
		if(!TextUtils.isEmpty(msg)){
			if(msg.equals("密码错误")){
				if (platformPopup != null && platformPopup.isShowing()) {
					platformPopup.setFocusable(false);
					platformPopup.dismiss();
				}
				closeHandler.sendEmptyMessageDelayed(HANDLER_FOCUS_ACCOUNT, 300);
			}
		}
	}
	
	/**
	 * 删除缓存
	 */
	private void delAccCache(String acc) {
		// When a different account logs in, the notification and push preference flags are reset
		// to fixed defaults. The same account keeps its settings. The organisation and contact
		// caches and proCheckTime are reset every time.
		if(!EyuPreference.I().getAccount().equals(acc)){
			EyuPreference.I().putBoolean("PushSetUp", true);
			EyuPreference.I().putBoolean("isReceiveGroupMsgALlow", true);
			EyuPreference.I().putBoolean("isNotifySoundAllow", false);
			EyuPreference.I().putBoolean("isNotifyShakeAllow", false);
		}
		// The cached organisation and contact objects are deleted so the next screen reloads them
		// for whichever account logs in.
		EyuApplication.I.delCache("eyu.organize");
		EyuApplication.I.delCache(ContactClass.key);
		EyuApplication.I.delCache(ContactEducator.key);
		EyuApplication.I.delCache(ContactAll.key);
		EyuPreference.I().putLong("proCheckTime", 0L);
	}
	
	/**
	 * 保存用户信息
	 */
	private void saveUserInfo(JyUser user, String acc, String pwd, boolean multiplePlatform) {
		
		// 保存用户账号
		EyuPreference.I().setAccount(user.getAccount());
		// 保存当前平台码
		EyuPreference.I().putString(user.getAccount() + "_platformCode", user.getPlatformCode());
		// true, passed only by sendModifyPwd, stores the platform code as the login platform code
		// as well. false stores the server's loginPlatformCode.
		if (multiplePlatform) {
			EyuPreference.I().putString(user.getAccount()+"_loginPlatformCode", user.getPlatformCode());
		} else {
			EyuPreference.I().putString(user.getAccount()+"_loginPlatformCode", user.getLoginPlatformCode());
		}
		EyuPreference.I().putString(user.getAccount()+"_spaceUrl", user.getSpaceUrl());
		
		// 初始化登录入口 
		HttpActions.resetPortalUrl();
		
		// 保存用户ID
		EyuPreference.I().putString(acc, user.getPersonid());
		// The personid was also stored under the raw account name just above. setPhoto reads that
		// key to show history avatars.
		EyuPreference.I().setPersonId(user.getPersonid());
		
		EyuPreference.I().setPwd(pwd);
		EyuPreference.I().putString("usessionid", user.getUsessionid());
		
		// Derives the user type. Empty gives VISITOR. PARENT or STUDENT without classid gives
		// PVISITOR. Anything else is treated as a teacher: TEACHER, or VISITOR without orgid, or
		// EDUCATOR with orgid but no classid. Example: usertype "X", orgid "5", classid "" gives
		// EDUCATOR.
		String userType = user.getUsertype();
		String classid = user.getClassid();
		String orgid = user.getOrgid();
		if(TextUtils.isEmpty(userType)){//无用户类型
			userType = UserType.VISITOR.toString();
		}else if(userType.equals(UserType.PARENT.toString())){//家长
			if(TextUtils.isEmpty(classid)){//未绑定
				userType = UserType.PVISITOR.toString();
			}
		}else if(userType.equals(UserType.STUDENT.toString())){//学生
			if(TextUtils.isEmpty(classid)){//未绑定
				userType = UserType.PVISITOR.toString();
			}
		}else{//老师
			userType = UserType.TEACHER.toString();
			if(TextUtils.isEmpty(orgid)){
				userType = UserType.VISITOR.toString();
			}else if(TextUtils.isEmpty(classid)){
				userType = UserType.EDUCATOR.toString();
			}
		}
		net.cylalix.app.eyu.log.Log.d("userType:::::::"+userType+"");
		EyuPreference.I().setUserType(userType);
		
		// The history is created on the first successful save and then holds the account, password
		// and user for later visits.
		if (hisAccount == null) {
			hisAccount = new AccountHistory();
		}
		Log.i("peng", "hisAccount = " + hisAccount);
		Log.i("peng", "user = " + user);
		hisAccount.save(acc, pwd, user);
		HashMap<String, String> map = new HashMap<String, String>();
		// The analytics event records the derived user type read back from preferences, not the
		// raw server value, together with the area and organisation names.
		map.put("usertype", EyuPreference.I().getUserType());
		map.put("areaCode", user.getAreaCode());
		map.put("areaName", user.getAreaName());
		map.put("orgaName", user.getOrganame());
		UmengEvent.addEvent(this, "action_ range",map);
	}
	
	private void sendModifyPwd(String personId, String oldPwd, final String newPwd, final JyUser user, final String acc) {
		// On success the user is saved with the new password and multiplePlatform true, then the
		// gateway request leads to toMain. A null or failed result only shows a failure toast.
		ChangePwdManager manager = new ChangePwdManager();
		manager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<BaseResponse>() {

			@Override
			public void OnStart() {
				
				showDialog();
			}

			@Override
			public void OnEnd(BaseResponse result) {
				
				dismissdialog();
				
				if (result != null) {
					if (result.getResult().equals("000000")) { // 密码修改成功，保存个人信息到手机存储
						
						Toast.makeText(getBaseContext(), R.string.setting_pwd_succeed, Toast.LENGTH_SHORT).show();
						saveUserInfo(user, acc, newPwd, true); 
						
						initGatewayData();
					} else {
						Toast.makeText(getBaseContext(), R.string.setting_pwd_fail, Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(getBaseContext(), R.string.setting_pwd_fail, Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void OnError(String error) {
				// The dialog is dismissed and the text shown only when the error message is
				// non-empty.
				if (!TextUtils.isEmpty(error)) {
					dismissdialog();
					
					Toast.makeText(getBaseContext(), error,
							Toast.LENGTH_SHORT).show();
				}
			}
		});
		manager.changePwdWithPlatformCode(personId,oldPwd, newPwd, user.getPlatformCode(), user.getLoginPlatformCode());
	}
	
	private void toMain() {
		// The inbox fetch runs asynchronously and keeps going after finish below. Its database
		// writes run on their own thread.
		getInboxList();
		EyuPreference.I().setIfHasLogin(true);
		
		Intent intent = new Intent(this, MainActivity.class);
		// needLogin false is passed to MainActivity, and this activity finishes so it is not left
		// behind in the back stack.
		intent.putExtra("needLogin", false);
		startActivity(intent);
		finish();
	}
	
	/**
	 * 获取登录后的网关入口数据
	 */
	private void initGatewayData(){
		// Without a stored "eyu.user" object, the gateway request is skipped and the flow goes
		// straight to MainActivity.
		JyUser jyUser = (JyUser) EyuApplication.I.readObject("eyu.user");
		if (null == jyUser){ //用户信息无数据，即未登录
			dismissdialog();
			toMain();
			return;
		}
		//登录前清空传入的id数组
		EyuApplication.collectFidList.clear();
		
		FinalHttp http = new FinalHttp();
		// An empty orgid is sent as an empty value. The other user fields are appended to the
		// query as they are.
		String orgaId = TextUtils.isEmpty(jyUser.getOrgid())?"":jyUser.getOrgid();
		String url =  HttpActions.GATEWAY_LOGIN + "orgaid=" + orgaId
				+ "&usertype=" + jyUser.getUsertype()
				+ "&organame=" + jyUser.getOrganame() + "&personid="
				+ jyUser.getPersonid() + "&platformCode="
				+ jyUser.getPlatformCode()
				+ "&loginPlatformCode=" + jyUser.getLoginPlatformCode();
		Log.i("peng", "initGateway, url = " + url);
		
		// Success and failure both end in toMain, so reaching the main screen never depends on the
		// gateway data.
		http.get(url,new AjaxCallBack<String>() {
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				dismissdialog();
				toMain();
			}
			
			@Override
			public void onSuccess(String t) {
				dismissdialog();
				if (!TextUtils.isEmpty(t)) {
					try {
						// Parsing into a JSONObject first means malformed text throws before Gson
						// runs. Any exception only skips saving the gateway, and toMain still
						// runs.
						String microPortal = new JSONObject(t).toString();
						Gateway gateway = new Gson().fromJson(microPortal, Gateway.class);
						if (gateway!=null){
							EyuApplication.I.saveObject(gateway, "eyu.gateway");
							// The main-screen image is preloaded into the image cache with no
							// callback, so MainActivity can show it from cache.
							ImageLoader.getInstance().loadImage(gateway.getMainscreen(), EyuApplication.defaultOptions(), null);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				toMain();
			}
		});
	}
	
	private TextWatcher watcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Shows the clear button for any non-empty text and hides it when the field is
			// emptied.
			if(s.length()>0){
				clear.setVisibility(View.VISIBLE);
			} else{
				clear.setVisibility(View.GONE);
			}
			
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Each change looks up the remembered password for the exact text typed. With no match
			// the field gets whatever the history returns, and with empty text it is cleared.
			if (s.length() > 0 && hisAccount!= null) {
				// 获取账号密码
				password.setText(hisAccount.getPassword(s.toString()));
			} else {
				password.setText("");
			}
			
			// The history photo is loaded only when the text exactly matches a dropdown entry. A
			// partial entry such as "ab" for "abc" shows the default photo.
			if(popdata.contains(s.toString())){
				setPhoto(s.toString(), user_photo);
			}else {
				ImageLoader.getInstance().displayImage("drawable://login_user_default",
						user_photo, LoginActivity.defaultOptions());
			}
		}
	};
	
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.clear:
			account.setText("");
			break;
		case R.id.account:
			// Waits 400 ms, then handler scrolls the root to the bottom and focuses the account
			// field. onTouch schedules the same message.
			handler.sendEmptyMessageDelayed(HANDLER_FOCUS_ACCOUNT, 400);
			break;
		case R.id.spinner:
			// Tag 0 opens the dropdown: rotate up, set tag 1, hide the keyboard, then show the
			// list. On Android 7.0 (N) it waits 200 ms and places the list at the spinner's
			// visible bottom edge in window coordinates. Other versions use showAsDropDown.
			if((Integer)spinner.getTag() == 0){
				spinner.startAnimation(spinner_up);
				spinner.setTag(1);
				if(spinner_pop != null && !spinner_pop.isShowing()){
					hideSoftInput();// 隐藏输入键盘
					
					// Android 7.0 上延迟后按坐标显示
					if (Build.VERSION.SDK_INT == Build.VERSION_CODES.N) {
						handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								Rect viewRect = new Rect();
								v.getGlobalVisibleRect(viewRect);
								
								spinner_pop.showAtLocation(v, Gravity.NO_GRAVITY, 0, viewRect.bottom);
							}
						}, 200);
					} else {
						spinner_pop.showAsDropDown(v, 0, 0);
					}
				}
			}else{
				// Tag 1 closes the dropdown: rotate down, set tag 0, and dismiss the list if it is
				// showing.
				spinner.startAnimation(spinner_down);
				spinner.setTag(0);
				if (spinner_pop != null && spinner_pop.isShowing()) {
					spinner_pop.dismiss();
				}
			}
			break;
		case R.id.password:
			handler.sendEmptyMessageDelayed(HANDLER_FOCUS_PASSWORD, 400);
			break;
		case R.id.layout_login_qq:
			
			clickLoginByThird("3");
			break;
		case R.id.layout_login_wx:
			
			clickLoginByThird("4");
			break;
		case R.id.loginBtn:
			// The typed account is saved to preferences first, so the preference key read below is
			// built from this same account.
			String acc = account.getText().toString();
			String pwd = password.getText().toString();
			EyuPreference.I().setAccount(acc);
			
			// A platform chosen in the popup for this exact account wins. Otherwise the stored
			// acc_platformCode is used, which clearPatformCode set to "" on creation.
			String platformCode = mAccPlatformCodeMap.get(acc);
			if (TextUtils.isEmpty(platformCode)) {
				platformCode = EyuPreference.I().getString(EyuPreference.I().getAccount() + "_platformCode", "");
			}
			login(acc, pwd, platformCode, false);
			break;
		case R.id.smslogin:
			Intent intent=new Intent(this,SecurityCodeActivity.class);
			// codeType 0 is passed to the security code screen for SMS login.
			intent.putExtra("codeType", 0);
			startActivity(intent);
			break;
		case R.id.registerBtn:
			Intent registerIntent = new Intent(this, RegisterActivity.class);
			startActivity(registerIntent);
			break;
		}
	}
	
	/**
	 * Whatever message arrives, this clears the password, focuses it and toggles the soft
	 * keyboard.
	 */
	Handler closeHandler = new Handler(){
		
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			password.getText().clear();
			password.requestFocus();
			password.setFocusable(true);
			// 切换输入键盘
			InputMethodManager imm = (InputMethodManager) password.getContext()
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
		}
	};

	/**
	 * Scrolls the root view to the bottom, then focuses the field chosen by msg.what. Nothing
	 * happens before the scroll view has been found.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (mRootScrollView != null) {
				mRootScrollView.fullScroll(ScrollView.FOCUS_DOWN);
				if (msg.what == HANDLER_FOCUS_ACCOUNT) {
					account.requestFocus();
				} else if(msg.what == HANDLER_FOCUS_PASSWORD) {
					password.requestFocus();
				}	
			}
		};
	};
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Every touch on a field schedules its own delayed message, so several taps queue several
		// scroll-and-focus runs. A touch on the scroll view hides the keyboard.
		if(v.getId() == R.id.account){
			handler.sendEmptyMessageDelayed(HANDLER_FOCUS_ACCOUNT, 400);
		}
		else if(v.getId() == R.id.password){
			handler.sendEmptyMessageDelayed(HANDLER_FOCUS_PASSWORD, 400);
		}
		else if (v.getId() == R.id.scrollview) {
			hideSoftInput();
		}
		// Returning false leaves the touch unconsumed, so the EditText still places the cursor and
		// the scroll view still scrolls.
		return false;
	}

	@Override
	public void onBackPressed() {
		// Back closes every activity through the application instead of returning to a previous
		// screen.
		EyuApplication.I.finishAllActivity();
	}
	
	private void showPlatformPopup(final String accountStr, String t, final boolean beforeLogin) {
		
		// Two parallel lists are built from the "data" array, so index i in both refers to the
		// same platform. A parse error leaves whatever was read up to that point.
		List<String> pList = new ArrayList<String>();
		final List<String> pCodeList = new ArrayList<String>();
		
		try {
			
			JSONArray ja = new JSONObject(t).getJSONArray("data");
			for (int i = 0; i < ja.length(); i++) {
                JSONObject jo= ja.getJSONObject(i);
                pList.add(jo.optString("platformName"));
				pCodeList.add(jo.optString("platformCode"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		View view = LayoutInflater.from(this).inflate(R.layout.popup_platform, null);
		final WheelView wheelview = (WheelView) view.findViewById(R.id.wheelview);
		// A new popup is built on every call, replacing the platformPopup reference.
		platformPopup = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        platformPopup.setFocusable(true);
        
		TextView btnCancel = (TextView) view.findViewById(R.id.cancel);
		btnCancel.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				
				platformPopup.dismiss();
			}
		});
		
		TextView btnConfirm = (TextView) view.findViewById(R.id.confirm);
		btnConfirm.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// The wheel's selected index picks the code and the name from the two lists. With
				// beforeLogin the choice is stored for the account and the popup closes. Otherwise
				// login is retried right away with that code, and the popup stays open until
				// closePop or cancel.
				String platformCode = pCodeList.get(wheelview.getSeletedIndex());
				String platformName = pList.get(wheelview.getSeletedIndex());
				final String acc = account.getText().toString();
				if (beforeLogin) {
					mAccPlatformCodeMap.put(acc, platformCode);
					mAccPlatformNameMap.put(acc, platformName);
					
					mPlatformNameTv.setText(platformName);
					platformPopup.dismiss();
				} else {
					final String pwd = password.getText().toString();
					
					mPlatformNameTv.setText(platformName);
					login(acc, pwd, platformCode, true);
				}
			}
		});
		wheelview.setItems(pList);
		
		// Shown at the bottom of the window, anchored to the decor view.
		platformPopup.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
	}
	
	private void modifyPassword(final JyUser user, final String acc, final String oldPwd) {
		final View view = LayoutInflater.from(this).inflate(R.layout.popup_modify_password, null);
		final PopupWindow passwordPopup = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        passwordPopup.setFocusable(true);
		
		final EditText newPassword = (EditText) view.findViewById(R.id.new_password);
		final EditText aginPassword = (EditText) view.findViewById(R.id.agin_password);
		
        TextView btnCancel = (TextView) view.findViewById(R.id.cancel);
		btnCancel.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				passwordPopup.dismiss();
			}
		});
		
		TextView btnConfirm = (TextView) view.findViewById(R.id.confirm);
		btnConfirm.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
            	String firstPwd = newPassword.getText().toString();
            	String secondPwd = aginPassword.getText().toString();
            	// Checks run in order: empty, then the character pattern, then that both entries
            	// match, then that the new password differs from the old one. The first failure
            	// shows its toast and stops. Example: "abc12" passes the empty check but fails the
            	// pattern, having only five characters.
            	if (TextUtils.isEmpty(firstPwd) || TextUtils.isEmpty(secondPwd)) {
            		Toast.makeText(LoginActivity.this, "密码不能为空", Toast.LENGTH_SHORT).show();
            		return;
            	}
            	if (!checkPassword(firstPwd) || !checkPassword(secondPwd)) {
            		Toast.makeText(LoginActivity.this, "请输入6-20位字符", Toast.LENGTH_SHORT).show();
            		return;
            	}
            	if (!firstPwd.equals(secondPwd)) {
            		Toast.makeText(LoginActivity.this, "两次输入的密码不一致", Toast.LENGTH_SHORT).show();
            		return;
            	}
            	if (firstPwd.equals(oldPwd)) {
            		Toast.makeText(LoginActivity.this, "新旧密码不能相同", Toast.LENGTH_SHORT).show();
            		return;
            	}
            	sendModifyPwd(user.getPersonid(), oldPwd, firstPwd, user, acc);
            }
        });
		
		passwordPopup.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
	}
	
	private boolean checkPassword(String password) {
		
		// String.matches must match the whole string, so this accepts only 6 to 20 ASCII letters
		// or digits. For example, "abc123" passes and "abc-123" fails.
		String pwdStr = "^[a-zA-Z0-9]{6,20}";
		return password.matches(pwdStr);
	}
	
	public void onEventMainThread(Bundle bundle) {
		
		// Receives every Bundle posted on EventBus. A WeChat auth result starts loginThird with
		// type "4", the open id and the access token. A close request finishes this activity. Both
		// flags can apply to one Bundle. The refresh Bundle posted by addMessagesToDB carries
		// neither flag and does nothing here.
		if (bundle != null) {
			
			boolean isWXAuth = bundle.getBoolean("isWXAuth", false);
			boolean closeLoginActivity = bundle.getBoolean("CloseLoginActivity", false);
			if (isWXAuth) {
				String wxOpenId = bundle.getString("OpenId");
				String accessToken = bundle.getString("AccessToken");
				loginThird("4", wxOpenId, null, null, accessToken);
			}
			
			if (closeLoginActivity) {
				finish();
			}
		}
	}
	/**
	 * 获取收件箱消息并存入数据库
	 */
	private void getInboxList() {
		JyUser jyUser = (JyUser) EyuApplication.I.readObject("eyu.user");
		
		// Returns early when there is no stored user or the user has no message center URL.
		if (null == jyUser || TextUtils.isEmpty(jyUser.getMsgcenterUrl())){ //用户信息无数据，即未登录
			return;
		}
		
		MessageBoxManager boxManager = new MessageBoxManager();
		boxManager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<String>() {
			@Override
			public void OnStart() {
			}

			@Override
			public void OnEnd(String result) {
				
				try {
					if(!TextUtils.isEmpty(result)){
						JSONObject resultObject = new JSONObject(result);
						// Only code "000000" writes to the database. Parse errors and request
						// errors are silently ignored.
						if("000000".equals(resultObject.getString("code"))){
							JSONArray dataArray = resultObject.getJSONArray("data");
							addMessagesToDB(dataArray);
						}
					}
				} catch (Exception e) {
				}
			}

			@Override
			public void OnError(String error) {
			}
		});
		// Requests page 1 with 50 entries.
		boxManager.getInBoxData(1, 50);
	}
	
	/**
	 * 将收件箱的一条记录转换为公告消息，解析失败返回 null
	 */
	private net.cylalix.app.eyu.db.Message parseMessage(JSONObject jsonObject){
		net.cylalix.app.eyu.db.Message message = null;
		try {
			// msgId, addTime and orgId are required, because getString and getLong throw when they
			// are missing, and the method then returns null. The other fields are optional and
			// default to "" or 0.
			String msgId = jsonObject.getString("msgId");
			String title = "";
			String desc = "";
			String senderId = "";
			String senderName = "";
			String picUrl = "";
			int isRead = 0;
			// The title comes from "title" if present, otherwise from "searchTitle".
			if(jsonObject.has("title")){
				title = jsonObject.getString("title");
			}else if(jsonObject.has("searchTitle")){
				title = jsonObject.getString("searchTitle");
			}
			if(jsonObject.has("desc")){
				desc = jsonObject.getString("desc");
			}
			// "content" holds JSON as a string. Its "text" replaces desc and its "pic" sets the
			// picture URL. A parse failure there is only logged.
			if(jsonObject.has("content")){
				try {
					JSONObject contentObject = new JSONObject(jsonObject.getString("content"));
					if (contentObject!=null){
						if (contentObject.has("text")){
							desc = contentObject.getString("text");
						}
						if (contentObject.has("pic")){
							picUrl = contentObject.getString("pic");
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			if(jsonObject.has("publisherId")){
				senderId = jsonObject.getString("publisherId");
			}
			if(jsonObject.has("publisherName")){
				senderName = jsonObject.getString("publisherName");
			}
			if (jsonObject.has("isRead")){
				isRead = jsonObject.getInt("isRead");
			}
			// addTime is multiplied by 1000, so 1500 becomes 1500000.
			long createtime = jsonObject.getLong("addTime") * 1000;
			String orgId = jsonObject.getString("orgId");
			String orgName = "";
			// The organisation name is taken from the first entry of the "orgInfo" array, which is
			// stored as a string.
			if (jsonObject.has("orgInfo")) {
				try {
					JSONArray orgInfoArray = new JSONArray(jsonObject.getString("orgInfo"));
					if (orgInfoArray!=null && orgInfoArray.length()> 0) {
						orgName = orgInfoArray.getJSONObject(0).getString("name");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			message = new net.cylalix.app.eyu.db.Message();
			message.setMsgId(msgId);
			// This subtype "84" is a first value. It is replaced below by the orgId or "default".
			message.setSubType("84");
			message.setType(84);
			message.setFromOrTo(Constant.MsgWay.RECEIVE);
			message.setFromId(senderId);
			message.setFromName(senderName);
			
			// The content is built in notice form. Its noticeMsgId field is the text
			// addMessagesToDB searches for to skip notices already stored.
			JSONObject contentObject = new JSONObject();
			contentObject.put("msgid", msgId);
			contentObject.put("createtime", createtime);
			contentObject.put("sender", senderName);
			contentObject.put("category", 84);
			contentObject.put("msgtype", "notice");
			contentObject.put("senderorgaid", orgId);
			contentObject.put("senderorganame", orgName);
			contentObject.put("deadline", 0);
			
			JSONObject noticeJson = new JSONObject();
			noticeJson.put("content", desc);
			noticeJson.put("title", title);
			noticeJson.put("noticeMsgId", msgId);
			noticeJson.put("publisher", senderName);
			noticeJson.put("noticeType", 0);
			noticeJson.put("picUrl", picUrl);
			noticeJson.put("appMessageUrl", "");
			contentObject.put("notice", noticeJson);
			
			message.setContent(contentObject.toString());
			
			
			if (TextUtils.isEmpty(orgId)) {
				message.setSubType("default");
			}else {
				message.setSubType(orgId);
			}
			message.setSubTypeName(orgName);
			message.setCreateTime(createtime);
			message.setTopTime(createtime);
			message.setState(1);
			
			// isRead 1 sets the read time to now. Any other value leaves 0, which marks the notice
			// unread.
			if (isRead == 1){
				message.setReadTime(System.currentTimeMillis());
			}else{
				message.setReadTime(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("parseMessage", "jsonObject:" + jsonObject.toString());
			message = null;
		}
		return message;
	}
	
	private void addMessagesToDB(final JSONArray dataArray) {
		// Runs on a new thread so the database writes stay off the main thread. The refresh Bundle
		// is posted from this thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				
				if (dataArray!=null && dataArray.length()>0){
					for(int i=0;i<dataArray.length();i++){
						JSONObject jsonObject = dataArray.optJSONObject(i);
						net.cylalix.app.eyu.db.Message message = parseMessage(jsonObject);
						if (message!=null){
							DaoSession daoSession = EyuApplication.I.getDaoSession();
							MessageDao messageDao = daoSession.getMessageDao();
							//如果该公告不存在，才插入
							QueryBuilder<net.cylalix.app.eyu.db.Message> message_qb = messageDao.queryBuilder();
							// Duplicates are found by type and a LIKE on the content.
							// JSONObject.toString writes pairs as "key":"value" with no spaces, so
							// msgId "m1" gives the pattern %"noticeMsgId":"m1"%.
							message_qb.where(
									MessageDao.Properties.Type.eq(message.getType()),
									MessageDao.Properties.Content.like("%\"noticeMsgId\":\"" + message.getMsgId() + "\"%")
									);
							if (message_qb.buildCount().count() == 0){
								messageDao.insertOrReplaceInTx(message);
							}
							
							// Only the first entry updates the history row. Type 84 is stored
							// there as type 16 with subtype "84". A missing row is inserted. An
							// existing row is replaced, keeping its id, when it holds the
							// "default_msgid" placeholder or is older.
							if (i== 0 ){
								//只用第一条信息更新历史记录
								net.cylalix.app.eyu.db.Message history = message.clone();
								HistoryDao historyDao = daoSession.getHistoryDao();
								QueryBuilder<net.cylalix.app.eyu.db.Message> history_qb = historyDao.queryBuilder();

								int type = history.getType();
								history.getSubType();
								
								if (type == 80) {
									history_qb.where(HistoryDao.Properties.Type.eq(type));
								} else if (type == 84) {
									history.setSubType(String.valueOf(type));
									type = 16;
									history.setType(type);
									history_qb.where(HistoryDao.Properties.Type.eq(type));
								} else if (type == 86) {
									history_qb.where(HistoryDao.Properties.Type.eq(type));
								} else {
									history_qb.where(HistoryDao.Properties.Type.eq(type));
								}
								
								try {
									// unique() throws when more than one history row has this
									// type. The exception is caught and logged, and that update is
									// skipped.
									net.cylalix.app.eyu.db.Message zhxyMsg = history_qb.unique();
									if (zhxyMsg == null) {
										historyDao.insertOrReplaceInTx(history);
									} else if ("default_msgid".equals(zhxyMsg.getMsgId()) || zhxyMsg.getCreateTime() < history.getCreateTime()) {
										history.setId(zhxyMsg.getId());
										historyDao.updateInTx(history);
									}
								} catch (Exception e) {
									Log.d("T9" , "  e  = " + e.getMessage());
								}
								
								
							}
						}
					}
					//刷新消息中心的消息数据显示
					Bundle bundle = new Bundle();
					bundle.putString("operate", "update");
					bundle.putString("table", "history");
					EventBus.getDefault().post(bundle);
				}
			}
		}).start();
	}
	
	private void getSurveyList() {
		JyUser jyUser = (JyUser) EyuApplication.I.readObject("eyu.user");
		
		// Same flow as getInboxList, but gated on the survey URL and reading the "lists" array.
		if (null == jyUser || TextUtils.isEmpty(jyUser.getSurveyUrl())){ //用户信息无数据，即未登录
			return;
		}
		
		MessageBoxManager boxManager = new MessageBoxManager();
		boxManager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<String>() {
			@Override
			public void OnStart() {
			}

			@Override
			public void OnEnd(String result) {

				try {
					if(!TextUtils.isEmpty(result)){
						JSONObject resultObject = new JSONObject(result);
						if("000000".equals(resultObject.getString("code"))){
							JSONArray dataArray = resultObject.getJSONArray("lists");
							addSurveyMessagesToDB(dataArray);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void OnError(String error) {

			}
		});
		boxManager.getSurveyList(1, 50);
	}
	
	/*return  the msg to insert in msg table*/
	private net.cylalix.app.eyu.db.Message parseSurveyMessage(JSONObject jsonObject) {
		net.cylalix.app.eyu.db.Message message = null;
		try {
			// Survey ids get a "survey" prefix, so id 7 becomes "survey7". That is the key
			// addSurveyMessagesToDB matches on.
			String msgId = "survey" + jsonObject.getString("id");
			int status = jsonObject.getInt("status");
			String senderName = jsonObject.getString("createusername");
			long createtime = jsonObject.getLong("addtime") * 1000;

			message = new net.cylalix.app.eyu.db.Message();
			message.setMsgId(msgId);
			message.setSubType("90");
			message.setType(90);
			message.setFromOrTo(Constant.MsgWay.RECEIVE);
			message.setFromName(senderName);

			// The raw survey JSON is stored as the message content, unchanged.
			message.setContent(jsonObject.toString());

			message.setCreateTime(createtime);
			message.setTopTime(createtime);
			message.setState(1);

			// status 2 marks the survey read with the current time. Any other status leaves it
			// unread.
			if (status == 2){
				message.setReadTime(System.currentTimeMillis());
			}else{
				message.setReadTime(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
			message = null;
		}
		return message;
	}

	private void addSurveyMessagesToDB(final JSONArray dataArray) {
		new Thread(new Runnable() {
			@Override
			public void run() {

				if (dataArray!=null && dataArray.length()>0){
					for(int i=0;i<dataArray.length();i++){
						JSONObject jsonObject = dataArray.optJSONObject(i);
						net.cylalix.app.eyu.db.Message message = parseSurveyMessage(jsonObject);
						if (message!=null){
							DaoSession daoSession = EyuApplication.I.getDaoSession();
							MessageDao messageDao = daoSession.getMessageDao();

							QueryBuilder<net.cylalix.app.eyu.db.Message> message_qb = messageDao.queryBuilder();
							message_qb.where(
									MessageDao.Properties.Type.eq(message.getType()),
									MessageDao.Properties.MsgId.eq(message.getMsgId())
							);
							// An existing survey row is updated in place, keeping its id and the
							// later of the two read times. For example, a stored read time of 5000
							// and a new 0 keep 5000, so a survey read locally stays read.
							net.cylalix.app.eyu.db.Message tempdbMsg=  message_qb.unique();
							if (tempdbMsg == null ){
								messageDao.insertOrReplaceInTx(message);
							} else {
								message.setId(tempdbMsg.getId());
								if (message.getReadTime() < tempdbMsg.getReadTime()) {
									message.setReadTime(tempdbMsg.getReadTime());
								}
                                messageDao.updateInTx(message);
							}

							if (i== 0 ){
								//只用第一条信息更新历史记录
								net.cylalix.app.eyu.db.Message history = message.clone();
								HistoryDao historyDao = daoSession.getHistoryDao();
								QueryBuilder<net.cylalix.app.eyu.db.Message> history_qb = historyDao.queryBuilder();

								// The survey history row is looked up by type 90. It is replaced
								// when its content is empty or its createTime is older than this
								// entry's.
								history_qb.where(HistoryDao.Properties.Type.eq(90));

								try {
									net.cylalix.app.eyu.db.Message zhxyMsg = history_qb.unique();
									if (zhxyMsg == null) {
										historyDao.insertOrReplaceInTx(history);
									} else if (TextUtils.isEmpty(zhxyMsg.getContent()) || zhxyMsg.getCreateTime() < history.getCreateTime()) {
										history.setId(zhxyMsg.getId());
										historyDao.updateInTx(history);
									}
								} catch (Exception e) {
									Log.d("T9" , "  e  = " + e.getMessage());
								}
							}
						}
					}
					//刷新消息中心的消息数据显示
					Bundle bundle = new Bundle();
					// Posts the same refresh Bundle as the inbox path, only when the array held
					// entries.
					bundle.putString("operate", "update");
					bundle.putString("table", "history");
					EventBus.getDefault().post(bundle);
				}
			}
		}).start();
	}
}
