/*
 * Sends password-change requests to the change-password action and parses the reply into a
 * BaseResponse. Both entry points put the person id, the old password and the new password into a
 * fresh map and pass it to startLoad. The base class later hands the reply text to paserJSON.
 */
package net.cylalix.app.eyu.manager;

import android.text.TextUtils;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import net.cylalix.app.eyu.entity.BaseResponse;
import net.cylalix.app.eyu.utils.HttpActions;

public class ChangePwdManager extends AbstractWebLoadManager<BaseResponse> {

	/**
	 * 修改密码
	 * @param personId
	 * @param pwd
	 * @param newPwd
	 */
	public void changePwd(String personId,String pwd,String newPwd ) {
		Map<String, String> cond = new HashMap<String, String>();
		cond.put("personId", personId);
		cond.put("passWord", pwd);
		cond.put("newPassWord", newPwd);
		startLoad(HttpActions.CHANEGPWD, cond);
	}


	/**
	 * 修改密码
	 * @param personId
	 * @param pwd
	 * @param newPwd
	 * @param platformCode
	 * @param loginPlatformCode
	 */
	public void changePwdWithPlatformCode(String personId,String pwd,String newPwd,String platformCode,String loginPlatformCode) {
		// Sends the same three fields as changePwd to the same action, plus the platform code and
		// the login platform code given by the caller.
		Map<String, String> cond = new HashMap<String, String>();
		cond.put("personId", personId);
		cond.put("passWord", pwd);
		cond.put("newPassWord", newPwd);
		cond.put("platformCode", platformCode);
		cond.put("loginPlatformCode", loginPlatformCode);
		startLoad(HttpActions.CHANEGPWD, cond);
	}
	
	@Override
	protected BaseResponse paserJSON(String string) {
		BaseResponse response = null;
		// An empty or null reply returns null instead of being parsed.
		if (TextUtils.isEmpty(string)) {
			return null;
		} else {
			Gson gson = new Gson();
			response = gson.fromJson(string, BaseResponse.class);
		}
		return response;
	}
}
