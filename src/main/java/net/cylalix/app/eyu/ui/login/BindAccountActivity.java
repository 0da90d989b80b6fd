/*
 * Binds a QQ or WeChat identity to an existing account: the user enters or picks a saved account
 * and password, and the bind request is sent with the third-party uid from the launching intent. A
 * success reply rewrites service hosts, clears cached org and contact data, and saves the user and
 * derived user type to preferences and the account history. It then runs two async chains in
 * parallel, a gateway fetch and an avatar check/upload, both of which end in toMain, which runs
 * only once. A multi-platform reply opens a wheel picker whose choice resends the bind with a
 * platform code. The account field, history dropdown and password autofill share popdata and
 * hisAccount.
 */
package net.cylalix.app.eyu.ui.login;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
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
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.igexin.sdk.PushManager;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.connect.UserInfo;
import com.tencent.tauth.UiError;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.cylalix.app.eyu.EyuApplication;
import net.cylalix.app.eyu.EyuPreference;
import net.cylalix.app.eyu.R;
import net.cylalix.app.eyu.entity.AccountHistory;
import net.cylalix.app.eyu.entity.ContactAll;
import net.cylalix.app.eyu.entity.ContactClass;
import net.cylalix.app.eyu.entity.ContactEducator;
import net.cylalix.app.eyu.entity.Gateway;
import net.cylalix.app.eyu.entity.JyUser;
import net.cylalix.app.eyu.http.AjaxCallBack;
import net.cylalix.app.eyu.http.FinalHttp;
import net.cylalix.app.eyu.manager.AbstractWebLoadManager;
import net.cylalix.app.eyu.manager.LoginThirdBindManager;
import net.cylalix.app.eyu.manager.LogoManager;
import net.cylalix.app.eyu.manager.UpLoadManager;
import net.cylalix.app.eyu.ui.BaseActivity;
import net.cylalix.app.eyu.ui.MainActivity;
import net.cylalix.app.eyu.ui.UserType;
import net.cylalix.app.eyu.utils.HttpActions;
import net.cylalix.app.eyu.utils.UmengEvent;
import net.cylalix.app.eyu.widget.RoundedImageView;
import net.cylalix.app.eyu.widget.WheelView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BindAccountActivity extends BaseActivity implements
		View.OnClickListener, View.OnTouchListener {

	private LinearLayout mRootLayout;
	private EditText account;
	private EditText password;
	private PopupWindow spinner_pop;
	private ImageButton clear;
	private ImageButton spinner;
	private Animation spinner_up;
	private Animation spinner_down;
	private ListView poplist;
	private ListAdapter popAdapter;
	/**
	 * Backing list for the history dropdown; ListAdapter holds this same list, so removals here
	 * and there stay in step.
	 */
	private List<String> popdata = new ArrayList<String>();
	/**
	 * Saved account history read from "acc.history"; null when none is stored, in which case no
	 * autofill happens and saveUserInfo creates one.
	 */
	private AccountHistory hisAccount;
	private Button mBindBtn;
	private String mLoginType;//3 qq   4 wechat
	private String mThirdUid;
	private String mWXToken;
	private JyUser mJyUser;
	/**
	 * Set by the first toMain call so that whichever async chain finishes second does not start
	 * MainActivity again.
	 */
	private boolean mToMainStarted;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_bind_account_activity);
		// Must run before initEditViews, which reads hisAccount to prefill the fields.
		initParams();
		initViews();
		initEditViews();
	}

	private void initParams() {
		Intent intent = getIntent();
		mLoginType = intent.getStringExtra("LoginType");
		mThirdUid = intent.getStringExtra("ThirdUid");
		mWXToken = intent.getStringExtra("WXToken");
		hisAccount = (AccountHistory) EyuApplication.I
				.readObject("acc.history");
		mJyUser = (JyUser) EyuApplication.I.readObject("eyu.user");
		if(hisAccount != null)
		{
			// popdata is refilled from the history's account list, so the dropdown starts with
			// every saved account.
			popdata.clear();
			popdata.addAll(hisAccount.getAccount());
			HashMap<String, JyUser> userInfoMap = hisAccount.getUserInfoMap();
        	if(userInfoMap != null)
        	{
        		JyUser userInfo = userInfoMap.get("bsbwm001");
        		if(userInfo != null)
        		{
        			Log.i("peng", "userType = " + userInfo.getUsertype() + ", name = " + userInfo.getName() + 
        					"persionId = " + userInfo.getPersonid());
        		}
        		else
        		{
        			Log.i("peng", "userInfo is null");
        		}
        	}
        	else
        	{
        		Log.i("peng", "userInfoMap is null");
        	}
		}
	}

	private void initViews() {
		mRootLayout = (LinearLayout) findViewById(R.id.layout_root);
		TextView cancelBtn = (TextView) findViewById(R.id.tv_cancel);
		mBindBtn = (Button) findViewById(R.id.btn_bind);

		cancelBtn.setOnClickListener(this);
		mBindBtn.setOnClickListener(this);

		mRootLayout.setOnTouchListener(this);
	}

	private void initEditViews() {
		account = (EditText) findViewById(R.id.account);
		password = (EditText) findViewById(R.id.password);
		clear = (ImageButton) findViewById(R.id.clear);
		spinner = (ImageButton) findViewById(R.id.spinner);
		// Tag 0 means the dropdown is collapsed and 1 means expanded; onClick flips it on every
		// spinner click.
		spinner.setTag(0);
		spinner_up = AnimationUtils.loadAnimation(this,
				R.anim.spinner_rotate_up);
		spinner_down = AnimationUtils.loadAnimation(this,
				R.anim.spinner_rotate_down);

		account.setOnClickListener(this);
		password.setOnClickListener(this);
		clear.setOnClickListener(this);
		spinner.setOnClickListener(this);

		account.setOnTouchListener(this);
		password.setOnTouchListener(this);

		// The watcher is attached before the history prefill below, so setText there already
		// triggers a password autofill, and the explicit setPassword after it writes the same
		// value again.
		account.addTextChangedListener(watcher);
		account.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			// 监听账号输入框焦点事件
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus && account.getText().length() > 0)
					clear.setVisibility(View.VISIBLE);
				else
					clear.setVisibility(View.GONE);
			}
		});

		if (hisAccount != null) {
			// read() supplies the account to prefill, and its saved password goes into the
			// password field.
			String hisAcc = hisAccount.read();
			account.setText(hisAcc);
			account.setSelection(account.getText().length());
			password.setText(hisAccount.getPassword(hisAcc));
		}

		initSpinnerPop(); // 初始化下拉菜单
	}

	private TextWatcher watcher = new TextWatcher() {
		// 监听账号输入
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			if (s.length() > 0)
				clear.setVisibility(View.VISIBLE);
			else
				clear.setVisibility(View.GONE);
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Each edit looks up the typed account in the history, so typing a saved account fills
			// its password, and an empty field or no history clears it.
			if (s.length() > 0 && hisAccount != null) {
				// 填充密码
				String newPwd = hisAccount.getPassword(s.toString());
				password.setText(newPwd);
			} else
				password.setText("");// 清空密码
		}
	};

	/**
	 * Builds the dropdown once; it is a focusable popup over the shared popdata list and is shown
	 * and hidden by the spinner button.
	 */
	private void initSpinnerPop() {
		View contentView = LayoutInflater.from(BindAccountActivity.this)
				.inflate(R.layout.account_pop, null);
		spinner_pop = new PopupWindow(contentView, LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		spinner_pop.setAnimationStyle(R.style.popwindow_anim_style);
		spinner_pop.setFocusable(true);
		spinner_pop.setOutsideTouchable(false);
		// An empty BitmapDrawable background is set so the popup has a background drawable to
		// handle outside touches and the back key against.
		spinner_pop.setBackgroundDrawable(new BitmapDrawable());
		// Every dismissal, including the one from picking an item, re-runs spinnerShow and then
		// the spinner's click handler, which flips its tag and plays its rotation.
		spinner_pop.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				spinnerShow();
				spinner.performClick();
			}
		});
		
		poplist = (ListView) contentView.findViewById(R.id.poplist);
		popAdapter = new ListAdapter(BindAccountActivity.this, popdata);
		poplist.setAdapter(popAdapter);

		spinnerShow();

		poplist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// 设置账号
				account.setText(popdata.get(position));
				account.setSelection(account.getText().length());
				account.setFocusable(true);
				account.setFocusableInTouchMode(true);
				account.requestFocus();
				// With history present, picking a row fills the matching password and calls
				// update(position) so that entry is reordered in the history.
				if (hisAccount != null) {
					// 填充密码
					password.setText(hisAccount.getPassword(popdata
							.get(position)));
					hisAccount.update(position);// 调整历史帐号位置
				}
				spinner_pop.dismiss();// 关闭下拉框
			}
		});
	}

	/**
	 * Hides the spinner once the list is empty, for example after the last row is deleted, and
	 * closes an open dropdown with it.
	 */
	private void spinnerShow() {
		if (popdata.size() > 0)
			spinner.setVisibility(View.VISIBLE);
		else {
			spinner.setVisibility(View.GONE);
			if (spinner_pop != null && spinner_pop.isShowing())
				spinner_pop.dismiss();
		}
	}

	private void hideSoftInput() {
		InputMethodManager imm = ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE));
		// isActive and a non-null focused view are both needed, since the hide call takes the
		// window token of the current focus.
		if (imm != null && imm.isActive() && getCurrentFocus() != null) { // 键盘开启
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	private void finshActivity() {
		// For a QQ login ("3") the Tencent session is logged out before closing; a WeChat login
		// ("4") just closes. Both cancel and back go through here.
		if(mLoginType.equals("3")) //QQ
		{
			EyuApplication.I.getTencent().logout(this);
		}
		else if(mLoginType.equals("4")) //微信
		{
		}
		
		finish();
	}
	
	
	@Override
	public void onBackPressed() {
		finshActivity();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.clear:
			account.setText("");
			break;
		case R.id.tv_cancel:
			finshActivity();
			break;
		case R.id.spinner:
			// Tag 0 opens the dropdown below the spinner after hiding the keyboard; tag 1 closes
			// it.
			if ((Integer) spinner.getTag() == 0) { // 展开下拉菜单
				spinner.startAnimation(spinner_up);
				spinner.setTag(1);
				if (spinner_pop != null && !spinner_pop.isShowing()) {
					hideSoftInput();
					spinner_pop.showAsDropDown(v, 0, 0);
				}
			} else { // 关闭下拉菜单
				spinner.startAnimation(spinner_down);
				spinner.setTag(0);
				if (spinner_pop != null && spinner_pop.isShowing()) {
					spinner_pop.dismiss();
				}
			}
			break;
		case R.id.btn_bind:
			String userName = account.getText().toString();
			String passWord = password.getText().toString();
			if (TextUtils.isEmpty(userName)) {
				Toast.makeText(this, "账号不能为空", Toast.LENGTH_SHORT).show();
				return;
			}
			if (TextUtils.isEmpty(passWord)) {
				Toast.makeText(this, "密码不能为空", Toast.LENGTH_SHORT).show();
				return;
			}
			// The account is stored before the request, and its saved platform codes are blanked
			// so earlier values for it are not left in place. The first attempt passes a null
			// platform code.
			EyuPreference.I().setAccount(userName);
			removeMutiPlatformData(userName);
			loginThirdBind(userName, passWord, null);
			break;
		default:
			break;

		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (v.getId() == R.id.account) {
			password.requestFocus();
		} else if (v.getId() == R.id.password) {
			account.requestFocus();
		} else if (v.getId() == R.id.layout_root) {
			hideSoftInput();
		}
		// Returning false leaves the touch unconsumed, so the field's own handling still runs
		// after focus is moved.
		return false;
	}

	/**
	 * Sends the bind with the intent's login type and uid; loginPlatformCode is null on the first
	 * try and is the picked code when resent from showPlatformPopup.
	 */
	private void loginThirdBind(final String username, final String password, String loginPlatformCode)
	{
		LoginThirdBindManager mLoginThirdBindManager = new LoginThirdBindManager ();
		mLoginThirdBindManager .setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<String>() {
			@Override
			public void OnStart()
			{
				// The dialog shown here stays up through the success path and is dismissed later
				// by initGatewayData or closeLoadingToMain.
				showDialog("请稍候");
			}

			@Override
			public void OnError(String error) {
				// isFinishing guards keep dialog and toast calls off an activity that is already
				// closing.
				if (!isFinishing())
				{
					dismissdialog();
					Toast.makeText(BindAccountActivity.this, "网络繁忙，请稍后再试", Toast.LENGTH_SHORT).show();
				}
				Log.i("peng", "loginThirdBind----> OnError, error = " + error);
			}

			@Override
			public void OnEnd(String result)
			{
				Log.i("peng", "loginThirdBind----> OnEnd, result = " + result);
				if(result != null)
				{
					try
					{
						JSONObject jsonObject = new JSONObject(result);
						String resultCode = jsonObject.optString("result");
						// Only "000000" counts as success; "301000" opens the platform picker; any
						// other code shows the reply's "desc" text when present.
						if (resultCode.equals("000000")) {
							
							JyUser user = JyUser.parseJSON(result);
							String acc = user.getAccount();
							// Each service host from the reply replaces the HttpActions default
							// only when non-empty, and its init method is called right after.
							if (user.getCmsFtUrl()!=null&&!user.getCmsFtUrl().equals("")) {
								HttpActions.NETDISK_CMS_FT=user.getCmsFtUrl();
								HttpActions.init_NETDISK_CMS_FT();
							}

							if (user.getCmsGatewayUrl()!=null&&!user.getCmsGatewayUrl().equals("")) {
								HttpActions.NETDISK_CMS_GATEWAY=user.getCmsGatewayUrl();
								HttpActions.init_NETDISK_CMS_GATEWAY();
							}

							if (user.getAmsUrl()!=null&&!user.getAmsUrl().equals("")) {
								HttpActions.HOST_AMS_WORKS=user.getAmsUrl();
								HttpActions.init_HOST_AMS_WORKS();
							}

							// delAccCache compares against the stored account, which onClick has
							// just set to the typed name, so the notification settings reset only
							// when the server's account differs from what was typed.
							delAccCache(acc);

							EyuPreference.I().putBoolean("third_login_flag", true);
							EyuPreference.I().putString("third_login_type", mLoginType);
							EyuPreference.I().putString("third_login_uid", mThirdUid);
							saveUserInfo(user, acc, password, false);
							// checkLogoExist and initGatewayData run independently and can each
							// reach toMain; mToMainStarted makes the second arrival a no-op.
							checkLogoExist(user.getPersonid(), user.getLoginPlatformCode());

							initGatewayData();
							
							//个推
							PushManager.getInstance().initialize(BindAccountActivity.this.getApplicationContext());
						}
						else if(resultCode.equals("301000")) //多平台登录
						{
							if (!isFinishing())
							{
								dismissdialog();
							}
							// The picker's confirm button rereads the account and password fields,
							// so edits made meanwhile are sent.
							showPlatformPopup(username, result);
						}
						else
						{
							if (!isFinishing())
							{
								dismissdialog();
							}
							
							String resultMsg = jsonObject.optString("desc");
							if(!TextUtils.isEmpty(resultMsg) && !isFinishing())
							{
								Toast.makeText(BindAccountActivity.this, resultMsg, Toast.LENGTH_SHORT).show();
							}
						}
					}
					catch (JSONException e)
					{
						if (!isFinishing())
						{
							dismissdialog();
						}
						e.printStackTrace();
					}
				}
				else
				{
					if (!isFinishing())
					{
						dismissdialog();
					}
				}
			}
		});
		mLoginThirdBindManager.sendBind(mLoginType, mThirdUid, loginPlatformCode, username, password, null, null);
	}
	
	private void initGatewayData() {
		// Reads the user under "eyu.user" rather than using the reply object; if none is cached it
		// goes straight to main.
		final JyUser mJyUser = (JyUser) EyuApplication.I.readObject("eyu.user");
        if(mJyUser == null)
        {
        	dismissdialog();
			toMain();
        }
        else
        {
        	FinalHttp http = new FinalHttp();
            // An empty org id becomes "" so the query does not carry the text null.
            String s1 = TextUtils.isEmpty(mJyUser.getOrgid()) ? "" : mJyUser
                    .getOrgid();
            String url = HttpActions.GATEWAY_LOGIN + "orgaid=" + s1 + "&usertype="
                    + mJyUser.getUsertype() + "&organame=" + mJyUser.getOrganame()
                    + "&personid=" + mJyUser.getPersonid() + "&platformCode=" + mJyUser.getPlatformCode()
                    + "&loginPlatformCode=" + mJyUser.getLoginPlatformCode();
            Log.i("peng", "initGateway, url = " + url);
            http.get(url, new AjaxCallBack<String>() {
                        @Override
                        public void onFailure(Throwable t, int errorNo,
                                String strMsg) {
                            dismissdialog();
                            toMain();
                        }

                        @Override
                        public void onSuccess(String t) {
                        	dismissdialog();
                            // An empty response dismisses the dialog but does not navigate from
                            // here, leaving toMain to the avatar chain. A non-empty one always
                            // navigates, even when parsing fails.
                            if (!TextUtils.isEmpty(t)) {
                                try {
                                    // Parsing through JSONObject first rejects text that is not a
                                    // JSON object before Gson sees it; the result is cached as
                                    // "eyu.gateway" and its main-screen image preloaded.
                                    JSONObject json = new JSONObject(t);
                                    String microPortal = json.toString();
                                    Gson gson = new Gson();
                                    Gateway gateway = gson.fromJson(
                                            microPortal, Gateway.class);
                                    if (gateway != null) {
                                    	EyuApplication.I.saveObject(gateway, "eyu.gateway");
                                        ImageLoader.getInstance().loadImage(gateway.getMainscreen(), EyuApplication.defaultOptions(), null);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                toMain();
                            }
                        }
                    });
        }
	}

	private void removeMutiPlatformData(String acc)
	{
		Log.i("peng", "removeMutiPlatformData-----> acc = " + acc);
		// Blanks both per-account platform keys; saveUserInfo writes them again after a successful
		// bind.
		EyuPreference.I().putString(acc + "_platformCode", "");
		EyuPreference.I().putString(acc + "_loginPlatformCode", "");
	}
	
	private void showPlatformPopup(final String accountStr, String t)
	{
		
		// pList holds display names and pCodeList the codes; each data entry appends to both, so
		// the wheel index picks the matching code.
		final List<String> pList = new ArrayList<String>();//平台下拉列表
		final List<String> pCodeList = new ArrayList<String>();
		
		JSONObject json;
		try
		{
			json = new JSONObject(t);
			JSONArray ja = json.getJSONArray("data");
			for (int i = 0; i < ja.length(); i++) {
				JSONObject jo = ja.getJSONObject(i);
		
				String pl = jo.optString("platformName");
				String pCode = jo.optString("platformCode");
				pList.add(pl);
				pCodeList.add(pCode);
			}
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		
		View view = LayoutInflater.from(BindAccountActivity.this).inflate(R.layout.popup_platform, null);
		final WheelView wheelview = (WheelView) view.findViewById(R.id.wheelview);
		final PopupWindow platformPopup = new PopupWindow(view,LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		platformPopup.setFocusable(true);
		
		TextView btnCancel = (TextView) view.findViewById(R.id.cancel);
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				platformPopup.dismiss();
			}
		});
		
		TextView btnConfirm = (TextView) view.findViewById(R.id.confirm);
		btnConfirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				String platformCode = pCodeList.get(wheelview.getSeletedIndex());
				String acc = account.getText().toString();
				String pwd = password.getText().toString();
				loginThirdBind(acc, pwd, platformCode);
				platformPopup.dismiss();
			}
		});
		wheelview.setItems(pList);
		// The picker is anchored to the window's decor view at the bottom of the screen.
		platformPopup.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
	}
	
	// 清除登陆各个页面的缓存信息
		private void delAccCache(String acc)
		{
			// Notification preferences go back to their defaults only when the account changes;
			// the org and contact caches and proCheckTime are cleared on every successful bind.
			if(!EyuPreference.I().getAccount().equals(acc))
			{
				EyuPreference.I().putBoolean("PushSetUp", true); //是否接收推送消息
				EyuPreference.I().putBoolean("isReceiveGroupMsgALlow", true); //是否接收群消息
				EyuPreference.I().putBoolean("isNotifySoundAllow", false); //是否允许通知声音
				EyuPreference.I().putBoolean("isNotifyShakeAllow", false); //是否允许通知震动提示
			}
			
			// 如果本地已经存在用户系统信息，则先清除一次
			EyuApplication.I.delCache("eyu.organize");
			EyuApplication.I.delCache(ContactClass.key);
			EyuApplication.I.delCache(ContactEducator.key);
			EyuApplication.I.delCache(ContactAll.key);
			EyuPreference.I().putLong("proCheckTime", 0);
		}
		
		
		/**
		 * 记录登录成功信息
		 */
		private void saveUserInfo(JyUser user, String acc, String pwd, boolean multiplePlatform) {
			// Per-account keys are built from the server's account name, e.g. account "abc" gives
			// "abc_platformCode", "abc_loginPlatformCode" and "abc_spaceUrl".
			EyuPreference.I().setAccount(user.getAccount());
			EyuPreference.I().putString(user.getAccount()+"_platformCode", user.getPlatformCode());
			// This screen always passes false, so the login platform code comes from the reply's
			// loginPlatformCode.
			if(multiplePlatform)
			{
				EyuPreference.I().putString(user.getAccount()+"_loginPlatformCode", user.getPlatformCode());
			}
			else
			{
				EyuPreference.I().putString(user.getAccount()+"_loginPlatformCode", user.getLoginPlatformCode());
			}
			EyuPreference.I().putString(user.getAccount()+"_spaceUrl", user.getSpaceUrl());
			HttpActions.resetPortalUrl();
			// The person id is also stored under the typed account string itself as the key.
			EyuPreference.I().putString(acc, user.getPersonid());
			EyuPreference.I().setPersonId(user.getPersonid());

			EyuPreference.I().setPwd(pwd);
			EyuPreference.I().putString("usessionid", user.getUsessionid());

			String userType = user.getUsertype();
			String classid = user.getClassid();
			String orgid = user.getOrgid();

			/**
			 * 确定用户类型：无身份为游客；家长、学生没有班级为PVISITOR；
			 * 其他身份按老师处理，没有学校为游客，没有班级为EDUCATOR
			 */
			if (TextUtils.isEmpty(userType))
				userType = UserType.VISITOR.toString();
			else {
				// Worked cases: a parent or student with no class id becomes PVISITOR; any other
				// type with an org id but no class id becomes EDUCATOR; any other type with no org
				// id becomes VISITOR, even with a class id.
				if (userType.equals(UserType.PARENT.toString())) {
					if (TextUtils.isEmpty(classid))
						userType = UserType.PVISITOR.toString();

				} else if (userType.equals(UserType.STUDENT.toString())) {
					if (TextUtils.isEmpty(classid))
						userType = UserType.PVISITOR.toString();

				} else {
					userType = UserType.TEACHER.toString();

					if (TextUtils.isEmpty(orgid))
						userType = UserType.VISITOR.toString();
					else {
						if (TextUtils.isEmpty(classid)) {
							userType = UserType.EDUCATOR.toString();
						}
					}
				}
			}
			
			net.cylalix.app.eyu.log.Log.d("userType:::::::"+userType);

			EyuPreference.I().setUserType(userType);

			if (hisAccount == null) {
				hisAccount = new AccountHistory();
			}
			
			Log.i("peng", "hisAccount = " + hisAccount);
			Log.i("peng", "user = " + user);
			// The history entry is keyed by the typed account and stores the password and user,
			// which later drive autofill and the dropdown.
			hisAccount.save(acc, pwd, user);

			HashMap<String, String> map = new HashMap<String, String>();
			// The analytics event reads back the derived user type from preferences, not the raw
			// type from the reply.
			map.put("usertype", EyuPreference.I().getUserType());
			map.put("areaCode", user.getAreaCode());
			map.put("areaName", user.getAreaName());
			map.put("orgaName", user.getOrganame());
			UmengEvent.addEvent(BindAccountActivity.this, "action_ range", map);
		}

		private void toMain() {
			if (mToMainStarted) {
				return;
			}
			mToMainStarted = true;
			// The login flag and the close-login broadcast are issued before MainActivity starts
			// with needLogin false; this screen then finishes.
			EyuPreference.I().setIfHasLogin(true);
			sendMessageCloseLoginActivity();
			Intent intent = new Intent(BindAccountActivity.this,MainActivity.class);
			intent.putExtra("needLogin", false);
			startActivity(intent);
			finish();
		}
		
		private void sendMessageCloseLoginActivity()
		{
			/**
			 * 需要发送此消息，关闭经过时间叠加而且没有来得及关闭的LoginActivity
			 */
			Bundle bundle = new Bundle();
			bundle.putBoolean("CloseLoginActivity", true);
			// Any EventBus subscriber taking a Bundle receives this and can check the
			// CloseLoginActivity flag.
			EventBus.getDefault().post(bundle);
		}
		
		/**
		 * Common exit for the avatar chain: dismisses the dialog if the activity is still alive,
		 * then moves to main.
		 */
		private void closeLoadingToMain()
		{
			if (!isFinishing())
			{
				dismissdialog();
			}
			toMain();
		}
		
		/**
		 * Asks LogoManager about the person; a result of "0" starts fetching the third-party
		 * avatar for QQ or WeChat, and any other result or an error goes straight to main.
		 */
		private void checkLogoExist(final String persionId, final String loginPlatformCode)
		{
	    	LogoManager mLogoManager = new LogoManager();
	    	mLogoManager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<String>() {
				@Override
				public void OnStart()
				{
				}

				@Override
				public void OnError(String error) {
					closeLoadingToMain();
				}

				@Override
				public void OnEnd(String result)
				{
					if(result != null && result.equals("0"))
					{
						// A "0" result with a login type other than "3" or "4" ends this chain
						// without navigating, leaving toMain to initGatewayData.
						if(mLoginType.equals("3")) //QQ
						{
							updateQQInfo(persionId, loginPlatformCode);
						}
						else if(mLoginType.equals("4")) //微信
						{
							updateWXInfo(mThirdUid, mWXToken, persionId, loginPlatformCode);
						}
					}
					else
					{
						closeLoadingToMain();
					}
				}
			});
	    	mLogoManager.send(persionId);
		}
		
		private void updateQQInfo(final String persionId, final String loginPlatformCode) {
	        // Runs only with a valid Tencent session; otherwise this chain stops here and
	        // navigation depends on the gateway request.
	        if (EyuApplication.I.getTencent() != null
	                && EyuApplication.I.getTencent().isSessionValid()) {
	            UserInfo mInfo = new UserInfo(
	                    BindAccountActivity.this, EyuApplication.I.getTencent().getQQToken());
	            mInfo.getUserInfo(new QQBaseUIListener() {
	                protected void doComplete(JSONObject response) {
	                    // Only a reply with figureurl_qq_2 leads to the upload, sending the large
	                    // and small avatar URLs; error and cancel both go to main.
	                    if (response.has("figureurl_qq_2")) {
	                        final String smallLogoUrl = response.optString("figureurl_qq_1"); //小头像
	                        final String largeLogoUrl = response.optString("figureurl_qq_2"); //大头像
	                        upLoadHead(persionId, loginPlatformCode, largeLogoUrl, smallLogoUrl);
	                    }
	                }
	                
	                public void onError(UiError e) {
	                	super.onError(e);
	                	closeLoadingToMain();
	                }
	                
	                public void onCancel() {
	                	super.onCancel();
	                	closeLoadingToMain();
	                }
	            });
	        }
	    }
		
		private void updateWXInfo(String openid, String wxToken, final String persionId, final String loginPlatformCode)
	    {
	    	String url = "https://api.weixin.qq.com/sns/userinfo?access_token=" + wxToken + 
	    			"&openid=" + openid;
	    	Log.i("peng", "---------> getUserMsg, openid = " + openid);

			final FinalHttp http = new FinalHttp();
			// A 30-second timeout bounds the avatar request; a failure goes to main.
			http.configTimeout(30*1000);
			http.get(url, new AjaxCallBack<String>() {
				@Override
				public void onStart()
				{

				}
				
				@Override
				public void onLoading(long count, long current)
				{

				}

				@Override
				public void onSuccess(String t)
				{
					Log.i("peng", "getUserMsg----> t = " + t);
					if(t != null)
					{
						JSONObject jsonObject;
						try
						{
							jsonObject = new JSONObject(t);
							// getString throws when headimgurl is absent, which the catch turns
							// into going to main; WeChat has no small avatar, so null is passed
							// for it.
							String headLogoUrl = jsonObject.getString("headimgurl");
							upLoadHead(persionId, loginPlatformCode, headLogoUrl, null);
						}
						catch (JSONException e)
						{
							closeLoadingToMain();
							e.printStackTrace();
						}
					}
				}

				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg)
				{
					closeLoadingToMain();
				}
			});
	    }
		
		/**
		 * Saves the avatar URLs for the person; success and error both end in closeLoadingToMain,
		 * so the upload result never blocks navigation.
		 */
		private void upLoadHead(final String persionId, String loginPlatformCode, final String largeLogoUrl, String smallLogoUrl)
		{
			UpLoadManager mUpLoadManager = new UpLoadManager();
			mUpLoadManager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<String>() {
				@Override
				public void OnStart()
				{
				}

				@Override
				public void OnError(String error) {
					closeLoadingToMain();
				}

				@Override
				public void OnEnd(String result)
				{
					if(result != null)
					{
						Log.i("peng", "upLoadHead---> result = " + result);
					}
					closeLoadingToMain();
				}
			});
			mUpLoadManager.saveHeadLogo(persionId, loginPlatformCode, largeLogoUrl, smallLogoUrl);
		}
		
		/**
		 * Adapter over the shared popdata list; each row shows an account and a delete button.
		 */
		class ListAdapter extends ArrayAdapter<String> {

			private LayoutInflater layoutInflater;

			public ListAdapter(Context context, List<String> objects) {
				super(context, 0, objects);
				layoutInflater = LayoutInflater.from(context);
			}

			@Override
			public View getView(int position, View convertView,
					ViewGroup parent) {
				// acc is captured per bind and the click listener is set again on every getView,
				// so a recycled row deletes the account it now shows.
				final String acc = getItem(position);
				if (convertView == null) {
					convertView = layoutInflater.inflate(
							R.layout.acc_history_item, null);
					ViewHolder holder = new ViewHolder();
					holder.photo = (RoundedImageView) convertView
							.findViewById(R.id.user_photo);
					holder.tv = (TextView) convertView.findViewById(R.id.text);
					holder.move = (ImageButton) convertView
							.findViewById(R.id.move);

					convertView.setTag(holder);
				}

				ViewHolder holder = (ViewHolder) convertView.getTag();

				holder.tv.setText(getItem(position));
				holder.move.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
					    // Deleting removes the account from the history and from popdata,
					    // refreshes the list, and lets spinnerShow hide the spinner once nothing
					    // is left.
					    if (hisAccount != null) hisAccount.remove(acc);
						popdata.remove(acc);
						notifyDataSetChanged();
						spinnerShow();
					}
				});
				return convertView;
			}

			/**
			 * Holds a row's child views on its tag so recycled rows skip the findViewById lookups.
			 */
			class ViewHolder {
				public RoundedImageView photo;
				public TextView tv;
				public ImageButton move;
			}
		}
}
