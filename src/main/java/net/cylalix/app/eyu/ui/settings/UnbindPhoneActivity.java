/*
 * Unbinds the user's phone number: it shows the number from the "phone" intent extra in masked
 * form and requires the user to retype it exactly. After local checks, UnBindManager sends the
 * request. On result "000000" it clears the mobile number in the cached user, opens
 * BindPhoneActivity and finishes; any other result shows the server's description.
 */
package net.cylalix.app.eyu.ui.settings;

import android.content.Intent;
import android.os.Bundle;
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
import net.cylalix.app.eyu.manager.AbstractWebLoadManager;
import net.cylalix.app.eyu.manager.UnBindManager;
import net.cylalix.app.eyu.ui.BaseActivity;
import net.cylalix.app.eyu.utils.StringFunction;
import net.cylalix.app.eyu.utils.ToastUtil;

public class UnbindPhoneActivity extends BaseActivity implements View.OnClickListener {
    private EditText et_phone;
    private TextView tv_phone;
    private Button leftBtn;
	private String orgPhone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_unbind_phone);

        // Masks digits 4 to 7, so "13812345678" becomes "138****5678". The extra must be present
        // and at least 7 characters long, or substring throws.
        orgPhone = getIntent().getStringExtra("phone");
        String t_phone = orgPhone.substring(0, 3) + "****" + orgPhone.substring(7, orgPhone.length());

        et_phone = (EditText) findViewById(R.id.et_phone);
        tv_phone = (TextView) findViewById(R.id.tv_phone);
        tv_phone.setText(t_phone);

        et_phone = (EditText) findViewById(R.id.et_phone);
        et_phone.requestFocus();

        findViewById(R.id.leftBtn).setOnClickListener(this);
        findViewById(R.id.btn_unbind).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.leftBtn:
                finish();
                break;
            case R.id.btn_unbind:
                // Checks run in order: empty, then phone format, then an exact match with the
                // bound number. A mismatch also clears the field so the user can type again.
                String phone = et_phone.getText().toString();
                if (TextUtils.isEmpty(phone)) {
                    Toast.makeText(getBaseContext(), R.string.setting_phone_empty, Toast.LENGTH_SHORT).show();
                    return;
                }

                if (!StringFunction.isPhoneValid(phone)) {
                    Toast.makeText(getBaseContext(), R.string.setting_phone_validate, Toast.LENGTH_SHORT).show();
                    return;
                }

				if (!orgPhone.equals(phone)) {
					ToastUtil.showToast(this, "已绑定手机号输入错误，请重新输入");
					et_phone.setText("");
					return;
				}

                unBind();
                break;

        }
    }

    private void unBind() {
        // The progress dialog opens before the request. OnEnd always closes it; OnError closes it
        // and shows the message only when the error text is non-empty.
        showDialog();
        UnBindManager manager = new UnBindManager();
        manager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<BaseResponse>() {

            @Override
            public void OnStart() {

            }

            @Override
            public void OnError(String error) {
                if (!TextUtils.isEmpty(error)) {
                    dismissdialog();
                    Toast.makeText(getBaseContext(), error, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void OnEnd(BaseResponse result) {
                dismissdialog();
                if (result != null) {
                    // Saving the cached user with an empty mobile number lets screens that read
                    // "eyu.user" see that no phone is bound.
                    if (result.getResult().equals("000000")) {
                        // 设置完成后就把本地保存存储起来
                        JyUser jyUser = (JyUser) EyuApplication.I.readObject("eyu.user");
                        jyUser.setMobnum("");
                        EyuApplication.I.saveObject(jyUser, "eyu.user");
						Intent intent = new Intent(UnbindPhoneActivity.this, BindPhoneActivity.class);
						startActivity(intent);
                        finish();
                    } else {
                        Toast.makeText(getBaseContext(), result.getDesc(), Toast.LENGTH_SHORT).show();
                    }
                } else {
					// A null result gets the generic unbind-failure toast rather than a server
					// message.
					Toast.makeText(getBaseContext(), R.string.setting_unbind_phone_fail, Toast.LENGTH_SHORT).show();
				}
            }
        });
        manager.unBind();
    }
}
