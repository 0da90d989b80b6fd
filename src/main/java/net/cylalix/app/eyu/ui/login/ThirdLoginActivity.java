/*
 * Starts QQ or WeChat authorization from click handlers named in the layout. For QQ, a Tencent
 * instance created in onCreate runs the login. The result comes back through onActivityResult to
 * mQQLoginListener, which stores the token and openid and then asks for the user profile through
 * mQQUserInfoListener. For WeChat, an API object is created on first use, and an auth request is
 * sent only when the WeChat app is installed.
 */
package net.cylalix.app.eyu.ui.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.tencent.connect.UserInfo;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;

import net.cylalix.app.eyu.R;

import org.json.JSONObject;

public class ThirdLoginActivity extends Activity {

	private static final String QQ_API_ID = "YOUR_QQ_APP_ID";
	private static final String QQ_API_KEY = "YOUR_QQ_APP_KEY";

	private static final String WX_API_ID = "YOUR_WX_APP_ID";
	private static final String WX_API_SECRET = "YOUR_WX_APP_SECRET";
	private static final String WX_SCOPE = "snsapi_userinfo";
	private static final String WX_STATE = "jiaxiaobang_login";

	private Tencent mTencent;
	private IWXAPI mWXApi;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_third_login);
		initQQApi();
	}

	private void initQQApi() {
		mTencent = Tencent.createInstance(QQ_API_ID, this.getApplicationContext());
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		 // Hands the returned result to the QQ SDK, with mQQLoginListener as the callback.
		 Tencent.onActivityResultData(requestCode, resultCode, data, mQQLoginListener);
	}
	
	/**
	 * Views other than the two auth buttons are ignored.
	 */
	public void onClickAuth(View view){
		if(view.getId() == R.id.app_auth_qq){
			loginQQ();
		}else if(view.getId() == R.id.app_auth_weixin){
			loginWX();
		}
	}
	
	public void onClickDeletAuth(View view){
		if(view.getId() == R.id.app_del_auth_qq){
			logoutQQ();
		}else if(view.getId() == R.id.app_del_auth_weixin){
			
		}
	}
	
	private void loginQQ(){
		// A new login starts only when there is no valid session, so repeated taps while signed in
		// do nothing.
		if(!mTencent.isSessionValid()){
			mTencent.login(this,"all", mQQLoginListener);
		}
	}
	
	private void logoutQQ(){
		 mTencent.logout(this);
	}
	
	 /**
	  * The token must be stored before updateUserInfo runs, because that method checks
	  * isSessionValid and builds UserInfo from the stored token.
	  */
	 IUiListener mQQLoginListener = new QQBaseUIListener() {
	        @Override
	        protected void doComplete(JSONObject values) {
	        	 initOpenidAndToken(values);
	             updateUserInfo();
	           
	        }
	    };
	    
	    IUiListener mQQUserInfoListener = new QQBaseUIListener(){
	    	
	    	@Override
        	protected void doComplete(JSONObject values){
	    		 // Reads figureurl_qq_2 only after checking that figureurl is present; optString
	    		 // returns an empty string if figureurl_qq_2 itself is missing.
	    		 if(values.has("figureurl")){
		    			String str = values.optString("figureurl_qq_2");
		    			 Log.i("peng", "mQQUserInfoListener---> str = " + str);
		    	 }
	    	}
	    };
	    
		private void updateUserInfo()
		{
			if (mTencent != null && mTencent.isSessionValid())
			{
				UserInfo mInfo = new UserInfo(this, mTencent.getQQToken());
				mInfo.getUserInfo(mQQUserInfoListener);
			}
		}
	    
	    /**
	     * Copies access_token, expires_in and openid into the Tencent instance only when all three
	     * are non-empty. A missing key makes getString throw, and the exception is swallowed, so
	     * the session is left unchanged.
	     */
	    private void initOpenidAndToken(JSONObject jsonObject) {
			try
			{
				String token = jsonObject.getString("access_token");
				String expires = jsonObject.getString("expires_in");
				String openId = jsonObject.getString("openid");
				if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(expires) && !TextUtils.isEmpty(openId))
				{
					mTencent.setAccessToken(token, expires);
					mTencent.setOpenId(openId);
				}
			} catch (Exception e)
			{
			}
		}
	    
	    /**
	     * Creates the WeChat API object once for this activity and reuses it on later taps.
	     */
	    private void loginWX(){
	    	if(mWXApi == null ){
	    		 mWXApi = WXAPIFactory.createWXAPI(this, WX_API_ID, false);
	    	}
	    	
	    	if(!mWXApi.isWXAppInstalled()){
	    		Toast.makeText(this, "没有安装微信", Toast.LENGTH_SHORT).show();
			}else{
				// Registers the app id before sending the request; the scope asks for user info,
				// and the state value is returned with the response.
				mWXApi.registerApp(WX_API_ID);
				SendAuth.Req req = new SendAuth.Req();
				req.scope = WX_SCOPE;
				req.state = WX_STATE;
				mWXApi.sendReq(req);
			}
	    	
	    }
}
