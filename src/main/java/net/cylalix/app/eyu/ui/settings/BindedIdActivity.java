/*
 * Shows the ID card number already bound to the user in masked form and unbinds it after a
 * confirmation dialog. The number comes from the "cert" intent extra, and without it the activity
 * closes at once. Unbinding sends the session, card number, stored account and password, and user
 * ids to ID_CARD_UNBIND. On a "000000" reply it clears the card from the cached user object under
 * "eyu.user" and updates preferences. It then replaces itself with BindIdActivity.
 */
package net.cylalix.app.eyu.ui.settings;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import net.cylalix.app.eyu.EyuApplication;
import net.cylalix.app.eyu.EyuPreference;
import net.cylalix.app.eyu.R;
import net.cylalix.app.eyu.entity.JyUser;
import net.cylalix.app.eyu.log.Log;
import net.cylalix.app.eyu.manager.AbstractWebLoadManager;
import net.cylalix.app.eyu.manager.BaseWebLoadManager;
import net.cylalix.app.eyu.ui.dialog.lib.NiftyDialogBuilder;
import net.cylalix.app.eyu.utils.HttpActions;
import net.cylalix.app.eyu.utils.ToastUtil;
import net.cylalix.app.eyu.widget.swipeback.SwipeBackActivity;

import org.json.JSONObject;

public class BindedIdActivity extends SwipeBackActivity implements View.OnClickListener{

    private TextView tv_cert;
    String certId;
    
    
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_binded_id);
        
        certId = getIntent().getStringExtra("cert");
        if(certId==null){
            finish();
            return;
        }
        // Keeps the first 3 characters and everything from index 15 on, with 12 asterisks between;
        // an 18-character number therefore shows 3 characters, 12 asterisks, then 3 characters.
        // Needs at least 15 characters.
        String t_certId = certId.substring(0,3)+"************"+certId.substring(15,certId.length());
        tv_cert = (TextView) findViewById(R.id.tv_cert);
        tv_cert.setText("您的身份证号码："+t_certId);
        
        findViewById(R.id.unbind).setOnClickListener(this);
        findViewById(R.id.leftBtn).setOnClickListener(this);
        
    }

    @Override
    public void onClick(View v) {
        // The back button only closes this screen; unbind asks for confirmation first.
        switch (v.getId()) {
        case R.id.leftBtn:
            finish();
            break;
        case R.id.unbind:
            showUnBindIdCardDialog();
            break;
        }
    }
    
    private void showUnBindIdCardDialog(){
        // The left button confirms and starts the request, the right one cancels; both close the
        // dialog first.
        final NiftyDialogBuilder dialogBuilder = NiftyDialogBuilder.getInstance(this);
        dialogBuilder.withTitle("确定解除身份证号的绑定？")
                  .withMessage(null)
                  .withDividerColor(null)
              .withButtonLeftText("确定")
              .withButtonRightText("取消")
              .setButtonLeftClick(new View.OnClickListener() {
                  @Override
                  public void onClick(View v) {
                      dialogBuilder.dismiss();
                      unBindIdCard();
                  }
              })
              .setButtonRightClick(new View.OnClickListener() {
                  @Override
                  public void onClick(View v) {
                      dialogBuilder.dismiss();
                  }
              })
              .show();
    }
    
    //解除身份证绑定
    private void unBindIdCard(){
        // Reads the cached user saved under "eyu.user" to supply the session and user ids for the
        // request.
        JyUser jyUser = (JyUser)EyuApplication.I.readObject("eyu.user");
        Map<String,String> mapParams = new HashMap<String, String>();
        mapParams.put("usessionid", jyUser.getUsessionid());
        mapParams.put("bindtype", "2"); // 2表示解绑
        mapParams.put("idcard", certId);
        // Account and password are read from preferences, not from the cached user object.
        mapParams.put("username", EyuPreference.I().getAccount()); 
        mapParams.put("password", EyuPreference.I().getPwd());
        mapParams.put("personid", jyUser.getPersonid());
        mapParams.put("loginPlatformCode", jyUser.getLoginPlatformCode());
        BaseWebLoadManager manager = new BaseWebLoadManager();
        manager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<String>() {

            @Override
            public void OnStart() {
                showDialog();
            }

            @Override
            public void OnError(String error) {
                dismissdialog();
                ToastUtil.showToast(BindedIdActivity.this,error); 
            }

            @Override
            public void OnEnd(String result) {
                dismissdialog();
                try {
                    Log.d("bindIdCard OnEnd:"+result);
                    JSONObject jObject = new JSONObject(result);
                    // getString throws when "result" is absent, which lands in the catch below.
                    if ("000000".equals(jObject.getString("result"))) {
                        String account = jObject.optString("account");
                        // The cached user is read again here and written back after the change.
                        JyUser jyUser = (JyUser)EyuApplication.I.readObject("eyu.user");
                        jyUser.setIdcardno(null);
                        // When the reply names an account, that account becomes the stored login
                        // account. The user's platform codes are copied to keys prefixed by it so
                        // they can be looked up under the new account.
                        if(!TextUtils.isEmpty(account)){
                            jyUser.setAccount(account);
                            EyuPreference.I().setAccount(account);
                            EyuPreference.I().putString(account + "_platformCode", jyUser.getPlatformCode());
                            EyuPreference.I().putString(account + "_loginPlatformCode", jyUser.getLoginPlatformCode());
                        }
                        EyuApplication.I.saveObject(jyUser, "eyu.user");
                        // Empties the login platform code kept under a key prefixed by the unbound
                        // card number.
                        EyuPreference.I().putString(certId + "_loginPlatformCode" , "");
                        ToastUtil.showToast(BindedIdActivity.this, "解除绑定成功");
                        startActivity(new Intent(BindedIdActivity.this, BindIdActivity.class));
                        finish();
                    } else {
                        ToastUtil.showToast(BindedIdActivity.this, jObject.getString("desc")); 
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        manager.startJsonLoad(HttpActions.ID_CARD_UNBIND, mapParams);
    }
    
}
