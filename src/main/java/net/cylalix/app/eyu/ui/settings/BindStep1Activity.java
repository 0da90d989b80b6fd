/*
 * Collects a new phone number to bind, checks it locally, then chains two web requests: a check
 * request, and then, unless that returns "301002", a request for a verification code. A static map
 * keyed by phone number keeps each successful code response with an expiry 90 seconds ahead. A
 * repeat attempt for the same number inside that window skips the request and opens
 * BindStep2Activity with the stored response. The activity adds itself to EduTools.bindActivitys
 * so the back button can finish every activity in that list together.
 */
package net.cylalix.app.eyu.ui.settings;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.util.HashMap;

import net.cylalix.app.eyu.R;
import net.cylalix.app.eyu.entity.PhoneActCode;
import net.cylalix.app.eyu.manager.AbstractWebLoadManager;
import net.cylalix.app.eyu.manager.CheckPhoneActCodeManager;
import net.cylalix.app.eyu.manager.QueryPhoneActCodeManager;
import net.cylalix.app.eyu.ui.BaseActivity;
import net.cylalix.app.eyu.utils.EduTools;
import net.cylalix.app.eyu.utils.StringFunction;

public class BindStep1Activity extends BaseActivity implements View.OnClickListener{
	
	private TextView title;
	private Button leftBtn;
	
	/**
	 * Comes from the "phone" intent extra and may be null, in which case the same-number check in
	 * onClick is skipped.
	 */
	private String orgPhone;//已绑定的手机号
	private EditText et_phone ;
	
	//手机号验证码历史
	public static HashMap<String, PhoneActCode> phoneActHistoryMap = new HashMap<String, PhoneActCode>();//存储历史手机号，用于有效期内不重复获取验证码

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		// Registering here lets the back button finish this screen together with the other
		// activities in the shared list.
		EduTools.bindActivitys.add(this);
		orgPhone = getIntent().getStringExtra("phone");
		setContentView(R.layout.settings_bind_phone_step1);
		initTitle();
		et_phone = (EditText)findViewById(R.id.et_phone);
		et_phone.requestFocus();
	}

	private void initTitle(){
		title = (TextView) findViewById(R.id.title);
		title.setText("绑定手机号");
		leftBtn = (Button) findViewById(R.id.leftBtn2);
		leftBtn.setText("返回");
		leftBtn.setVisibility(View.VISIBLE);
		leftBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Finishes every non-null activity in the shared list, not only this one.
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

	@Override
	public void onClick(View v) {
		// Checks run in order (empty, format, same as the bound number), and the network is used
		// only when all three pass.
		final String phone = et_phone.getText().toString();
		if(TextUtils.isEmpty(phone)){
			Toast.makeText(getBaseContext(), R.string.setting_phone_empty, Toast.LENGTH_SHORT).show();
		}else if(!StringFunction.isPhoneValid(phone)){
			Toast.makeText(getBaseContext(), R.string.setting_phone_validate, Toast.LENGTH_SHORT).show();
		}else if( !TextUtils.isEmpty(orgPhone) && orgPhone.equals(phone) ){
			Toast.makeText(getBaseContext(), "你输入的号码已经绑定了，无需重新绑定，请输入你要绑定的新号码！", Toast.LENGTH_SHORT).show();
		}else{
			CheckPhoneActCodeManager checkManager = new CheckPhoneActCodeManager();
			checkManager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<PhoneActCode>() {

				@Override
				public void OnStart() {
					showDialog();
				}

				@Override
				public void OnError(String message) {
					dismissdialog();
					Toast.makeText(getBaseContext(), message, Toast.LENGTH_SHORT).show();
				}

				@Override
				public void OnEnd(PhoneActCode result) {
					dismissdialog();
					// A null result or an empty code only closes the dialog; "301002" shows the
					// server's text and stops, and any other code goes on to getCode.
					if(result != null && !TextUtils.isEmpty(result.getResult())){
						if("301002".equals(result.getResult())){
							Toast.makeText(getBaseContext(), result.getDesc(), Toast.LENGTH_SHORT).show();
						}else{
							getCode(phone);
						}
					}
				}
			});
			checkManager.getPhoneActCode(phone);
		}
	}
	
	/**
	 * For example, a code obtained at time T is stored with expiry T+90000 ms; a retry for that
	 * number at T+30000 reuses the stored response, while one at T+95000 drops it and requests a
	 * new code.
	 */
	void getCode(final String phone){
		PhoneActCode historyPhoneActCpde = phoneActHistoryMap.get(phone);
		if( historyPhoneActCpde != null && System.currentTimeMillis() < historyPhoneActCpde.getUserPhoneInfo().getValid() ){//有效期内不允许重复获取验证码
			Toast.makeText(getBaseContext(), R.string.setting_bind_phone_too_often, Toast.LENGTH_SHORT).show();
			Intent intent = new Intent(BindStep1Activity.this, BindStep2Activity.class);
			intent.putExtra(PhoneActCode.class.getSimpleName(), historyPhoneActCpde);
			startActivity(intent);
			finish();
		}else{
			// Drops the expired entry first, so a failed new request leaves nothing stale behind.
			phoneActHistoryMap.remove(phone);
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
							// Only "000000" is stored, and its expiry is set here from the local
							// clock before it goes into the map.
							result.getUserPhoneInfo().setValid(System.currentTimeMillis() + 90 * 1000L);//有效期90秒
							phoneActHistoryMap.put(phone, result);
							Intent intent = new Intent(BindStep1Activity.this, BindStep2Activity.class);
							intent.putExtra(PhoneActCode.class.getSimpleName(), result);
							startActivity(intent);
							// Finishing step 1 means going back from step 2 does not return here.
							finish();
						}else{
							Toast.makeText(getBaseContext(), result.getResultDesc(), Toast.LENGTH_LONG).show();
						}
					}else{
						Toast.makeText(getBaseContext(), R.string.setting_get_phone_code_fail, Toast.LENGTH_SHORT).show();
					}
				}
			});
			queryManager.getPhoneActCode(phone);
		}
	}
	
}
