/*
 * Runs SMS-code phone verification for two flows picked by the "codeType" extra: recovering a
 * password and changing the bound phone. Tapping the code button checks the number locally, then
 * asks the server whether the account exists, and only then requests a code, starting a 90-second
 * countdown before another can be asked for. Tapping next either checks the code on the server and
 * opens the password reset screen, or compares it with the issued code and binds the new phone
 * through BindManager. The static lastPhoneActCode carries the last issued code across instances,
 * so reopening the screen shortly afterwards restores the number, code and remaining countdown.
 */
package net.cylalix.app.eyu.ui.reset;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

import net.cylalix.app.eyu.EyuApplication;
import net.cylalix.app.eyu.EyuPreference;
import net.cylalix.app.eyu.R;
import net.cylalix.app.eyu.entity.BaseResponse;
import net.cylalix.app.eyu.entity.JyUser;
import net.cylalix.app.eyu.entity.PhoneActCode;
import net.cylalix.app.eyu.http.AjaxCallBack;
import net.cylalix.app.eyu.http.AjaxParams;
import net.cylalix.app.eyu.http.FinalHttp;
import net.cylalix.app.eyu.log.Log;
import net.cylalix.app.eyu.manager.AbstractWebLoadManager;
import net.cylalix.app.eyu.manager.BindManager;
import net.cylalix.app.eyu.ui.BaseActivity;
import net.cylalix.app.eyu.ui.settings.BindedPhoneActivity;
import net.cylalix.app.eyu.utils.HttpActions;
import net.cylalix.app.eyu.utils.StringFunction;

import org.json.JSONException;
import org.json.JSONObject;

public class SecurityCodeActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Running resend countdown, or null when none is active; cancelCountDownTimer keeps it that
	 * way.
	 */
	MyCountDownTimer countDownTimer;
	private Button btnNext;
	private Button btnCode;
	private EditText etPhone;
	private EditText etCode;
	private ImageButton btnClear;
	/**
	 * Code returned by the server for codePhone; the next button refuses to continue while it is
	 * empty.
	 */
	private String actCode;
	/**
	 * Number the current code was requested for; every later request and the bind use this, not
	 * the text field.
	 */
	private String codePhone;
	public static final int CODE_TYPE_PWD = 0; // 找回密码
	public static final int CODE_TYPE_PHONE =1; // 修改手机号码
	private int code_type;
	private String platformCode;
	/**
	 * Number already bound, passed in as the "phone" extra; the phone-change flow refuses to send
	 * a code to it again.
	 */
	private String orgPhone;
	//缓存上一次支持验证码的手机号用作二次
	public static PhoneActCode lastPhoneActCode=null;
	/**
	 * Sent as accountType to the account check; the phone-change flow replaces it with the stored
	 * user type.
	 */
	private String userType ="1";
	private JyUser mJyUser;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_security_code);
		mJyUser = (JyUser)EyuApplication.I.readObject("eyu.user");
		code_type = getIntent().getIntExtra("codeType", 0);
		if(code_type==CODE_TYPE_PHONE){
			userType = EyuPreference.I().getUserType();
			platformCode = mJyUser.getPlatformCode();
			
		}
		orgPhone = getIntent().getStringExtra("phone");
		initUI();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		cancelCountDownTimer();
	}

	private void initUI() {
		btnNext = (Button) findViewById(R.id.nextBtn);
		btnCode = (Button) findViewById(R.id.codeBtn);
		etPhone = (EditText) findViewById(R.id.et_phone);
		etCode = (EditText) findViewById(R.id.securityCode);
		btnClear = (ImageButton) findViewById(R.id.clear);
		if (code_type == CODE_TYPE_PWD) {
			((TextView) findViewById(R.id.title)).setText(R.string.security_code_title_pwd);
			((TextView) findViewById(R.id.tv_tip)).setText(R.string.security_code_tip_pwd);
			btnNext.setText(R.string.settings_bind_next);
		} else if (code_type == CODE_TYPE_PHONE) {
			((TextView) findViewById(R.id.title)).setText(R.string.security_code_title_phone);
			((TextView) findViewById(R.id.tv_tip)).setText(R.string.security_code_tip_phone);
			btnNext.setText(R.string.label_complete);
		}
		btnNext.setOnClickListener(this);
		btnCode.setOnClickListener(this);
		btnClear.setOnClickListener(this);
		findViewById(R.id.leftBtn).setOnClickListener(this);
		etPhone.addTextChangedListener(textChangeListener);
		etCode.addTextChangedListener(codeChangeListener);
		// A cached code is kept until 210000 ms past its valid time, which is itself issue time
		// plus 90000 ms, so 300 s after issue; at or after that the cache is dropped and the user
		// starts fresh.
		if (lastPhoneActCode==null || System.currentTimeMillis()>=(210000+lastPhoneActCode.getUserPhoneInfo().getValid())) {
			btnCode.setText("获取验证码");
			lastPhoneActCode=null;
			etPhone.requestFocus();
		}else {
			// Restoring the cached code, number and platform code lets the next button work
			// without a new request.
			actCode=lastPhoneActCode.getUserPhoneInfo().getActCode();
			codePhone=lastPhoneActCode.getUserPhoneInfo().getPhone();
			platformCode = lastPhoneActCode.getUserPhoneInfo().getKey();
			etPhone.setText(codePhone);
			// Example: issued at T, valid is T+90 s; reopened at T+30 s, the countdown resumes
			// with 60 s left; reopened at T+200 s, the code is restored but no countdown starts.
			if(System.currentTimeMillis()<lastPhoneActCode.getUserPhoneInfo().getValid()) {
				startCountDownTimer(lastPhoneActCode.getUserPhoneInfo().getValid()-System.currentTimeMillis());
			}
			etCode.requestFocus();
		}
	}

	private void setCodeBtnEnabled(boolean enabled) {
		// Enabling also unlocks the phone field and shows its clear button; disabling only locks
		// the code button and leaves the phone field as it is.
		if (enabled) {
			btnCode.setText("重新获取");
			btnCode.setEnabled(true);
			btnCode.setBackgroundResource(R.drawable.login_btn);
			etPhone.setEnabled(true);
			etPhone.setTextColor(0xff212121);
			btnClear.setVisibility(View.VISIBLE);
		} else {
			btnCode.setEnabled(false);
			btnCode.setBackgroundResource(R.drawable.gray_corner_btn);
		}
	}

	private void startCountDownTimer(long timer) {
		countDownTimer = new MyCountDownTimer(timer, 1000);
		countDownTimer.start();
		setCodeBtnEnabled(false);
	}

	private void cancelCountDownTimer() {
		if (countDownTimer != null) {
			countDownTimer.cancel();
			countDownTimer = null;
		}
	}

	/**
	 * Shows the clear button only while the phone field has text.
	 */
	private TextWatcher textChangeListener = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			Log.d("--code--onTextChanged:"+ s);
			
			if (TextUtils.isEmpty(s)) {
				btnClear.setVisibility(View.GONE);
			} else {
				btnClear.setVisibility(View.VISIBLE);
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			Log.d("--code--beforeTextChanged:"+s);
		}

		@Override
		public void afterTextChanged(Editable s) {
			Log.d("--code--afterTextChanged:"+ s);
		}
	};

	/**
	 * Keeps the next button enabled only while a code has been typed.
	 */
	private TextWatcher codeChangeListener = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			if (TextUtils.isEmpty(s)) {
				btnNext.setBackgroundColor(0xff9ae580);
				btnNext.setEnabled(false);
			} else {
				btnNext.setBackgroundResource(R.drawable.login_btn);
				btnNext.setEnabled(true);
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};

	protected class MyCountDownTimer extends CountDownTimer {

		public MyCountDownTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Integer division drops the fraction, so 89999 ms left shows as 89 seconds.
			btnCode.setText(millisUntilFinished / 1000 + "秒再获取");
			btnCode.setEnabled(false);
		}

		@Override
		public void onFinish() {
			// When the countdown ends the user may request another code.
			setCodeBtnEnabled(true);
		}
	}
	/**
	 * Sends the code request for phone with the current platformCode; on success the code,
	 * countdown and cache are set together.
	 */
	private void getSecurityCode(String phone) {
		FinalHttp http = new FinalHttp();
		AjaxParams params = new AjaxParams();
		params.put("phone", phone);
		params.put("platformCode", platformCode);
		// Recorded before the request, so the next button already compares against this number
		// even if the request later fails.
		codePhone = phone;
		http.post(HttpActions.QUERYPHONEACTCODE, params, new AjaxCallBack<String>() {

			@Override
			public void onStart() {
				showDialog();
			}

			@Override
			public void onSuccess(String t) {
				dismissdialog();
				Log.d("phoneActCode:"+t);
				try {
					JSONObject jsonObject = new JSONObject(t);
					String result = jsonObject.optString("result");
					if (!TextUtils.isEmpty(result)) {
						// A result of 000000 with a userPhoneInfo object is the only case that
						// issues a code; any other reply leaves actCode unchanged.
						if (result.equals("000000")) {
							Gson gson = new Gson();
							Type type=new TypeToken<PhoneActCode>(){}.getType();
							PhoneActCode phoneActCode = gson.fromJson(t, type);
							JSONObject phoneInfo=jsonObject.optJSONObject("userPhoneInfo");
							if (phoneInfo!=null) {
								startCountDownTimer(90000);
								actCode=phoneInfo.optString("actCode");
								// The valid time stamped here (now plus 90000 ms) drives both the
								// countdown resumed in initUI and the expiry check in bindPhone.
								phoneActCode.getUserPhoneInfo().setValid(90000+System.currentTimeMillis());
								// The platform code is cached with the code so a restored screen
								// sends the same value.
								phoneActCode.getUserPhoneInfo().setKey(platformCode);
								lastPhoneActCode = phoneActCode;
								etCode.requestFocus();
							}
					   }
					}
					// Checked separately from result, so a resultCode of 400 shows the server's
					// resultDesc even when result was not 000000.
					String resultCode = jsonObject.optString("resultCode");
					String resultDesc = jsonObject.optString("resultDesc");
					if (!TextUtils.isEmpty(resultCode)) {
						if (resultCode.equals("400")) {
							Toast.makeText(SecurityCodeActivity.this, resultDesc, Toast.LENGTH_LONG).show();
						}
					}

				} catch (JSONException e) {
					e.printStackTrace();

				}

			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				Toast.makeText(SecurityCodeActivity.this, "获取验证码失败，请重新获取", Toast.LENGTH_SHORT).show();
				dismissdialog();
				// On a network failure any countdown is stopped and the button reopened, so the
				// user can ask again at once.
				cancelCountDownTimer();
				setCodeBtnEnabled(true);
			}
		});
	}

	/**
	 * Password flow: the server checks secCode for codePhone, and only a result of 000000 moves on
	 * to the reset screen.
	 */
	private void securityValidate(String secCode) {
		FinalHttp http = new FinalHttp();
		AjaxParams params = new AjaxParams();
		params.put("phone", codePhone);
		params.put("actCode", secCode);
		params.put("platformCode", platformCode);
		http.post(HttpActions.CHECKPHONEACTCODE, params, new AjaxCallBack<String>() {

			@Override
			public void onStart() {
				showDialog();
			}

			@Override
			public void onSuccess(String t) {
				dismissdialog();
				Log.d("--code--" +t);
				try {
					JSONObject jsonObject = new JSONObject(t);
					String result = jsonObject.optString("result");
					String desc = jsonObject.optString("desc");
					if (!TextUtils.isEmpty(result)  && result.equals("000000")) {
						startPasswordResetActivity();
					} else {
						// Falls back to a generic wrong-code message when the server gives no
						// desc.
						if(TextUtils.isEmpty(desc)) {
							Toast.makeText(SecurityCodeActivity.this, "验证码错误，请重新输入", Toast.LENGTH_SHORT).show();
						}else {
							
							Toast.makeText(SecurityCodeActivity.this,desc, Toast.LENGTH_SHORT).show();
						}
					}		
				} catch (JSONException e) {
					Toast.makeText(SecurityCodeActivity.this, "验证码错误，请重新输入", Toast.LENGTH_SHORT).show();
					e.printStackTrace();
				}

			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				dismissdialog();
				Toast.makeText(SecurityCodeActivity.this, "获取验证码失败，请重新获取", Toast.LENGTH_SHORT).show();

			}
		});

	}

	/**
	 * Passes the verified number, issued code and platform code on, so the reset screen can send
	 * them with the new password.
	 */
	private void startPasswordResetActivity() {
		Intent intent = new Intent(this, PasswordResetActivity.class);
		intent.putExtra("phone", codePhone);
		intent.putExtra("actCode", actCode);
		intent.putExtra("platformCode", platformCode);
		startActivity(intent);
	}

	/**
	 * Expects at least 11 characters, since it cuts at 3, 7 and 11; for example "13812345678"
	 * becomes "+86  138 1234 5678", and empty input gives "".
	 */
	private String formatNum(String mobile) {
		String str = "";
		if (!TextUtils.isEmpty(mobile)) {
			str = "+86  " + mobile.substring(0, 3) + " " + mobile.substring(3, 7) + " " + mobile.substring(7, 11);
		}
		return str;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.leftBtn:
			finish();
			break;
		case R.id.clear:
			etPhone.setText("");
			break;
		case R.id.codeBtn:
			// Checks run in order: empty, format, then for a phone change whether the number is
			// already bound; only if all pass does the account check run.
			String phone = etPhone.getText().toString();
			if (TextUtils.isEmpty(phone)) {
				Toast.makeText(this, "手机号不能为空", Toast.LENGTH_SHORT).show();
				return;
			}
			if (!StringFunction.isPhoneValid(phone)) {
				Toast.makeText(this, "请输入正确手机号", Toast.LENGTH_SHORT).show();
				return;
			}
			if(code_type== CODE_TYPE_PHONE) { //更换手机号码时
				if (!TextUtils.isEmpty(orgPhone) && orgPhone.equals(phone)) {
					Toast.makeText(getBaseContext(), "你输入的号码已经绑定了，无需重新绑定，请输入你要绑定的新号码！", Toast.LENGTH_SHORT).show();
					return;
				}
			}
			accValidate(phone);
			break;
		case R.id.nextBtn:

			String securityCode = etCode.getText().toString();
			String loginName = etPhone.getText().toString();
			// A code must have been issued first; actCode is set only by a successful code request
			// or a restored cache.
			if (TextUtils.isEmpty(actCode)) {
				Toast.makeText(this, "请先获取验证码", Toast.LENGTH_SHORT).show();
				return;
			}
			if (codePhone==null) {
				Toast.makeText(this, "请先输入手机号，获取验证码", Toast.LENGTH_SHORT).show();
				return;
			}
			// If the field was edited after the code was sent, it is put back to codePhone;
			// verification always uses the number the code was sent to.
			if ( !codePhone.equals(loginName) ) {
				etPhone.setText(codePhone);
			}
			if (TextUtils.isEmpty(securityCode)) {
				Toast.makeText(this, "验证码不能为空", Toast.LENGTH_SHORT).show();
				return;
			}
			if (code_type == CODE_TYPE_PHONE) { // 修改手机号码
				bindPhone(securityCode);
			} else if (code_type == CODE_TYPE_PWD) { // 忘记密码
				securityValidate(securityCode);
			}
			break;
		}
	}

	/**
	 * Asks the server about the account behind phone; result 301002 decides the next step, with
	 * opposite meanings in the two flows.
	 */
	private void accValidate(final String phone) {
		AjaxParams params = new AjaxParams();
		params.put("username", phone);
		params.put("accountType", userType);
		
		// The stored platform codes are sent only when phone equals the user's current mobile
		// number.
		if(mJyUser != null) {
			String attr = mJyUser.getMobnum();
			if(!TextUtils.isEmpty(attr) && attr.equals(phone)) {
				params.put("platformCode", mJyUser.getPlatformCode());
				params.put("loginPlatformCode", mJyUser.getLoginPlatformCode());
			}
			
			android.util.Log.d("T9", " miss login  platformCode = " + mJyUser.getPlatformCode() + " loginPlatformCode = "+ mJyUser.getLoginPlatformCode());
		}
		
		
		FinalHttp http = new FinalHttp();
		http.post(HttpActions.ACCVALIDATE, params, new AjaxCallBack<String>() {

			@Override
			public void onStart() {
				showDialog();
			}

			@Override
			public void onSuccess(String t) {
				dismissdialog();
				Log.d(t);
				if (!TextUtils.isEmpty(t)) {
					try {
						JSONObject jsonObject = new JSONObject(t);
						if (jsonObject != null) {
							String result = jsonObject.optString("result");
							String desc = jsonObject.optString("desc");
							
							// Phone change: 301002 stops with the server's desc; any other result,
							// an empty one included, goes on to request a code.
							if (code_type == CODE_TYPE_PHONE) {
								if( !TextUtils.isEmpty(result) && result.equals("301002")) {
									Toast.makeText(getBaseContext(), desc, Toast.LENGTH_SHORT).show();
								} else {
									getSecurityCode(phone);
								}
							} else if(code_type == CODE_TYPE_PWD){
								// Password flow: 301002 means the account exists, and its
								// platformCode from the reply is kept for the code request and
								// later checks.
								if(!TextUtils.isEmpty(result) && result.equals("301002")) {
									// 平台编号
									platformCode = jsonObject.optString("platformCode");
									getSecurityCode(phone);
								}else{
									Toast.makeText(SecurityCodeActivity.this, "手机账号不存在", Toast.LENGTH_SHORT).show();
								}
							}
							
						}

					} catch (JSONException e) {

						e.printStackTrace();

					}
				}

			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				dismissdialog();
				Toast.makeText(SecurityCodeActivity.this, "验证手机号失败，请稍后再试", Toast.LENGTH_SHORT).show();

			}
		});
	}

	/**
	 * Phone-change flow: the typed code is checked locally against actCode and the cached expiry
	 * before anything is sent to the server.
	 */
	private void bindPhone(String code) {
		if (!code.equals(actCode)) {
			Toast.makeText(getBaseContext(), R.string.setting_bind_phone_code_error, Toast.LENGTH_SHORT).show();
			return;
		}
		if(lastPhoneActCode!=null) {
			// Same 300-second window as in initUI: 210000 ms past a valid time that was issue time
			// plus 90000 ms.
			if (System.currentTimeMillis()>(210000+lastPhoneActCode.getUserPhoneInfo().getValid() )) {
				Toast.makeText(getBaseContext(), "验证码已过期", Toast.LENGTH_SHORT).show();
				return;
			}
		}
		BindManager manager = new BindManager();
		manager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<BaseResponse>() {

			@Override
			public void OnStart() {
				showDialog();
			}

			@Override
			public void OnError(String error) {
				dismissdialog();
				if (!TextUtils.isEmpty(error)) {
					Toast.makeText(getBaseContext(), error, Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void OnEnd(BaseResponse result) {
				dismissdialog();
				if (result != null) {
					// On 000000 the stored user's mobile number is updated before the bound-phone
					// screen opens.
					if (result.getResult().equals("000000")) {
						JyUser user = (JyUser) EyuApplication.I.readObject("eyu.user");
						user.setMobnum(codePhone);
						EyuApplication.I.saveObject(user, "eyu.user");
						Intent intent = new Intent(SecurityCodeActivity.this, BindedPhoneActivity.class);
						intent.putExtra("phone", codePhone);
						startActivity(intent);
						finish();
						// Clearing the cache means the next visit starts without a restored code.
						lastPhoneActCode=null;
					} else {
						Toast.makeText(getBaseContext(), result.getDesc(), Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(getBaseContext(), R.string.setting_bind_phone_fail, Toast.LENGTH_SHORT).show();
				}
			}
		});
		manager.bind(codePhone, code);
	}
}
