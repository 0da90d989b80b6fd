/*
 * Lets the user set a new password. A click handler checks the two entries, sends the change
 * through ChangePwdManager and, on success, stores the new password in EyuPreference and in the
 * cached account history before closing. The entered password is kept in the pwd field because the
 * asynchronous success callback and changePwdSuc read it after onClick has returned. The old
 * password used for the comparison comes from the "pwd" intent extra, while the one sent to the
 * server is the one held in EyuPreference.
 */
package net.cylalix.app.eyu.ui.settings;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import net.cylalix.app.eyu.EyuApplication;
import net.cylalix.app.eyu.EyuPreference;
import net.cylalix.app.eyu.R;
import net.cylalix.app.eyu.entity.AccountHistory;
import net.cylalix.app.eyu.entity.BaseResponse;
import net.cylalix.app.eyu.entity.JyUser;
import net.cylalix.app.eyu.im.IMConnectorManager;
import net.cylalix.app.eyu.manager.AbstractWebLoadManager;
import net.cylalix.app.eyu.manager.ChangePwdManager;
import net.cylalix.app.eyu.ui.BaseActivity;
import net.cylalix.app.eyu.ui.LoginActivity;
import net.cylalix.app.eyu.utils.InputMethodUtil;
import net.cylalix.app.eyu.utils.ToastUtil;

public class ChangePasswordActivity extends BaseActivity implements OnClickListener {

    private TextView title;
    private ImageButton leftBtn;
    private EditText pwdEt, pwd1Et;
    /**
     * Set on every click before validation. The success path relies on it holding the submitted
     * value.
     */
    private String pwd;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_change_pwd);
        initTitle();
        pwdEt = (EditText) findViewById(R.id.et_pwd);
        pwd1Et = (EditText) findViewById(R.id.et_pwd1);
        // Opens the soft keyboard on the first field after a 200 ms delay.
        InputMethodUtil.showInputMethod(ChangePasswordActivity.this, pwdEt, 200L);
    }

    private void initTitle() {
        title = (TextView) findViewById(R.id.title);
        title.setText(R.string.label_settings_change_pwd);
        leftBtn = (ImageButton) findViewById(R.id.leftBtn);
        leftBtn.setVisibility(View.VISIBLE);
        leftBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Reads both fields on any click; the view id is not checked.
     */
    @Override
    public void onClick(View v) {
        // Checks run in order and stop at the first failure: first field empty, second field
        // empty, mismatch, same as the old password, then length. For example, a matching "abc12"
        // passes the first four checks but fails the length check.
        pwd = pwdEt.getText().toString();
        String  pwd1 = pwd1Et.getText().toString();
        if(TextUtils.isEmpty(pwd)) {
        	Toast.makeText(getBaseContext(), R.string.setting_pwd_empty, Toast.LENGTH_SHORT).show();
        }else if(TextUtils.isEmpty(pwd1)) {
        	Toast.makeText(getBaseContext(), R.string.setting_pwd1_empty, Toast.LENGTH_SHORT).show();
        }else if(!TextUtils.equals(pwd, pwd1)) {
        	Toast.makeText(getBaseContext(), R.string.setting_pwd_not_equal, Toast.LENGTH_SHORT).show();
        }else {
        	String oldPwd=getIntent().getStringExtra("pwd");
        	if(pwd.equals(oldPwd)){
        		Toast.makeText(getBaseContext(), "新旧密码不能相同", Toast.LENGTH_SHORT).show();
        		return;
        	}
        	// Bounds are inclusive: 6 and 20 characters are accepted, while 5 and 21 are rejected.
        	if(pwd.length()<6 || pwd.length() > 20){
        		ToastUtil.showToast(ChangePasswordActivity.this, "请输入6-20位字符,可使用字母、数字或符号的组合");
        		return;
        	}
            ChangePwdManager manager = new ChangePwdManager();
            manager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<BaseResponse>() {
                @Override
                public void OnStart() {
                    showDialog();
                }

                @Override
                public void OnError(String error) {
                	// The progress dialog is always dismissed. A non-empty error is shown as a toast,
                	// otherwise the generic failure toast is shown.
                	dismissdialog();
                	if (!TextUtils.isEmpty(error)) {
	                    Toast.makeText(getBaseContext(), error, Toast.LENGTH_SHORT).show();
                	} else {
                		Toast.makeText(getBaseContext(), R.string.setting_pwd_fail, Toast.LENGTH_SHORT).show();
                	}
                }
                @Override
                public void OnEnd(BaseResponse result) {
                    dismissdialog();
                    if (result != null) {
                        // Only the code "000000" counts as success. Any other code, or a null
                        // result, shows the generic failure toast.
                        if (result.getResult().equals("000000")) {
                            Toast.makeText(getBaseContext(), R.string.setting_pwd_succeed, Toast.LENGTH_SHORT).show();
                            // The account history is updated first, then the stored password, then
                            // the screen closes.
                            changePwdSuc();
                            EyuPreference.I().setPwd(pwd);
                            ChangePasswordActivity.this.finish();
                        }else {
                        	Toast.makeText(getBaseContext(), R.string.setting_pwd_fail, Toast.LENGTH_SHORT).show();
                        }
                    }else {
                    	Toast.makeText(getBaseContext(), R.string.setting_pwd_fail, Toast.LENGTH_SHORT).show();
                    }
                }
            });
            // Sends the person id, the password currently stored in preferences as the old one,
            // and the new password. The listener's OnStart shows the progress dialog while the
            // request runs.
            manager.changePwd(EyuPreference.I().getPersonId(), EyuPreference.I().getPwd(), pwd);
        }
    }
    
    void changePwdSuc() {
    	JyUser jyUser = (JyUser) EyuApplication.I.readObject("eyu.user");
    	AccountHistory mAccountHistory = (AccountHistory) EyuApplication.I.readObject("acc.history");
    	// Removes the current account's history entry and saves it again with the new password and
    	// the cached user.
    	mAccountHistory.remove(EyuPreference.I().getAccount());
    	mAccountHistory.save(EyuPreference.I().getAccount(), pwd, jyUser);
    }
    private void logOut(){
        IMConnectorManager.getInstance().quit();
        EyuPreference.I().setIfHasLogin(false);
        EyuPreference.I().putLong("proCheckTime", 0L);
        EyuApplication.I.delCache("eyu.organize");
        EyuApplication.I.finishAllActivity();
        Intent intent = new Intent(ChangePasswordActivity.this,
                LoginActivity.class);
        startActivity(intent);
    }
}
