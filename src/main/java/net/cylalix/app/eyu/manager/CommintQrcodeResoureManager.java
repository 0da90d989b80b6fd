/*
 * Posts a file to one of two actions, either a picture upload after scanning a code or a homework
 * commit. Every request carries the platform codes and the session id of the cached user. Both
 * methods build fresh RequestParams through addPlatformCodeAndSessionId, add the user id and the
 * file, and send a POST. The outcome of the POST goes straight to the caller's callback.
 */
package net.cylalix.app.eyu.manager;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;

import net.cylalix.app.eyu.EyuApplication;
import net.cylalix.app.eyu.EyuPreference;
import net.cylalix.app.eyu.entity.JyUser;
import net.cylalix.app.eyu.utils.HttpActions;

public class CommintQrcodeResoureManager {

	public void upload(File file,String userId,RequestCallBack<String> callBack){
		RequestParams params = new RequestParams();
		params = addPlatformCodeAndSessionId(params);
		params.addBodyParameter("userId", userId);
		params.addBodyParameter("fileData", file);

		 HttpUtils http = new HttpUtils();
       http.send(HttpRequest.HttpMethod.POST, HttpActions.UPLOAD_PIC_BY_SCAN_QRCODE, params, callBack);
       
	}
	
	public void commit(File file,String userId,String hwId,RequestCallBack<String> callBack){
		RequestParams params = new RequestParams();
		params = addPlatformCodeAndSessionId(params);
		params.addBodyParameter("userId", userId);
		// commit differs from upload only in its action and the extra hwId field.
		params.addBodyParameter("hwId", hwId);
		params.addBodyParameter("fileData", file);

		 HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.POST, HttpActions.COMMIT_HOMEWORK, params, callBack);
        
	}
	
	/**
	 * Both platform codes are read from preferences under keys that start with the current account
	 * name, and each defaults to empty. The user cached as "eyu.user" must exist, because its
	 * session id is read without a null check. The same params object is returned after the fields
	 * are added.
	 */
	private RequestParams addPlatformCodeAndSessionId(RequestParams params){
		params.addBodyParameter("platformCode", EyuPreference.I().getString(EyuPreference.I().getAccount() + "_platformCode", ""));
		params.addBodyParameter("loginPlatformCode", EyuPreference.I().getString(EyuPreference.I().getAccount() + "_loginPlatformCode", ""));
		JyUser user = (JyUser) EyuApplication.I.readObject("eyu.user");
		params.addBodyParameter("userSessionId",user.getUsessionid() );
		return params;
	}
}
