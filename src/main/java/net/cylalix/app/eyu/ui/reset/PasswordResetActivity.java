/*
 * Lets a user set a new password for the phone number handed in through the Intent, then logs
 * straight in with it. The next button validates both fields and calls modifyPwd, whose success
 * callback starts login. login stores the account, user type and server addresses in EyuPreference
 * and HttpActions, saves the account history and opens MainActivity. phone, actCode and
 * platformCode are shared by both requests and are saved and restored with the instance state.
 */
package net.cylalix.app.eyu.ui.reset;

import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import net.cylalix.app.eyu.EyuApplication;
import net.cylalix.app.eyu.EyuPreference;
import net.cylalix.app.eyu.R;
import net.cylalix.app.eyu.entity.AccountHistory;
import net.cylalix.app.eyu.entity.JyUser;
import net.cylalix.app.eyu.http.AjaxCallBack;
import net.cylalix.app.eyu.http.AjaxParams;
import net.cylalix.app.eyu.http.FinalHttp;
import net.cylalix.app.eyu.log.Log;
import net.cylalix.app.eyu.ui.BaseActivity;
import net.cylalix.app.eyu.ui.MainActivity;
import net.cylalix.app.eyu.ui.UserType;
import net.cylalix.app.eyu.utils.HttpActions;

import org.json.JSONException;
import org.json.JSONObject;

public class PasswordResetActivity extends BaseActivity implements OnClickListener {

    private ImageButton leftBtn;
    private TextView title;
    /**
     * Phone number to reset; it is also sent as the username of both requests.
     */
    private String phone;
    private String actCode;
    private String platformCode;
    private Button nextBtn;
    private TextView tip;
    private TextView phoneNum;
    private EditText password1;
    private EditText password2;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.reset_pwd_view);
        initUI();
    }
    
    /**
     * Reads the three Intent extras and wires up the views. Since onRestoreInstanceState runs
     * after onCreate, values saved earlier replace the ones read here.
     */
    private void initUI(){
        phone = getIntent().getStringExtra("phone");
        actCode = getIntent().getStringExtra("actCode");
        platformCode = getIntent().getStringExtra("platformCode");
        title = (TextView)findViewById(R.id.title);
        title.setText("设置密码");
        leftBtn = (ImageButton)findViewById(R.id.leftBtn);
        leftBtn.setVisibility(View.VISIBLE);
        leftBtn.setOnClickListener(this);
        nextBtn = (Button)findViewById(R.id.nextBtn);
        nextBtn.setOnClickListener(this);
        tip = (TextView)findViewById(R.id.tip);
        SpannableString spanString = new SpannableString("设置密码后，你可以用手机号+密码登录，请牢记");
        ForegroundColorSpan span = new ForegroundColorSpan(getResources().getColor(R.color.green));
        // Indices 10 to 16, with the end exclusive, color the characters "手机号+密码" green.
        spanString.setSpan(span, 10, 16, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tip.setText(spanString);
        phoneNum = (TextView)findViewById(R.id.phoneNum);
        phoneNum.setText(formatNum(phone));
        password1 = (EditText)findViewById(R.id.password1);
        password2 = (EditText)findViewById(R.id.password2);
    }
    
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putString("phone", phone);
        outState.putString("actCode", actCode);
        outState.putString("platformCode", platformCode);
        super.onSaveInstanceState(outState);
    }
    
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        phone = savedInstanceState.getString("phone");
        actCode = savedInstanceState.getString("actCode");
        platformCode = savedInstanceState.getString("platformCode");
        super.onRestoreInstanceState(savedInstanceState);
    }
    
    /**
     * Expects an 11-digit number: "13812345678" becomes "+86  138 1234 5678", with two spaces
     * after the country code. Characters past the eleventh are dropped, and a shorter non-empty
     * input makes substring throw. An empty or null number yields "".
     */
    private String formatNum(String num){
        String phone = "";
        if(!TextUtils.isEmpty(num)){
           phone = "+86  "+num.substring(0, 3)+" "+num.substring(3, 7)+" "+num.substring(7, 11);
        }
        return phone;
    }
    
    /**
     * Sends the new password with the activation code and platform code to RESETPASSWORD; the
     * dialog shown in onStart is dismissed in both callbacks.
     */
    private void modifyPwd(){
        AjaxParams params = new AjaxParams();
        params.put("username", phone);
        params.put("newpassword", password1.getText().toString());
        params.put("actCode", actCode);
        params.put("platformCode", platformCode);
        FinalHttp finalHttp = new FinalHttp();
        finalHttp.post(HttpActions.RESETPASSWORD, params, new AjaxCallBack<String>() {

            @Override
            public void onStart() {
                showDialog();
            }
            
            @Override
            public void onSuccess(String t) {
                Log.d(t);
                dismissdialog();
                JSONObject obj;
                // An empty response body only closes the dialog and shows nothing.
                if (!TextUtils.isEmpty(t)) {
                    try {
                        obj = new JSONObject(t);
                        if (obj != null) {
                            String result = obj.optString("result");
                            // Result "000000" means the reset succeeded, so the same password is
                            // used to log in. Any other result shows the server's desc, or a
                            // fallback message when desc is empty.
                            if (!TextUtils.isEmpty(result) && result.equals("000000")) {
                                //login
                                login();
                            } else {
                                String desc = obj.optString("desc");
                                Toast.makeText(PasswordResetActivity.this, TextUtils.isEmpty(desc) ? "修改密码失败" : desc, Toast.LENGTH_SHORT).show();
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
                Toast.makeText(PasswordResetActivity.this, "加载失败，请稍后再试", Toast.LENGTH_SHORT).show();
            }
        });
    }
    
    /**
     * Logs in with the phone number and the password just set, sending studentCanLogin as "true".
     */
    private void login(){
        AjaxParams params = new AjaxParams();
        params.put("studentCanLogin", "true");
        params.put("username", phone);
        params.put("password", password1.getText().toString());
        params.put("platformCode", platformCode);
        final FinalHttp finalHttp = new FinalHttp();
        // Timeout is set to 30 * 1000 = 30000 before posting.
        finalHttp.configTimeout(30 * 1000);
        finalHttp.post(HttpActions.LOGIN, params, new AjaxCallBack<String>() {

            @Override
            public void onStart() {
                showDialog();
                // Before the request, the cached "eyu.organize" entry is removed and
                // "proCheckTime" is reset to 0.
                EyuApplication.I.delCache("eyu.organize");
                EyuPreference.I().putLong("proCheckTime",0);
            }

            @Override
            public void onLoading(long count, long current) {
            }
            
            @Override
            public void onSuccess(String t) {

                dismissdialog();
                android.util.Log.e("dev", "login response received");
                if (!TextUtils.isEmpty(t)) {
                    try {
                        JyUser user = JyUser.parseJSON(t);
                        // Only result "000000" stores the session. "000011" gets a student-account
                        // message, and any other result, or a null user, gets a wrong-credentials
                        // message.
                        if (user != null && user.getResult().equals("000000")) {
                            EyuPreference spf = EyuPreference.I();
                            spf.setAccount(user.getAccount());
                            spf.setPersonId(user.getPersonid());
                            
                            // Besides the current account, the personid is stored under the
                            // account name, and the two platform codes are stored under the
                            // account name with "_platformCode" and "_loginPlatformCode" suffixes.
                            spf.putString(user.getAccount(), user.getPersonid());
                            spf.setPwd(password1.getText().toString());
                            spf.putString(user.getAccount() + "_platformCode",
                                    user.getPlatformCode());
                            spf.putString(user.getAccount()
                                    + "_loginPlatformCode",
                                    user.getLoginPlatformCode());
                            spf.putString("usessionid", user.getUsessionid());
                            String type = user.getUsertype();
                            String classId = user.getClassid();
                            String orgId = user.getOrgid();
                            // Maps the server user type to the stored one. An empty type gives
                            // VISITOR. PARENT or STUDENT stay as they are unless classId is empty,
                            // which gives PVISITOR. Any other type becomes TEACHER, then VISITOR
                            // if orgId is empty, or EDUCATOR if orgId is set but classId is empty.
                            String us = type;

                            if (TextUtils.isEmpty(type)) {
                                us = UserType.VISITOR.toString();
                            } else if (type.equals(UserType.PARENT.toString())) {
                                if (TextUtils.isEmpty(classId)) {
                                    us = UserType.PVISITOR.toString();
                                }
                            } else if (type.equals(UserType.STUDENT.toString())) {
                                if (TextUtils.isEmpty(classId)) {
                                    us = UserType.PVISITOR.toString();
                                }
                            } else {
                                us = UserType.TEACHER.toString();
                                if (TextUtils.isEmpty(orgId)) {
                                    us = UserType.VISITOR.toString();
                                } else if (TextUtils.isEmpty(classId)) {
                                    us = UserType.EDUCATOR.toString();
                                }
                            }
                            spf.setUserType(us);

                            // Loads the saved account history, or starts a new one if none is
                            // stored under "acc.history".
                            AccountHistory history = (AccountHistory) EyuApplication.I
                                    .readObject("acc.history");
                            if (history == null) {
                                history = new AccountHistory();
                            }
                            
                            // Each server address in the response replaces the matching static in
                            // HttpActions only when it is non-empty. Its init_ method is called
                            // after the assignment, so it runs with the new value.
                            if(user.getCmsFtUrl()!=null&&!user.getCmsFtUrl().equals("")){
                            	HttpActions.NETDISK_CMS_FT=user.getCmsFtUrl();
                            	HttpActions.init_NETDISK_CMS_FT();
                            }
                            
                            if(user.getCmsGatewayUrl()!=null&&!user.getCmsGatewayUrl().equals("")){
                            	HttpActions.NETDISK_CMS_GATEWAY=user.getCmsGatewayUrl();
                            	HttpActions.init_NETDISK_CMS_GATEWAY();
                            }
                            if(user.getAmsUrl()!=null&&!user.getAmsUrl().equals("")){
                            	HttpActions.HOST_AMS_WORKS=user.getAmsUrl();
                            	HttpActions.init_HOST_AMS_WORKS();
                            }                       
                            // History is saved with the new password and the user before toMain
                            // marks the login.
                            history.save(user.getAccount(),password1.getText().toString(), user);

                            toMain();
                        } else if (user != null
                                && user.getResult().equals("000011")) {
                            Toast.makeText(PasswordResetActivity.this, "暂不提供学生账号登录",
                                    Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(PasswordResetActivity.this,
                                    "账号或密码错误", Toast.LENGTH_SHORT).show();
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    dismissdialog();
                    Toast.makeText(PasswordResetActivity.this, "账号或密码错误",
                            Toast.LENGTH_SHORT).show();
                }
            }
            
            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                dismissdialog();
                Toast.makeText(PasswordResetActivity.this, "加载失败，请稍后再试", Toast.LENGTH_SHORT).show();
            }
        });

    }
    
    /**
     * Sets the logged-in flag before starting MainActivity; this activity is not finished here.
     */
    private void toMain() {
        EyuPreference.I().setIfHasLogin(true);
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
    }

    /**
     * Checks run in order and stop at the first failure: empty password, then length outside 6 to
     * 20 inclusive (so "abc12", 5 characters, is rejected), then empty confirmation, then
     * mismatch. modifyPwd is called only when all of them pass.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.nextBtn :
                // These locals shadow the EditText fields of the same names within this case.
                String password1 = this.password1.getText().toString();
                String password2 = this.password2.getText().toString();
                if(TextUtils.isEmpty(password1)){
                    Toast.makeText(this, "密码不能为空", Toast.LENGTH_SHORT).show();
                }else if(password1.length()<6||password1.length()>20){
                    Toast.makeText(this, "密码长度为6-20位", Toast.LENGTH_SHORT).show();
                }else if(TextUtils.isEmpty(password2)){
                    Toast.makeText(this, "确认密码不能为空", Toast.LENGTH_SHORT).show();
                }else if(!password1.equals(password2)){
                    Toast.makeText(this, "两次输入密码不相同", Toast.LENGTH_SHORT).show();
                }else{
                    modifyPwd();
                }
                break;
            // The back button closes the screen without sending anything.
            case R.id.leftBtn:
                finish();
                break;
            default :
                break;

        }
       
    }

}
