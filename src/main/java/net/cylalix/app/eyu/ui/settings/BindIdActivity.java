/*
 * Binds a national ID number to the logged-in account. The field is checked locally first: it must
 * not be empty, must have 18 characters, and must pass CertNoUtil.vId. Then the number is posted
 * with the session ID and the stored account and password. When the server returns result 0, the
 * ID is saved into the stored user and the app moves to BindedIdActivity. A result of 301002 or
 * any other failure only shows a toast. The clear button is shown only while the field has text.
 */
package net.cylalix.app.eyu.ui.settings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import java.util.HashMap;
import java.util.Map;

import net.cylalix.app.eyu.EyuApplication;
import net.cylalix.app.eyu.EyuPreference;
import net.cylalix.app.eyu.R;
import net.cylalix.app.eyu.entity.JyUser;
import net.cylalix.app.eyu.log.Log;
import net.cylalix.app.eyu.manager.AbstractWebLoadManager;
import net.cylalix.app.eyu.manager.BaseWebLoadManager;
import net.cylalix.app.eyu.utils.HttpActions;
import net.cylalix.app.eyu.utils.ToastUtil;
import net.cylalix.app.eyu.widget.swipeback.SwipeBackActivity;

import org.json.JSONObject;

public class BindIdActivity extends SwipeBackActivity implements View.OnClickListener {
    EditText et_id;
    ImageButton clearBtn;
    private JyUser jyUser;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_id);

        // The stored user supplies the session ID and login platform code that bindIdCard sends.
        jyUser = (JyUser) EyuApplication.I.readObject("eyu.user");
        initView();
    }
    
    private void initView(){
    	et_id = (EditText) findViewById(R.id.et_id);
    	clearBtn=(ImageButton) findViewById(R.id.clear);
        findViewById(R.id.save).setOnClickListener(this);
        clearBtn.setOnClickListener(this);
        findViewById(R.id.leftBtn).setOnClickListener(this);
        et_id.addTextChangedListener(textChangeListener);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.leftBtn:
                finish();
                break;
            case R.id.save:
                String cert = et_id.getText().toString();
                // Checks run from cheapest to costliest: empty, then length, then CertNoUtil.vId.
                // Length and vId failures share one message, and each returns before any request
                // is sent.
                if (TextUtils.isEmpty(cert)) {
                    Toast.makeText(getBaseContext(), R.string.settings_cert_empty, Toast.LENGTH_SHORT).show();
                } else {
                    if (cert.length() != 18) {
                        Toast.makeText(getBaseContext(), R.string.settings_cert_validate, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (!CertNoUtil.vId(cert)) {
                        Toast.makeText(getBaseContext(), R.string.settings_cert_validate, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // Hides the soft keyboard before the request starts so it does not cover the
                    // progress dialog.
                    InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(et_id.getWindowToken(),0);
                    bindIdCard(cert);
                }
                break;
            case R.id.clear:
                et_id.setText("");
                break;
            default:
                break;
        }
    }

    /**
     * Sends bindtype "2" together with the ID card and the account, password and platform code
     * needed by HttpActions.ID_CARD_BIND. cert is final because the response listener reads it
     * later.
     */
    private void bindIdCard(final String cert) {
        Map<String, String> mapParams = new HashMap<String, String>();
        mapParams.put("usessionid", jyUser.getUsessionid());
        mapParams.put("bindtype", "2");
        mapParams.put("idcard", cert);
        mapParams.put("username", EyuPreference.I().getAccount());
        mapParams.put("password", EyuPreference.I().getPwd());
        mapParams.put("loginPlatformCode", jyUser.getLoginPlatformCode());
        BaseWebLoadManager manager = new BaseWebLoadManager();
        // OnStart shows the progress dialog, and both OnError and OnEnd dismiss it, so each
        // finished request closes the dialog once.
        manager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<String>() {
            @Override
            public void OnStart() {
                showDialog();
            }
            @Override
            public void OnError(String error) {
                dismissdialog();
                ToastUtil.showToast(BindIdActivity.this, error);
            }
            @Override
            public void OnEnd(String result) {
                dismissdialog();
                try {
					Log.d("bindIdCard OnEnd:" + result);
					JSONObject jObject = new JSONObject(result);
					if (jObject.getInt("result") == 0) {
						// The user is read again from storage rather than using the field. The
						// updated ID card number is written onto the stored copy and saved back
						// under the same "eyu.user" key.
						JyUser jyUser = (JyUser) EyuApplication.I
								.readObject("eyu.user");
						jyUser.setIdcardno(cert);
						EyuApplication.I.saveObject(jyUser, "eyu.user");
						// Stores the login platform code under a key built from the ID number, for
						// example "<cert>_loginPlatformCode".
						EyuPreference.I().putString(
								cert + "_loginPlatformCode",
								jyUser.getLoginPlatformCode());
						Intent intent = new Intent(BindIdActivity.this,
								BindedIdActivity.class);
						intent.putExtra("cert", cert);
						BindIdActivity.this.startActivity(intent);
						BindIdActivity.this.finish();
						ToastUtil.showToast(BindIdActivity.this, "身份证号绑定成功");
					} else if (jObject.getInt("result") == 301002) {
						ToastUtil.showToast(BindIdActivity.this, "该身份证号已被绑定");
					} else {
						ToastUtil.showToast(BindIdActivity.this, "身份证号绑定失败");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
            }
        });
        manager.startJsonLoad(HttpActions.ID_CARD_BIND, mapParams);
    }
    
	/**
	 * Shows the clear button whenever the field has text and hides it (GONE) when empty, so the
	 * button only appears while there is text to clear.
	 */
	private TextWatcher textChangeListener = new TextWatcher() {

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			if (TextUtils.isEmpty(s)) {
				clearBtn.setVisibility(View.GONE);
			} else {
				clearBtn.setVisibility(View.VISIBLE);
			}
		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	};
}
