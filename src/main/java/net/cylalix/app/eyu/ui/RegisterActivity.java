/*
 * Drives a sign-up screen that checks phone, Chinese name, password, a code sent by SMS and a
 * teacher-or-parent role, then posts them to the registration endpoint. initUI wires the views,
 * watchers and a 90-second resend timer. The code button calls getSecurityCode, and the register
 * button calls register. Both requests report back through AjaxCallBack hooks on the activity's
 * views. An inbox ContentObserver, registered in onCreate and removed in onDestroy, sends messages
 * to mHandler, which stops the resend countdown early.
 */
package net.cylalix.app.eyu.ui;

import android.content.Intent;
import android.database.ContentObserver;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.cylalix.apigateway.security.login.MD5Util;

import net.cylalix.app.eyu.R;
import net.cylalix.app.eyu.http.AjaxCallBack;
import net.cylalix.app.eyu.http.AjaxParams;
import net.cylalix.app.eyu.http.FinalHttp;
import net.cylalix.app.eyu.log.Log;
import net.cylalix.app.eyu.ui.app.AppWebViewActivity;
import net.cylalix.app.eyu.utils.EncryptUtils;
import net.cylalix.app.eyu.utils.HttpActions;
import net.cylalix.app.eyu.utils.StringUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends BaseActivity implements
		android.view.View.OnClickListener {
	/**
	 * Built in initUI and shared by the code request's callbacks, its own onFinish and mHandler,
	 * so it must not be touched before initUI runs.
	 */
	private CountDownTimer countDownTimer = null;
	/**
	 * Set from userPhoneInfo.actCode when the code request returns result "000000"; it keeps its
	 * earlier value when the request fails or the field is absent.
	 */
	private String actCode;

	private CheckBox hideBox;
	
	/**
	 * UI
	 */

	private ImageButton leftBtn;
	private TextView title;
	private TextView protocalTv;

	private EditText account;
	private ImageButton clear;
	private EditText realName;
	private ImageButton clearName;
	private EditText password;
	private EditText secuCodeEt;
	private Button codeBtn;

	private RadioGroup radioGroup;
	private RadioButton teacherRbtn;
	private RadioButton parentRbtn;

	private Button regBtn;

	private SmsContentObserver smsContentObserver;
	final String SMS_URI = "content://sms/inbox";
	/**
	 * Created during activity construction, so it is bound to the main looper and may touch views
	 * directly.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			// 1 is SmsContentObserver.SMS_CHANGE: any change under the SMS inbox cancels the
			// countdown and lets the user request again at once.
			if (msg.what == 1) {
				countDownTimer.cancel();
				codeBtn.setText("重新获取");
				codeBtn.setEnabled(true);
				codeBtn.setBackgroundResource(R.drawable.login_btn);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register_view);
		initUI();

		// The observer is handed mHandler, so onChange runs on the main thread, and its messages
		// go back to the same handler.
		smsContentObserver = new SmsContentObserver(mHandler);
		getContentResolver().registerContentObserver(
				Uri.parse("content://sms/inbox"), true, smsContentObserver);
	}

	@Override
	protected void onDestroy() {
		// Unregistering before super.onDestroy stops the resolver from holding the observer, and
		// through it this activity, after the screen closes.
		getContentResolver().unregisterContentObserver(smsContentObserver);
		super.onDestroy();
	}

	private void initUI() {
		title = (TextView) findViewById(R.id.title);
		title.setText("注册");
		leftBtn = (ImageButton) findViewById(R.id.leftBtn);
		leftBtn.setVisibility(View.VISIBLE);
		leftBtn.setOnClickListener(this);
		protocalTv = (TextView) findViewById(R.id.protocalTv);
		// ClickableSpan only receives taps when the TextView uses LinkMovementMethod.
		protocalTv.setMovementMethod(LinkMovementMethod.getInstance());
		SpannableString spanString = new SpannableString(
				"点击上面的注册按钮，即表示你同意《武汉教育资源公共服务平台服务条款》");
		ClickableSpan span = new ClickableSpan() {
			@Override
			public void updateDrawState(TextPaint ds) {
				// A value of 0 has zero alpha, so the tapped link gets no background highlight.
				ds.bgColor = 0x00000;
				ds.setUnderlineText(false);

			}

			@Override
			public void onClick(View widget) {
				Intent intent = new Intent(RegisterActivity.this,
						AppWebViewActivity.class);
				intent.putExtra("url", "file:///android_asset/copyright.html");
				intent.putExtra("title", "服务条款");
				startActivity(intent);
			}
		};
		// Index 16 is the opening 《, so the click and colour spans cover the bracketed terms title
		// through the end of the string.
		spanString.setSpan(span, 16, spanString.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		ForegroundColorSpan colorSpan = new ForegroundColorSpan(
				Color.parseColor("#3097de"));
		spanString.setSpan(colorSpan, 16, spanString.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		protocalTv.setText(spanString);

		account = (EditText) findViewById(R.id.account);
		realName = (EditText) findViewById(R.id.name);
		password = (EditText) findViewById(R.id.password);
		secuCodeEt = (EditText) findViewById(R.id.secuCodeEt);

		clear = (ImageButton) findViewById(R.id.clear);
		clearName = (ImageButton) findViewById(R.id.clearName);
		clear.setOnClickListener(this);
		clearName.setOnClickListener(this);

		hideBox = (CheckBox) findViewById(R.id.hideBox);

		hideBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// Switching input type toggles between plain and masked display of the same text.
				if (isChecked) {
					password.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
				} else {
					password.setInputType(InputType.TYPE_CLASS_TEXT
							| InputType.TYPE_TEXT_VARIATION_PASSWORD);
				}

				// Changing the input type can move the cursor, so it is put back after the last
				// character.
				password.setSelection(password.getText().length());

			}
		});

		account.addTextChangedListener(accWatcher);
		realName.addTextChangedListener(nameWatcher);
		password.addTextChangedListener(pwdWatcher);

		codeBtn = (Button) findViewById(R.id.codeBtn);
		codeBtn.setText("获取验证码");
		codeBtn.setOnClickListener(this);
		// 90000 ms total with 1000 ms ticks; the button stays disabled on every tick until
		// onFinish or a cancel re-enables it.
		countDownTimer = new CountDownTimer(90000, 1000) {
			@Override
			public void onTick(long millisUntilFinished) {
				// Integer division truncates, e.g. 45500 ms left shows "45".
				codeBtn.setText((millisUntilFinished / 1000) + "秒再获取");
				codeBtn.setEnabled(false);
			}

			@Override
			public void onFinish() {
				codeBtn.setText("重新获取");
				codeBtn.setEnabled(true);
				codeBtn.setBackgroundResource(R.drawable.blue_btn);
			}
		};

		regBtn = (Button) findViewById(R.id.regBtn);
		regBtn.setOnClickListener(this);

		radioGroup = (RadioGroup) findViewById(R.id.radioGroup);
		teacherRbtn = (RadioButton) findViewById(R.id.teacher);
		parentRbtn = (RadioButton) findViewById(R.id.parent);

	}

	/**
	 * Posts only the phone number. The countdown starts in onStart, before any response arrives,
	 * and is cancelled in onFailure so the user can retry.
	 */
	private void getSecurityCode(String phone) {
		FinalHttp fh = new FinalHttp();
		AjaxParams params = new AjaxParams();
		params.put("phone", phone);
		fh.post((HttpActions.QUERYPHONEACTCODE), params,
				new AjaxCallBack<String>() {
					@Override
					public void onStart() {
						codeBtn.setEnabled(false);
						countDownTimer.start();
						codeBtn.setBackgroundResource(R.drawable.register_btn);
					}

					@Override
					public void onSuccess(String t) {
						Log.d(t);
						try {
							JSONObject jsonObject = new JSONObject(t);
							String result = jsonObject.optString("result");
							// "000000" is the success code checked here and in register; any other
							// result leaves actCode as it was.
							if (!TextUtils.isEmpty(result)
									&& result.equals("000000")) {
								JSONObject phoneObject = jsonObject
										.optJSONObject("userPhoneInfo");
								if (phoneObject != null) {
									actCode = phoneObject.optString("actCode");
								}

							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						Toast.makeText(RegisterActivity.this, "获取验证码失败，请重新获取",
								Toast.LENGTH_SHORT).show();
						countDownTimer.cancel();
						codeBtn.setText("重新获取");
						codeBtn.setEnabled(true);
						codeBtn.setBackgroundResource(R.drawable.blue_btn);
					}
				});
	}

	/**
	 * Sends the phone as both account and mobile, with registration type fixed at "1". On success
	 * with result "000000" the screen closes; otherwise the server's desc is shown.
	 */
	private void register(String phone, String name, String pwd,
			String usertype, String code) {
		FinalHttp fh = new FinalHttp();
		AjaxParams params = new AjaxParams();
		params.put("registertype", "1");// 注册类型
		params.put("usertype", usertype);
		params.put("account", phone);
		params.put("mobile", phone);
		params.put("name", name);
		params.put("password", pwd);
		params.put("validnum", code);
		fh.post((HttpActions.REGISTER), params, new AjaxCallBack<String>() {
			@Override
			public void onStart() {
				// The button stays unclickable while the request is in flight, so the form can't
				// be submitted twice. Both onSuccess and onFailure restore it and dismiss the
				// dialog.
				regBtn.setClickable(false);
				showDialog();
			}

			@Override
			public void onSuccess(String t) {
				regBtn.setClickable(true);
				dismissdialog();
				if (!TextUtils.isEmpty(t)) {
					try {
						JSONObject jsonObject = new JSONObject(t);
						if (jsonObject != null) {
							String result = jsonObject.optString("result");
							// If result is missing, the inner branch is skipped and no toast is
							// shown at all. A body that isn't JSON is only logged by the catch.
							result = TextUtils.isEmpty(result) ? "" : result;
							String desc = jsonObject.optString("desc");
							// Falls back to a generic failure message when the server sends no
							// desc.
							desc = TextUtils.isEmpty(desc) ? "注册失败" : desc;
							if (!TextUtils.isEmpty(result)) {
								if (result.equals("000000")) {
									Toast.makeText(RegisterActivity.this,
											"注册成功", Toast.LENGTH_SHORT).show();
									finish();
								} else {
									Toast.makeText(RegisterActivity.this, desc,
											Toast.LENGTH_SHORT).show();
								}
							}

						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					Toast.makeText(RegisterActivity.this, "注册失败",
							Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				regBtn.setClickable(true);
				dismissdialog();
				Toast.makeText(RegisterActivity.this, "注册失败，请稍后再试",
						Toast.LENGTH_SHORT).show();
			}
		});
	}

	private String encode(String password) {
		String str = MD5Util.toMD5(password);
		return EncryptUtils.getInstance().encode(str,
				"user_sercretkey");
	}

	@Override
	public void onClick(View v) {
		// Each id must match a view given this listener in initUI, or the click falls to default
		// and does nothing.
		switch (v.getId()) {
		case R.id.leftBtn:
			finish();
			break;
		case R.id.clear:
			account.setText("");
			break;
		case R.id.codeBtn:
			// The phone is not trimmed, so surrounding spaces count toward the 11-character check.
			// Name and password are trimmed.
			String codePhone = account.getText().toString();
			String codeName = realName.getText().toString().trim();
			String codePwd = password.getText().toString().trim();
			// Checks run in order and only the first failure is toasted; the code request is sent
			// only when phone, name and password all pass.
			if (TextUtils.isEmpty(codePhone)) {
				Toast.makeText(RegisterActivity.this, "手机号不能为空",
						Toast.LENGTH_SHORT).show();
			} else if (codePhone.length() != 11) {
				Toast.makeText(RegisterActivity.this, "请输入正确手机号",
						Toast.LENGTH_SHORT).show();
			} else if (TextUtils.isEmpty(codeName)) {
				Toast.makeText(RegisterActivity.this, "姓名不能为空",
						Toast.LENGTH_SHORT).show();
			} else if (codeName.length() < 2 || codeName.length() > 10
					|| !StringUtil.isAllChinese(codeName)) {
				Toast.makeText(RegisterActivity.this, "请输入2~10位中文姓名",
						Toast.LENGTH_SHORT).show();
			} else if (TextUtils.isEmpty(codePwd)) {
				Toast.makeText(RegisterActivity.this, "密码不能为空",
						Toast.LENGTH_SHORT).show();
			} else if (codePwd.length() < 6 || codePwd.length() > 20) {
				Toast.makeText(RegisterActivity.this, "密码长度为6~20个字符",
						Toast.LENGTH_SHORT).show();
			} else {
				// Role and SMS code are not required yet; they are checked only on register.
				getSecurityCode(codePhone);
			}
			break;
		case R.id.clearName:
			realName.setText("");
			break;
		case R.id.regBtn:
			String registerPhone = account.getText().toString();
			String registerName = realName.getText().toString().trim();
			String registerPwd = password.getText().toString().trim();
			String secuCode = secuCodeEt.getText().toString().trim();
			// A RadioGroup allows at most one choice, but it may have none, so the case where both
			// are false is rejected below.
			boolean istb = teacherRbtn.isChecked();
			boolean ispt = parentRbtn.isChecked();
			if (TextUtils.isEmpty(registerPhone)) {
				Toast.makeText(RegisterActivity.this, "手机号不能为空",
						Toast.LENGTH_SHORT).show();
			} else if (registerPhone.length() != 11) {
				Toast.makeText(RegisterActivity.this, "请输入正确手机号",
						Toast.LENGTH_SHORT).show();
			} else if (TextUtils.isEmpty(registerName)) {
				Toast.makeText(RegisterActivity.this, "姓名不能为空",
						Toast.LENGTH_SHORT).show();
			} else if (registerName.length() < 2 || registerName.length() > 10
					|| !StringUtil.isAllChinese(registerName)) {
				Toast.makeText(RegisterActivity.this, "请输入2~10位中文姓名",
						Toast.LENGTH_SHORT).show();
			} else if (TextUtils.isEmpty(registerPwd)) {
				Toast.makeText(RegisterActivity.this, "密码不能为空",
						Toast.LENGTH_SHORT).show();
			} else if (registerPwd.length() < 6 || registerPwd.length() > 20) {
				Toast.makeText(RegisterActivity.this, "密码长度为6~20个字符",
						Toast.LENGTH_SHORT).show();
			} else if (TextUtils.isEmpty(secuCode)) {
				Toast.makeText(RegisterActivity.this, "验证码不能为空",
						Toast.LENGTH_SHORT).show();
			} else if (!istb && !ispt) {
				Toast.makeText(RegisterActivity.this, "请选择身份",
						Toast.LENGTH_SHORT).show();
			} else {

				String type;
				// Teacher maps to usertype "1" and parent to "2".
				if (istb) {
					type = "1";
				} else {
					type = "2";
				}
				register(registerPhone, registerName, registerPwd, type,
						secuCode);
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Reports every inbox change as a SMS_CHANGE message. It does not read the message content.
	 */
	private class SmsContentObserver extends ContentObserver {
		private Handler handler;
		public static final int SMS_CHANGE = 1;

		/**
		 * The same handler serves as the ContentObserver's delivery thread and as the target of
		 * the forwarded message.
		 */
		public SmsContentObserver(Handler handler) {
			super(handler);
			this.handler = handler;

		}

		@Override
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);

			Message msg = handler.obtainMessage();
			msg.what = SMS_CHANGE;
			if (handler != null) {
				handler.sendMessage(msg);
			}
		}

	}

	/**
	 * Shows the clear button only while the account field holds text. clear empties the field in
	 * onClick, which fires this watcher again and hides it.
	 */
	private TextWatcher accWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			if (s.length() > 0) {
				clear.setVisibility(View.VISIBLE);
			} else {
				clear.setVisibility(View.GONE);
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {

		}

	};
	/**
	 * Same show/hide logic for clearName, which empties the name field.
	 */
	private TextWatcher nameWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			if (s.length() > 0) {
				clearName.setVisibility(View.VISIBLE);
			} else {
				clearName.setVisibility(View.GONE);
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	};
	/**
	 * The show-password checkbox appears only while the password field is non-empty.
	 */
	private TextWatcher pwdWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			if (s.length() > 0) {
				hideBox.setVisibility(View.VISIBLE);
			} else {
				hideBox.setVisibility(View.GONE);
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	};
}
