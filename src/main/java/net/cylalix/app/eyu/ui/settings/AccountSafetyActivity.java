/*
 * Shows the signed-in user's account security page. It displays masked phone and ID numbers and
 * the QQ and WeChat binding status, and each row opens a screen or starts a bind, unbind or
 * password change. onCreate loads the third-party binding record from the server once, while
 * onResume re-reads phone and ID from the stored user every time the page returns. Unbinding and
 * password change need the account password, which is taken from preferences or checked over the
 * network and then saved. Binding starts a QQ or WeChat login; the QQ result comes through
 * onActivityResult and the WeChat result as an EventBus Bundle, and both end in bindThirdAcc,
 * which may then import the third-party avatar.
 */
package net.cylalix.app.eyu.ui.settings;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.connect.UserInfo;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;

import de.greenrobot.event.EventBus;

import net.cylalix.app.eyu.EyuApplication;
import net.cylalix.app.eyu.EyuPreference;
import net.cylalix.app.eyu.R;
import net.cylalix.app.eyu.entity.JyUser;
import net.cylalix.app.eyu.entity.LoginThirdAccBindBean;
import net.cylalix.app.eyu.http.AjaxCallBack;
import net.cylalix.app.eyu.http.FinalHttp;
import net.cylalix.app.eyu.manager.AbstractWebLoadManager.OnWebLoadListener;
import net.cylalix.app.eyu.manager.LoginThirdBindManager;
import net.cylalix.app.eyu.manager.LoginThirdQueryManager;
import net.cylalix.app.eyu.manager.LogoManager;
import net.cylalix.app.eyu.manager.UpLoadManager;
import net.cylalix.app.eyu.manager.VerifyPasswordManager;
import net.cylalix.app.eyu.ui.dialog.lib.NiftyDialogBuilder;
import net.cylalix.app.eyu.ui.login.QQBaseUIListener;
import net.cylalix.app.eyu.utils.InputMethodUtil;
import net.cylalix.app.eyu.widget.swipeback.SwipeBackActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every row on the page uses this class as its click listener; the QQ and WeChat rows act on
 * mLoginThirdAccBindBean, so they do nothing until the binding query has returned a record.
 */
public class AccountSafetyActivity extends SwipeBackActivity implements OnClickListener {

	private TextView tv_phone;
	private TextView tv_qq;
	private TextView tv_wx;
	private TextView tv_sfz;
	/**
	 * Read per account from preferences in initData, then sent with the verify, unbind, bind and
	 * avatar-upload requests.
	 */
	private String mLoginPlatformCode;
	private String mPersonId;
	/**
	 * Empty or not, this decides whether the phone row opens the bind screen or the already-bound
	 * screen; certId does the same for the ID row.
	 */
	private String mobnum;
	private String certId;
	/**
	 * Type tags passed to verifyPasswordFromNet, choosing what runs after the server accepts a
	 * password.
	 */
	private static int TYPE_VERIFY_CHANGE_PWD = 1; // 修改密码
	private static int TYPE_VERIFY_UNBIND = 2; // 解绑第三方
	/**
	 * Stays null until getThirdBindInfo returns. After a bind or unbind it is patched in place, so
	 * the labels update without a new query.
	 */
	private LoginThirdAccBindBean mLoginThirdAccBindBean;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_account_safety);
		initView();
		// Binding status is fetched only once per creation; later changes are written into the
		// cached bean instead.
		getThirdBindInfo();
		EyuApplication.I.initWXApi();
		// Paired with the unregister in onDestroy. This activity receives Bundle events, including
		// the WeChat auth result and its own status posts.
		EventBus.getDefault().register(this);
	}

	private void initView() {
		tv_phone = (TextView) findViewById(R.id.phone);
		tv_qq = (TextView) findViewById(R.id.qq);
		tv_wx = (TextView) findViewById(R.id.wx);
		tv_sfz = (TextView) findViewById(R.id.sfz);

		findViewById(R.id.settings_password).setOnClickListener(this);
		findViewById(R.id.settings_phone).setOnClickListener(this);
		findViewById(R.id.settings_wx).setOnClickListener(this);
		findViewById(R.id.settings_qq).setOnClickListener(this);
		findViewById(R.id.settings_sfz).setOnClickListener(this);

		findViewById(R.id.leftBtn).setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every return to the page, so phone or ID changes made in the bind screens show
		// up here.
		initData();
	}
	
	@Override
	protected void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	private void initData() {
		mPersonId = EyuPreference.I().getPersonId();// 本人的id
		// The key is the account plus a suffix, e.g. account "abc" reads "abc_loginPlatformCode",
		// with "" when it is absent.
		mLoginPlatformCode = EyuPreference.I().getString(EyuPreference.I().getAccount() + "_loginPlatformCode", ""); // 平台编号
		JyUser jyUser = (JyUser) EyuApplication.I.readObject("eyu.user");
		mobnum = jyUser.getMobnum();
		if (!TextUtils.isEmpty(mobnum)) {
			// Keeps the first three characters and everything from index 8 on, e.g. an 11-digit
			// "13812345678" shows as "138*****678".
			tv_phone.setText(mobnum.substring(0, 3) + "*****" + mobnum.substring(8, mobnum.length()));
		} else {
			tv_phone.setText(R.string.settings_not_bind_str);
		}
		certId = jyUser.getIdcardno();// 登录返回的值
		if (!TextUtils.isEmpty(certId)) {
			// For an 18-character ID number this shows the first three characters, twelve stars
			// and the last three characters.
			tv_sfz.setText(certId.substring(0, 3) + "************" + certId.substring(15, certId.length()));
		} else {
			tv_sfz.setText(R.string.settings_not_bind_str);
		}

	}

	private void refreshThirdBindUI() {
		// Stays false when the bean is null, so a failed query reports no binding and leaves the
		// QQ and WeChat labels as they were.
		boolean hasThirdBind = false;
		if (mLoginThirdAccBindBean != null) {
			String qq = mLoginThirdAccBindBean.getQq();
			String wx = mLoginThirdAccBindBean.getWechat();
			if (!TextUtils.isEmpty(qq)) {
				tv_qq.setText(R.string.settings_binded_str);
				hasThirdBind = true;
			} else {
				tv_qq.setText(R.string.settings_not_bind_str);
			}
			if (!TextUtils.isEmpty(wx)) {
				tv_wx.setText(R.string.settings_binded_str);
				hasThirdBind = true;
			} else {
				tv_wx.setText(R.string.settings_not_bind_str);
			}
		}

		// Sends the status to other EventBus subscribers. This activity also receives it in
		// onEventMainThread, which ignores it because the Bundle has no isWXAuth key.
		Bundle bundle = new Bundle();
		bundle.putString("FromActivity", "AccountSafetyActivity");
		bundle.putBoolean("AccountSafetyHasThirdBind", hasThirdBind);
		EventBus.getDefault().post(bundle);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.leftBtn:
			finish();
			break;
		case R.id.settings_password:
			changePassword();
			break;
		case R.id.settings_phone:
			Intent intent = null;
			if (TextUtils.isEmpty(mobnum)) {
				intent = new Intent(this, BindPhoneActivity.class);
			} else {
				intent = new Intent(this, BindedPhoneActivity.class);
				intent.putExtra("phone", mobnum);
			}
			startActivity(intent);
			break;
		case R.id.settings_wx:
			// Bound: confirm the unbind, asking for the password first when none is saved. Not
			// bound: start WeChat authorization.
			if (mLoginThirdAccBindBean != null) { // 微信
				final String wx = mLoginThirdAccBindBean.getWechat();
				if (!TextUtils.isEmpty(wx)) {
					final String password = EyuPreference.I().getPwd();
					if (TextUtils.isEmpty(password)) { // 本地未保存密码，需联网验证
						// Type "4" and the bound WeChat uid go through the password dialog and end
						// up in unBindThirdAcc.
						inputPasswordDialog("4", wx);
					} else {
						final NiftyDialogBuilder dialogBuilder = NiftyDialogBuilder.getInstance(this);
						dialogBuilder.withTitle("您确定要解除微信账号的绑定吗？").withMessage(null).withDividerColor(null).withButtonLeftText("取消")
								.withButtonRightText("确定").setButtonLeftClick(new OnClickListener() {
									@Override
									public void onClick(View v) {
										dialogBuilder.dismiss();
									}
								}).setButtonRightClick(new OnClickListener() {

									@Override
									public void onClick(View v) {
										dialogBuilder.dismiss();
										unBindThirdAcc(password, "4", wx);
									}
								}).show();
					}
				} else {
					loginWX();
				}
			}
			break;
		case R.id.settings_qq:
			// Same flow as WeChat, but with type "3", the QQ uid and the QQ login.
			if (mLoginThirdAccBindBean != null) { // qq
				final String qq = mLoginThirdAccBindBean.getQq();
				if (!TextUtils.isEmpty(qq)) {
					final String password = EyuPreference.I().getPwd();
					if (TextUtils.isEmpty(password)) { // 本地未保存密码，需联网验证
						inputPasswordDialog("3", qq);
					} else {
						final NiftyDialogBuilder dialogBuilder = NiftyDialogBuilder.getInstance(this);
						dialogBuilder.withTitle("您确定要解除QQ账号的绑定吗？").withMessage(null).withDividerColor(null).withButtonLeftText("取消")
								.withButtonRightText("确定").setButtonLeftClick(new OnClickListener() {
									@Override
									public void onClick(View v) {
										dialogBuilder.dismiss();
									}
								}).setButtonRightClick(new OnClickListener() {

									@Override
									public void onClick(View v) {
										dialogBuilder.dismiss();
										unBindThirdAcc(password, "3", qq);
									}
								}).show();
					}
				} else {
					// loginQQ does nothing while the Tencent session is still valid.
					loginQQ();
				}
			}
			break;
		case R.id.settings_sfz:
			Intent intent2 = null;
			if (TextUtils.isEmpty(certId)) {
				intent2 = new Intent(this, BindIdActivity.class);
			} else {
				intent2 = new Intent(this, BindedIdActivity.class);
				intent2.putExtra("cert", certId);
			}
			startActivity(intent2);

			break;

		default:
			break;
		}
	}

	private void changePassword() {
		// The dialog is shown before its window content is replaced, and the custom layout is set
		// on the shown window.
		final AlertDialog changePwdDialog = new AlertDialog.Builder(this).create();
		changePwdDialog.show();
		Window window = changePwdDialog.getWindow();
		// AlertDialog blocks the soft keyboard for its window by default; clearing this flag lets
		// the password field take input.
		window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		window.setContentView(R.layout.dialog_change_pwd);
		final EditText editText = (EditText) window.findViewById(R.id.et_pwd);
		window.findViewById(R.id.btn_cancel).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				changePwdDialog.dismiss();
			}
		});

		final Button okBtn = (Button) window.findViewById(R.id.btn_ok);
		// The OK button's enabled state follows whether the field holds text, both now and through
		// the watcher below.
		if (editText.getText().toString().isEmpty()) {
			okBtn.setEnabled(false);
		} else {
			okBtn.setEnabled(true);
		}
		editText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				if (s != null && s.length() > 0) {
					okBtn.setEnabled(true);
				} else {
					okBtn.setEnabled(false);
				}
			}
		});
		okBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				verifyPassword(changePwdDialog, editText.getText().toString());
			}
		});
		// 获取Dialog的窗口
		Display d = getWindow().getWindowManager().getDefaultDisplay();
		LayoutParams layoutParams = changePwdDialog.getWindow().getAttributes();
		// The dialog is sized to 90% of the display width, e.g. 1080 px gives 972 px.
		layoutParams.width = (int) (d.getWidth() * 0.9);
		changePwdDialog.getWindow().setAttributes(layoutParams);
		InputMethodUtil.showInputMethod(this, editText, 200);
	}

	private void verifyPassword(AlertDialog dialog, String pwd) {
		// This is a second guard, since the OK button is already disabled while the field is
		// empty.
		if (TextUtils.isEmpty(pwd)) {
			Toast.makeText(getBaseContext(), R.string.settings_pwd_not_empty, Toast.LENGTH_SHORT).show();
			return;
		} else {
			String oldPwd = EyuPreference.I().getPwd();
			if (TextUtils.isEmpty(oldPwd)) {// 本地未保存密码，需联网验证
				verifyPasswordFromNet(TYPE_VERIFY_CHANGE_PWD, pwd, null, null, dialog);
				return;
			}
			// A match closes the dialog and opens the change screen. A mismatch leaves the dialog
			// open so the user can try again.
			if (oldPwd.equals(pwd)) {
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				toChangePwdActivity(pwd);
			} else {
				Toast.makeText(getBaseContext(), R.string.settings_old_pwd_not_validate, Toast.LENGTH_SHORT).show();
			}
		}
	}

	private void toChangePwdActivity(String pwd) {
		Intent intent = new Intent(this, ChangePasswordActivity.class);
		intent.putExtra("pwd", pwd);
		startActivity(intent);
	}

	/**
	 * Reuses the change-password layout with the title hidden and its own description. It is
	 * opened only when no password is saved, so the entry is always checked over the network.
	 */
	private void inputPasswordDialog(final String loginType, final String thirdUid) {
		final AlertDialog dialog = new AlertDialog.Builder(this).create();
		dialog.show();
		Window window = dialog.getWindow();
		window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		window.setContentView(R.layout.dialog_change_pwd);
		window.findViewById(R.id.tv_title).setVisibility(View.GONE);
		TextView desc = (TextView) window.findViewById(R.id.tv_desc);
		desc.setText("为保障您的账号安全，解绑前需验证密码，请输入您的密码完成解绑");
		final EditText editText = (EditText) window.findViewById(R.id.et_pwd);
		window.findViewById(R.id.btn_cancel).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		final Button okBtn = (Button) window.findViewById(R.id.btn_ok);
		if (editText.getText().toString().isEmpty()) {
			okBtn.setEnabled(false);
		} else {
			okBtn.setEnabled(true);
		}
		editText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				if (s != null && s.length() > 0) {
					okBtn.setEnabled(true);
				} else {
					okBtn.setEnabled(false);
				}
			}
		});
		okBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				String password = editText.getText().toString();
				// No empty check is needed here, because the watcher keeps OK disabled while the
				// field is empty.
				verifyPasswordFromNet(TYPE_VERIFY_UNBIND, password, loginType, thirdUid, dialog);
			}
		});
		// 获取Dialog的窗口
		Display d = getWindow().getWindowManager().getDefaultDisplay();
		LayoutParams layoutParams = dialog.getWindow().getAttributes();
		layoutParams.width = (int) (d.getWidth() * 0.9);
		dialog.getWindow().setAttributes(layoutParams);
		InputMethodUtil.showInputMethod(this, editText, 200);
	}

	/**
	 * loginType and thirdUid are used only for TYPE_VERIFY_UNBIND. The dialog is closed only when
	 * the server accepts the password.
	 */
	private void verifyPasswordFromNet(final int type, final String pwd, final String loginType,
			final String thirdUid, final AlertDialog dialog) {
		VerifyPasswordManager mgr = new VerifyPasswordManager();
		mgr.setOnWebLoadListener(new OnWebLoadListener<String>() {

			@Override
			public void OnStart() {
				showDialog("请稍候");
			}

			@Override
			public void OnError(String error) {
				if (!isFinishing()) {
					dismissdialog();
					Toast.makeText(AccountSafetyActivity.this, "网络繁忙，请稍后再试", Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void OnEnd(String result) {
				// The loading dialog is closed before parsing. A null result or bad JSON then does
				// nothing further.
				if (!isFinishing()) {
					dismissdialog();
				}
				if (result != null) {
					try {
						JSONObject obj = new JSONObject(result);
						// Only "000000" continues. Any other result keeps the password dialog open
						// and shows the mismatch toast.
						if (obj.optString("result").equals("000000")) {
							if (dialog != null && dialog.isShowing()) {
								dialog.dismiss();
							}
							// Once saved, later unbinds and password checks compare against this
							// value locally and skip the network.
							EyuPreference.I().setPwd(pwd);
							if (type == TYPE_VERIFY_CHANGE_PWD) {
								toChangePwdActivity(pwd);
							} else if (type == TYPE_VERIFY_UNBIND) {
								unBindThirdAcc(pwd, loginType, thirdUid);
							}
						} else {
							if (!isFinishing()) {
								Toast.makeText(AccountSafetyActivity.this, R.string.settings_old_pwd_not_validate,
										Toast.LENGTH_SHORT).show();
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

		});
		mgr.send(EyuPreference.I().getAccount(), pwd, mLoginPlatformCode);

	}

	private void getThirdBindInfo() {
		LoginThirdQueryManager mgr = new LoginThirdQueryManager();
		mgr.setOnWebLoadListener(new OnWebLoadListener<LoginThirdAccBindBean>() {

			@Override
			public void OnStart() {
				showDialog("请稍候");
			}

			@Override
			public void OnError(String error) {
				if (!isFinishing()) {
					dismissdialog();
					Toast.makeText(AccountSafetyActivity.this, "网络繁忙，请稍后再试", Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void OnEnd(LoginThirdAccBindBean result) {
				if (!isFinishing()) {
					dismissdialog();
				}
				// A null result leaves the bean null, which turns the QQ and WeChat rows into
				// no-ops and reports no binding.
				mLoginThirdAccBindBean = result;
				refreshThirdBindUI();
			}
		});

		// These are read here directly because this runs from onCreate, before onResume's initData
		// has set mLoginPlatformCode and mPersonId.
		final String acc = EyuPreference.I().getAccount();
		String loginPlatformCode = EyuPreference.I().getString(acc + "_loginPlatformCode", "");
		JyUser jyUser = (JyUser) EyuApplication.I.readObject("eyu.user");
		String personid = jyUser.getPersonid();
		mgr.sendQuery(loginPlatformCode, personid);

	}

	/**
	 * Sends the unbind with the verified password. On "000000" it clears the matching uid in the
	 * cached bean and refreshes the labels; otherwise it shows the server's desc, if there is one.
	 */
	private void unBindThirdAcc(String pwd, final String loginType, final String thirdUid) {
		LoginThirdBindManager mgr = new LoginThirdBindManager();
		mgr.setOnWebLoadListener(new OnWebLoadListener<String>() {

			@Override
			public void OnStart() {
				showDialog("请稍候");
			}

			@Override
			public void OnError(String error) {
				if (!isFinishing()) {
					dismissdialog();
					Toast.makeText(AccountSafetyActivity.this, "网络繁忙，请稍后再试", Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void OnEnd(String result) {
				if (!isFinishing()) {
					dismissdialog();
				}
				try {
					if (result != null) {
						JSONObject jsonObject = new JSONObject(result);
						String _result = jsonObject.optString("result");
						if (_result.equals("000000")) {
							if (!isFinishing()) {
								Toast.makeText(AccountSafetyActivity.this, "已取消绑定", Toast.LENGTH_SHORT).show();
							}
							if (loginType.equals("3")) { // QQ
								if (mLoginThirdAccBindBean != null) {
									mLoginThirdAccBindBean.setQq("");
								}
								// This logout matters because loginQQ only starts a login when
								// there is no valid session, so a later rebind can show the QQ
								// login again.
								EyuApplication.I.getTencent().logout(getApplicationContext());
							} else if (loginType.equals("4")) { // 微信
								if (mLoginThirdAccBindBean != null) {
									mLoginThirdAccBindBean.setWechat("");
								}
							}
							refreshThirdBindUI();
						} else {
							String desc = jsonObject.optString("desc");
							if (!TextUtils.isEmpty(desc)) {
								Toast.makeText(AccountSafetyActivity.this, desc, Toast.LENGTH_SHORT).show();
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		mgr.sendUnBind(mLoginPlatformCode, EyuPreference.I().getAccount(), pwd, mPersonId, loginType, thirdUid);
	}

	/**
	 * @param pwd
	 *            当前绑定账号密码
	 * @param loginType
	 *            待绑定账号类别
	 */
	private void bindThirdAcc(String pwd, final String loginType, final String thirdUid,
			final String curLoginType, final String curLoginThirdUid, final String wxToken) {
		// curLoginType and curLoginThirdUid are set only when no password is saved and a
		// third-party login is on record. wxToken is not part of the request; it is only passed on
		// to checkLogoExist for the WeChat avatar lookup.
		LoginThirdBindManager mgr = new LoginThirdBindManager();
		mgr.setOnWebLoadListener(new OnWebLoadListener<String>() {

			@Override
			public void OnStart() {
				showDialog("请稍候");
			}

			@Override
			public void OnError(String error) {
				if (!isFinishing()) {
					dismissdialog();
					Toast.makeText(AccountSafetyActivity.this, "网络繁忙，请稍后再试", Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void OnEnd(String result) {

				if (!isFinishing()) {
					dismissdialog();
				}
				try {
					if (result != null) {
						JSONObject jsonObject = new JSONObject(result);
						String _result = jsonObject.optString("result");
						if (_result.equals("000000")) {
							// The whole success path, including the cache update and the avatar
							// check, is skipped once the activity is finishing.
							if (!isFinishing()) {
								if (loginType.equals("3")) { // QQ
									if (mLoginThirdAccBindBean != null) {
										mLoginThirdAccBindBean.setQq(thirdUid);
									}
									Toast.makeText(AccountSafetyActivity.this, "已成功绑定QQ号，以后可以直接用QQ号登录哦", Toast.LENGTH_SHORT).show();
								} else if (loginType.equals("4")) { // 微信
									if (mLoginThirdAccBindBean != null) {
										mLoginThirdAccBindBean.setWechat(thirdUid);
									}
									Toast.makeText(AccountSafetyActivity.this, "已成功绑定微信号，以后可以直接用微信号登录哦",
											Toast.LENGTH_SHORT).show();
								}
								refreshThirdBindUI();
								// The avatar import is tried only after a successful bind.
								checkLogoExist(loginType, thirdUid, wxToken);
							}
						} else {
							String desc = jsonObject.optString("desc");
							if (!TextUtils.isEmpty(desc)) {
								Toast.makeText(AccountSafetyActivity.this, desc, Toast.LENGTH_SHORT).show();
							}
							if (loginType.equals("3")) { // QQ
								// A failed QQ bind also logs out, so the next tap on the QQ row
								// starts a fresh login.
								EyuApplication.I.getTencent().logout(getApplicationContext());
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		mgr.sendBind(loginType, thirdUid, mLoginPlatformCode, EyuPreference.I().getAccount(), pwd, curLoginType,
				curLoginThirdUid);
	}

	/**
	 * Asks the server about the user's avatar. Only a result of exactly "0" triggers an import
	 * from the newly bound account, and errors are ignored.
	 */
	private void checkLogoExist(final String loginType, final String thirdUid, final String wxToken) {
		LogoManager mgr = new LogoManager();
		mgr.setOnWebLoadListener(new OnWebLoadListener<String>() {

			@Override
			public void OnStart() {
			}

			@Override
			public void OnError(String error) {
			}

			@Override
			public void OnEnd(String result) {
				if (result != null && result.equals("0")) { // 没上传logo
					if (loginType.equals("3")) { // QQ
						updateQQInfo();
					} else if (loginType.equals("4")) { // 微信
						updateWXInfo(thirdUid, wxToken);
					}
				}
			}
		});
		mgr.send(mPersonId);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Passes the result to the Tencent SDK so a QQ login started in loginQQ reaches
		// mQQLoginListener.
		Tencent.onActivityResultData(requestCode, resultCode, data, mQQLoginListener);
	}

	private void loginQQ() {
		if (!EyuApplication.I.getTencent().isSessionValid()) {
			EyuApplication.I.getTencent().login(this, "all", mQQLoginListener);
		}
	}

	IUiListener mQQLoginListener = new QQBaseUIListener() {
		@Override
		protected void doComplete(JSONObject values) {
			// This runs before the null check. A null or incomplete object throws inside
			// initOpenidAndToken and is swallowed there.
			initOpenidAndToken(values);
			if (values != null) {
				String openId = values.optString("openid");
				final String password = EyuPreference.I().getPwd();
				if (TextUtils.isEmpty(password)) { // 本地未保存密码
					// With no saved password, the bind is sent with an empty password plus the
					// stored third-party login type and uid. If the flag is false, no bind is sent
					// at all.
					boolean flag = EyuPreference.I().getBoolean("third_login_flag", false);
					String type = EyuPreference.I().getString("third_login_type", "");
					String uid = EyuPreference.I().getString("third_login_uid", "");
					if (flag) {
						bindThirdAcc(password, "3", openId, type, uid, null);
					}
				} else {
					bindThirdAcc(password, "3", openId, null, null, null);
				}
			}
		}
	};

	/**
	 * getString throws when a key is missing, and the catch swallows it, so the token and openid
	 * are set only when all three values are present and non-empty.
	 */
	private void initOpenidAndToken(JSONObject jsonObject) {
		try {
			String token = jsonObject.getString("access_token");
			String expires = jsonObject.getString("expires_in");
			String openId = jsonObject.getString("openid");
			if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(expires) && !TextUtils.isEmpty(openId)) {
				EyuApplication.I.getTencent().setAccessToken(token, expires);
				EyuApplication.I.getTencent().setOpenId(openId);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Runs only when figureurl_qq_2 is present; figureurl_qq_1 is sent as the small avatar and
	 * figureurl_qq_2 as the large one.
	 */
	IUiListener mQQUserInfoListener = new QQBaseUIListener() {
		@Override
		protected void doComplete(JSONObject values) {
			if (values.has("figureurl_qq_2")) {
				String smallLogoUrl = values.optString("figureurl_qq_1");
				String largeLogoUrl = values.optString("figureurl_qq_2");
				upLoadHead(largeLogoUrl, smallLogoUrl);
			}
		}
	};

	private void updateQQInfo() {
		// The user-info request needs the session set up by the QQ login; without a valid session
		// nothing is fetched.
		if (EyuApplication.I.getTencent() != null && EyuApplication.I.getTencent().isSessionValid()) {
			UserInfo mInfo = new UserInfo(this, EyuApplication.I.getTencent().getQQToken());
			mInfo.getUserInfo(mQQUserInfoListener);
		}
	}

	private void loginWX() {
		if (!EyuApplication.I.getWXApi().isWXAppInstalled()) {
			Toast.makeText(this, "没有安装微信", Toast.LENGTH_SHORT).show();
		} else {
			SendAuth.Req req = new SendAuth.Req();
			req.scope = "snsapi_userinfo";
			req.state = "jiaxiaobang_login";
			// No callback is attached here; this class handles a WeChat auth result only as a
			// Bundle with isWXAuth true in onEventMainThread.
			EyuApplication.I.getWXApi().sendReq(req);
		}
	}

	/**
	 * @param wxToken
	 *            微信access_token
	 */
	private void updateWXInfo(String openid, String wxToken) {
		// openid is the WeChat uid just bound, and wxToken is the access token carried from the
		// auth Bundle.
		String reqUrl = "https://api.weixin.qq.com/sns/userinfo" + "?access_token=" + wxToken + "&openid=" + openid;

		Log.i("peng", "---------> getUserMsg, openid = " + openid);
		FinalHttp fh = new FinalHttp();
		// The timeout is 30,000 ms. Failure, start and progress callbacks do nothing.
		fh.configTimeout(30 * 1000);
		fh.get(reqUrl, new AjaxCallBack<String>() {

			@Override
			public void onStart() {
			}

			@Override
			public void onLoading(long count, long current) {
			}

			@Override
			public void onSuccess(String t) {
				Log.i("peng", "getUserMsg----> t = " + t);
				if (t != null) {
					try {
						JSONObject jsonObject = new JSONObject(t);
						// getString throws when headimgurl is missing, which skips the upload;
						// only the single URL is sent, as the large avatar.
						String headLogoUrl = jsonObject.getString("headimgurl");
						upLoadHead(headLogoUrl, null);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
			}
		});
	}

	/**
	 * Fire-and-forget: the server result is only logged, and errors are ignored.
	 */
	private void upLoadHead(String largeLogo, String smallLogo) {
		UpLoadManager mgr = new UpLoadManager();
		mgr.setOnWebLoadListener(new OnWebLoadListener<String>() {
			@Override
			public void OnStart() {
			}

			@Override
			public void OnError(String error) {
			}

			@Override
			public void OnEnd(String result) {
				if (result != null) {
					Log.i("peng", "upLoadHead---> result = " + result);
				}

			}
		});
		mgr.saveHeadLogo(mPersonId, mLoginPlatformCode, largeLogo, smallLogo);
	}

	/**
	 * Called on the main thread for every posted Bundle. Only Bundles with isWXAuth true start a
	 * WeChat bind, so status posts from refreshThirdBindUI pass through with no effect.
	 */
	public void onEventMainThread(Bundle bundle) {
		if (bundle != null) {
			boolean isWXAuth = bundle.getBoolean("isWXAuth", false);
			if (isWXAuth) {
				String wxOpenId = bundle.getString("OpenId");
				String accessToken = bundle.getString("AccessToken");
				final String password = EyuPreference.I().getPwd();
				// Same rule as the QQ path: with no saved password, the bind goes ahead only when
				// the third-party login flag is set, using the stored type and uid.
				if (TextUtils.isEmpty(password)) { // 本地未保存密码
					boolean flag = EyuPreference.I().getBoolean("third_login_flag", false);
					String type = EyuPreference.I().getString("third_login_type", "");
					String uid = EyuPreference.I().getString("third_login_uid", "");
					if (flag) {
						bindThirdAcc(password, "4", wxOpenId, type, uid, accessToken);
					}
				} else {
					bindThirdAcc(password, "4", wxOpenId, null, null, accessToken);
				}

			}
		}
	}
}
