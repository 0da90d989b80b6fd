/*
 * Asks the user to retype the currently bound phone number as a check before changing it. If a
 * valid entry equals the number from the "phone" extra, the screen opens SecurityCodeActivity with
 * codeType 1 and that number, then finishes. A different number clears the field for another try.
 */
package net.cylalix.app.eyu.ui.settings;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import net.cylalix.app.eyu.R;
import net.cylalix.app.eyu.ui.BaseActivity;
import net.cylalix.app.eyu.ui.reset.SecurityCodeActivity;
import net.cylalix.app.eyu.utils.StringFunction;
import net.cylalix.app.eyu.utils.ToastUtil;

public class ChangePhoneActivity extends BaseActivity implements
		OnClickListener {

	private EditText et_phone;
	private Button leftBtn;
	
	private TextView tv_phone;
	private String orgPhone;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_phone);
		orgPhone = getIntent().getStringExtra("phone");
		// Shows indices 0–2, then four stars, then everything from index 7 on, so 12345678901
		// becomes 123****8901. The extra must be non-null and at least 7 characters long.
		String t_phone = orgPhone.substring(0, 3) + "****"
				+ orgPhone.substring(7, orgPhone.length());
		et_phone = (EditText) findViewById(R.id.et_phone);
		
		tv_phone = (TextView) findViewById(R.id.tv_phone);
		tv_phone.setText(t_phone);
		
		et_phone = (EditText) findViewById(R.id.et_phone);
		et_phone.requestFocus();
		findViewById(R.id.leftBtn).setOnClickListener(this);
		findViewById(R.id.btn_verification).setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.leftBtn:
			this.finish();
			break;
		case R.id.btn_verification:
			String phone = et_phone.getText().toString();
			// Checks run in order: empty, then format through StringFunction.isPhoneValid, then an
			// exact match with the original number.
			if(TextUtils.isEmpty(phone)) {
	        	Toast.makeText(getBaseContext(), R.string.setting_phone_empty, Toast.LENGTH_SHORT).show();
	        }else if(!StringFunction.isPhoneValid(phone)) {
	        	Toast.makeText(getBaseContext(), R.string.setting_phone_validate, Toast.LENGTH_SHORT).show();
	        } else {
	        	if(orgPhone.equals(phone)){
	        		ToastUtil.showToast(ChangePhoneActivity.this, "验证成功");
	        		Intent intent = new Intent(this, SecurityCodeActivity.class);
					// The original number is passed on rather than the typed one; the two are
					// equal on this path.
					intent.putExtra("codeType", 1);
					intent.putExtra("phone", orgPhone);
					startActivity(intent);
					finish();
	        	} else {
	        		ToastUtil.showToast(ChangePhoneActivity.this, "已绑定手机号输入错误，请重新输入");
	        		et_phone.setText("");
	        	}
	        }
			break;
		}
	}
}
