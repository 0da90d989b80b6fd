/*
 * Lets the user enter a phone number for SMS verification-code login and checks it with the server
 * before moving on. Tapping next runs two local checks (non-empty, then format) and then calls
 * accValidate, which posts the number to the account-validation endpoint. Platform codes from the
 * stored user are added only when that user's mobile number matches the entered one. A response
 * whose result is "301002" opens SecurityCodeActivity with the phone and the returned
 * platformCode. Any other result shows a "phone account does not exist" toast.
 */
package net.cylalix.app.eyu.ui.reset;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import net.cylalix.app.eyu.EyuApplication;
import net.cylalix.app.eyu.R;
import net.cylalix.app.eyu.entity.JyUser;
import net.cylalix.app.eyu.http.AjaxCallBack;
import net.cylalix.app.eyu.http.AjaxParams;
import net.cylalix.app.eyu.http.FinalHttp;
import net.cylalix.app.eyu.ui.BaseActivity;
import net.cylalix.app.eyu.utils.HttpActions;
import net.cylalix.app.eyu.utils.StringFunction;

import org.json.JSONException;
import org.json.JSONObject;

public class PhoneInputActivity extends BaseActivity implements View.OnClickListener {
    
    private TextView title;
    private ImageButton leftBtn;
    private EditText phoneNum;
    private Button nextBtn;
    private JyUser mJyUser;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.phone_input_view);
        initUI();
    }
    
    private void initUI(){
        // Loaded once when the screen is built and may be null, so accValidate checks it before
        // use.
        mJyUser = (JyUser) EyuApplication.I.readObject("eyu.user");
        title = (TextView)findViewById(R.id.title);
        title.setText("短信验证码登录");
        leftBtn = (ImageButton)findViewById(R.id.leftBtn);
        leftBtn.setVisibility(View.VISIBLE);
        leftBtn.setOnClickListener(this);
        phoneNum = (EditText)findViewById(R.id.phoneNum);
        nextBtn = (Button)findViewById(R.id.nextBtn);
        nextBtn.setOnClickListener(this);
    }
    
    private void accValidate(final String phone){
        AjaxParams params = new AjaxParams();
        params.put("username", phone);
        params.put("accountType", "1");
        //如果手机号一致 带platformCode loginPlatformCode字段
        if (mJyUser != null) {
          String platformCode = mJyUser.getMobnum();
          // The codes are sent only when the stored mobile number equals the typed phone exactly;
          // the debug log below is written whether or not it matches.
          if (!TextUtils.isEmpty(platformCode) && platformCode.equals(phone)) {
              params.put("platformCode", mJyUser.getPlatformCode());
              params.put("loginPlatformCode", mJyUser.getLoginPlatformCode());
          }
          Log.d("T9", " miss login " + " platformCode = " + mJyUser.getPlatformCode() + " loginPlatformCode = " + mJyUser.getLoginPlatformCode());
      }
        
        FinalHttp http = new FinalHttp();
        http.post(HttpActions.ACCVALIDATE, params, new AjaxCallBack<String>() {

            @Override
            public void onStart() {
                // The progress dialog shown here is dismissed in both onSuccess and onFailure.
                showDialog();
            }
            
            @Override
            public void onSuccess(String t) {
                dismissdialog();
                net.cylalix.app.eyu.log.Log.d(t);
                // An empty body, or one that fails to parse (the exception is only printed),
                // closes the dialog and gives the user no message.
                if(!TextUtils.isEmpty(t)){
                    try {
                        JSONObject jsonObject = new JSONObject(t);
                        if(jsonObject != null){
                            String result = jsonObject.optString("result");
                            // Only this exact result string moves to the next screen; any other
                            // value, including a missing one, falls through to the "account does
                            // not exist" toast.
                            if(!TextUtils.isEmpty(result) && result.equals("301002")){
                                // optString returns an empty string when the response has no
                                // platformCode, so the next screen can receive "".
                                nextPage(phone,jsonObject.optString("platformCode"));
                            }else{
                                Toast.makeText(PhoneInputActivity.this, "手机账号不存在", Toast.LENGTH_SHORT).show();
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
                Toast.makeText(PhoneInputActivity.this, "验证手机号失败，请稍后再试", Toast.LENGTH_SHORT).show();
            }
        });
    }
    
    private void nextPage(String photo ,String platformCode){
        Intent intent = new Intent(this, SecurityCodeActivity.class);
        // The phone extra is read from the input field at the time of this call, not from the
        // photo parameter.
        intent.putExtra("phone", phoneNum.getText().toString());
        intent.putExtra("platformCode", platformCode);
        startActivity(intent);
    }
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.leftBtn:
            finish();
            break;
        // Each failed check shows its own toast and returns before any request is sent, so
        // accValidate only ever gets a non-empty number that passes isPhoneValid.
        case R.id.nextBtn:
            String moblie = phoneNum.getText().toString();
            if(TextUtils.isEmpty(moblie)){
                Toast.makeText(PhoneInputActivity.this, "手机号不能为空", Toast.LENGTH_SHORT).show();
                return;
            }
            if(!StringFunction.isPhoneValid(moblie)){
                Toast.makeText(PhoneInputActivity.this, "请输入正确手机号", Toast.LENGTH_SHORT).show();;
                return;
            }
            accValidate(moblie);
            break;
        default:
            break;
        }
    }
    
    
    
}
