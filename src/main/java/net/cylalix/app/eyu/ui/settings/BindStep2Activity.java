/*
 * Second step of phone binding: it shows the number a verification code was sent to, lets the user
 * request a new code, and submits the entered code to bind that number to the stored user. The
 * PhoneActCode passed in the launching Intent is the shared state. Its valid time drives the
 * resend countdown, and its actCode is checked locally before the bind request. getCode replaces
 * it and mirrors it into BindStep1Activity.phoneActHistoryMap. initTitle and initUI must run
 * before the countdown starts, because the timer writes to btn_code.
 */
package net.cylalix.app.eyu.ui.settings;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import net.cylalix.app.eyu.EyuApplication;
import net.cylalix.app.eyu.R;
import net.cylalix.app.eyu.entity.BaseResponse;
import net.cylalix.app.eyu.entity.JyUser;
import net.cylalix.app.eyu.entity.PhoneActCode;
import net.cylalix.app.eyu.manager.AbstractWebLoadManager;
import net.cylalix.app.eyu.manager.BindManager;
import net.cylalix.app.eyu.manager.QueryPhoneActCodeManager;
import net.cylalix.app.eyu.ui.BaseActivity;
import net.cylalix.app.eyu.utils.EduTools;

public class BindStep2Activity extends BaseActivity implements View.OnClickListener{

	private TextView title;
	private Button leftBtn ;
	private TextView tv_tips;
	private TextView tv_phone;
	private EditText et_code;
	private Button btn_code;
	
	private PhoneActCode phoneActCode;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		// Registering here lets the cancel button finish this screen together with the other
		// activities of the binding flow.
		EduTools.bindActivitys.add(this);
		setContentView(R.layout.settings_bind_phone_step2);
		
		// The extra is keyed by the class's simple name, and the code below dereferences it
		// without a null check, so the launching Intent has to carry it.
		phoneActCode = (PhoneActCode) getIntent().getSerializableExtra(PhoneActCode.class.getSimpleName());
		
		initTitle();
		initUI();
		setUI();
		//try Countdown
		long countDown = phoneActCode.getUserPhoneInfo().getValid() - System.currentTimeMillis();
		// The remaining lock time is the stored valid timestamp minus now. For example, a valid
		// time 45000 ms ahead gives a countdown of about 45 seconds that keeps the resend button
		// unclickable, while a past timestamp makes it clickable at once.
		if( countDown > 0L ){
			new CountDownTimer(countDown, 1000L) {

				@Override
				public void onTick(long millisUntilFinished) {
					// Integer division shows whole seconds left, so 44999 ms reads as 44s.
					btn_code.setText(millisUntilFinished / 1000 + "s再获取");
					btn_code.setClickable(false);
				}

				@Override
				public void onFinish() {
					btn_code.setClickable(true);
					btn_code.setText("重新获取");
				}
			}.start();
		}else{
			btn_code.setClickable(true);
			btn_code.setText("获取验证码");
		}
	}
	
	private void initTitle(){
		title = (TextView) findViewById(R.id.title);
		title.setText("获取验证码");
		leftBtn = (Button) findViewById(R.id.leftBtn2);
		leftBtn.setText("取消");
		leftBtn.setVisibility(View.VISIBLE);
		// Cancel closes every activity registered in EduTools.bindActivitys, skipping null
		// entries, which ends the whole binding flow.
		leftBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (EduTools.bindActivitys != null) {
					for(int i=0; i<EduTools.bindActivitys.size(); i++)
					{
						Activity act = EduTools.bindActivitys.get(i);
						
						if( act != null ){
							act.finish();
						}
					
					}
				}
			}
		});
	}
	
	private void initUI(){
		tv_tips = (TextView) findViewById(R.id.tv_code_tips);
		tv_phone = (TextView) findViewById(R.id.tv_phone);
		et_code = (EditText) findViewById(R.id.et_code);
		btn_code = (Button)findViewById(R.id.btn_code);
	}
	
	private void setUI(){
		// The code label string is wrapped in a green font tag and inserted into the tips format
		// string, so Html.fromHtml renders just that part in colour.
		tv_tips.setText( Html.fromHtml(getString(R.string.settings_phone_tips, "<font color='#4cb147'>"+ getString(R.string.settings_phone_code) +"</font>")));
		// The number is shown with a fixed +86 prefix.
		tv_phone.setText("+86"+phoneActCode.getUserPhoneInfo().getPhone());
	}

	@Override
	public void onClick(View v) {
		// Dispatches by view id: the resend button requests a new code and the validate button
		// submits the bind.
		switch (v.getId()) {
		case R.id.btn_code:
			getCode();
			break;
		case R.id.btn_validate:
			bindPhone();
			break;
		}
	}
	
	private void bindPhone(){
		String code = et_code.getText().toString();
		if( TextUtils.isEmpty(code) ){
			Toast.makeText(getBaseContext(), R.string.setting_bind_phone_inputcode_please, Toast.LENGTH_SHORT).show();
		}else if( !code.equals(phoneActCode.getUserPhoneInfo().getActCode()) ){
			Toast.makeText(getBaseContext(), R.string.setting_bind_phone_code_error, Toast.LENGTH_SHORT).show();
		}else{
			BindManager manager = new BindManager();
			manager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<BaseResponse>() {

				@Override
				public void OnStart() {
					showDialog();
				}

				@Override
				public void OnError(String message) {
					dismissdialog();
					if( !TextUtils.isEmpty(message) ){
						Toast.makeText(getBaseContext(), message,
							Toast.LENGTH_SHORT).show();
					}
				}

				@Override
				public void OnEnd(BaseResponse result) {
					dismissdialog();
					if( result != null ){
						// Only the result code 000000 counts as success; any other code shows the
						// server's description.
						if( result.getResult().equals("000000") ){//请求结果
							//绑定成功
							JyUser jyUser = (JyUser)EyuApplication.I.readObject("eyu.user");
							jyUser.setMobnum(phoneActCode.getUserPhoneInfo().getPhone());
							EyuApplication.I.saveObject(jyUser, "eyu.user");
							
							Intent intent = new Intent(BindStep2Activity.this, BindedPhoneActivity.class);
							intent.putExtra("phone", phoneActCode.getUserPhoneInfo().getPhone());
							startActivity(intent);
							finish();
						
							BindStep1Activity.phoneActHistoryMap.remove(phoneActCode.getUserPhoneInfo().getPhone());//绑定后清除该号码的验证码历史
						}else{
							Toast.makeText(getBaseContext(), result.getDesc(), Toast.LENGTH_SHORT).show();
						}
					}else{
						Toast.makeText(getBaseContext(), R.string.setting_bind_phone_fail, Toast.LENGTH_SHORT).show();
					}
				}
			});
			manager.bind(phoneActCode.getUserPhoneInfo().getPhone(), code);
		}
	}
	
	private void getCode(){
			QueryPhoneActCodeManager queryManager = new QueryPhoneActCodeManager();
			queryManager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<PhoneActCode>() {

				@Override
				public void OnStart() {
					showDialog();
				}

				@Override
				public void OnError(String message) {
					dismissdialog();
					if( !TextUtils.isEmpty(message) ){
						Toast.makeText(getBaseContext(), message,
								Toast.LENGTH_SHORT).show();
					}
				}

				@Override
				public void OnEnd(PhoneActCode result) {
					dismissdialog();
					if( result != null ){
						if( result.getResult().equals("000000") ){//请求结果
							// The phone is read before phoneActCode is replaced, so the history
							// entry stays keyed by the number this screen was opened with.
							String phone = BindStep2Activity.this.phoneActCode.getUserPhoneInfo().getPhone();
							BindStep2Activity.this.phoneActCode = result;
							// The valid time is set locally rather than taken from the server,
							// matching the timer below, so reopening this screen from the history
							// resumes the remaining countdown.
							result.getUserPhoneInfo().setValid(System.currentTimeMillis() + 90 * 1000L);//有效期90秒
							BindStep1Activity.phoneActHistoryMap.put(phone, result);//手动刷新回去也要刷新历史，这样返回时不允许重复获取验证码
							//Countdown
							new CountDownTimer(90 * 1000L, 1000L) {

								@Override
								public void onTick(long millisUntilFinished) {
									btn_code.setText(millisUntilFinished / 1000 + "s再获取");
									btn_code.setClickable(false);
								}

								@Override
								public void onFinish() {
									btn_code.setClickable(true);
									btn_code.setText("重新获取");
								}
							}.start();
						}else{
							// Failures from this request are described by getResultDesc, unlike
							// the bind response, which uses getDesc.
							Toast.makeText(getBaseContext(), result.getResultDesc(), Toast.LENGTH_LONG).show();
						}
					}else{
						Toast.makeText(getBaseContext(), R.string.setting_get_phone_code_fail, Toast.LENGTH_SHORT).show();
					}
				}
			});
			// The request reuses the number of the current phoneActCode, so resending never
			// changes which phone is being bound.
			queryManager.getPhoneActCode(phoneActCode.getUserPhoneInfo().getPhone());
		}
	
}
