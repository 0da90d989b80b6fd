/*
 * Sends homework answers to the server in two ways. uploadPicWork and uploadAudioWork each build a
 * bean of user, class, lesson, page and question identifiers plus a one-entry answer list,
 * serialize it with Gson into a UTF-8 JSON body and POST it to uploadUrl. commit instead posts
 * form fields to a fixed homework endpoint: a file, the user and homework ids, and the platform
 * codes and session id read from preferences and the stored user. Every result goes back only
 * through the caller's RequestCallBack.
 */
package net.cylalix.app.eyu.manager;

import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.zbar.lib.work.AudioBean;
import com.zbar.lib.work.PictureBean;
import com.zbar.lib.work.UploadAudioWorkBean;
import com.zbar.lib.work.UploadPicWorkBean;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import net.cylalix.app.eyu.EyuApplication;
import net.cylalix.app.eyu.EyuPreference;
import net.cylalix.app.eyu.entity.JyUser;
import net.cylalix.app.eyu.utils.HttpActions;

import org.apache.http.entity.StringEntity;

public class CommintQrcodeWorkManager {
	
	/**
	 * Target of both upload methods; setUploadUrl redirects every later upload from this instance,
	 * while commit never reads it.
	 */
	String uploadUrl = HttpActions.UPLOAD_MY_QRCODE_ANSWER;
	
	/**
	 * 上传图片作业
	 * @param callBack
	 */
	public void uploadPicWork(String userId,String userName,String platformCode,
			String lessonId,String pageId,String queId,String classId,String className, String picFid,String audioFid,
			RequestCallBack<String> callBack){
		RequestParams params=new RequestParams();
		
		ArrayList<PictureBean> answerList = new ArrayList<PictureBean>();
		PictureBean picBean = new PictureBean();
		// String concatenation turns a null id into the text "null", so the answer entry always
		// carries a string.
		picBean.picFid = "" + picFid;
		answerList.add(picBean);
		Gson gson = new Gson();
		
		new ArrayList<PictureBean>();
		new PictureBean();
		picBean.picFid = "" + picFid;
		new Gson();
		UploadPicWorkBean uploadPicWorkBean = new UploadPicWorkBean();
		uploadPicWorkBean.userId = userId;
		uploadPicWorkBean.lessonId = lessonId;
		uploadPicWorkBean.pageId = pageId;
		uploadPicWorkBean.queId = queId;
		uploadPicWorkBean.userName = userName;
		uploadPicWorkBean.classId = classId;
		uploadPicWorkBean.className = className;
		uploadPicWorkBean.platformCode = platformCode;
		// The answer list always holds exactly the one picture entry built above.
		uploadPicWorkBean.answerValueList = answerList;

		try {
			// The JSON text is the entire request body; every Java runtime must support UTF-8, so
			// this catch is not expected to run.
			params.setBodyEntity(new StringEntity(gson.toJson(uploadPicWorkBean), "utf-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		HttpUtils http = new HttpUtils();
		System.out.println("params=" + gson.toJson(uploadPicWorkBean));
		// The response, or a failure, reaches the caller only through callBack.
		http.send(HttpRequest.HttpMethod.POST, uploadUrl, params, callBack);
	}
	
	/**
	 * 上传音频作业
	 * @param callBack
	 */
	public void uploadAudioWork(String userId,String userName,String platformCode,
			String lessonId,String pageId,String queId,String classId,String className, String audioFid,
			RequestCallBack<String> callBack){
		RequestParams params=new RequestParams();
		
		ArrayList<AudioBean> answerList = new ArrayList<AudioBean>();
		AudioBean audioBean = new AudioBean();
		// As in the picture upload, a null audio id becomes the string "null".
		audioBean.audioFid = "" + audioFid;
		answerList.add(audioBean);
		Gson gson = new Gson();
		
		UploadAudioWorkBean uploadAudioWorkBean = new UploadAudioWorkBean();
		uploadAudioWorkBean.userId = userId;
		uploadAudioWorkBean.lessonId = lessonId;
		uploadAudioWorkBean.pageId = pageId;
		uploadAudioWorkBean.queId = queId;
		uploadAudioWorkBean.userName = userName;
		uploadAudioWorkBean.classId = classId;
		uploadAudioWorkBean.className = className;
		uploadAudioWorkBean.platformCode = platformCode;
		uploadAudioWorkBean.answerValueList = answerList;
		try {
			params.setBodyEntity(new StringEntity(gson.toJson(uploadAudioWorkBean), "utf-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		HttpUtils http = new HttpUtils();
		System.out.println("params=" + gson.toJson(uploadAudioWorkBean));
		http.send(HttpRequest.HttpMethod.POST, uploadUrl, params, callBack);
	}

	public String getUploadUrl() {
		return uploadUrl;
	}

	public void setUploadUrl(String uploadUrl) {
		this.uploadUrl = uploadUrl;
	}

	
	public void commit(File file ,String userId, String hwId ,RequestCallBack<String> callBack){
		
    	 RequestParams params = new RequestParams();
		params = addPlatformCodeAndSessionId(params);
		params.addBodyParameter("userId",userId);
		params.addBodyParameter("hwId",hwId);
		params.addBodyParameter("fileData", file);
		
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST,
				HttpActions.COMMIT_HOMEWORK,
				params,
				callBack);
	}
	
	private RequestParams addPlatformCodeAndSessionId(RequestParams params) {
			// Both codes are read under keys prefixed by the current account, e.g. account "u1"
			// gives "u1_platformCode"; a missing key sends an empty string.
			params.addBodyParameter("platformCode", EyuPreference.I().getString(EyuPreference.I().getAccount() + "_platformCode", ""));
			params.addBodyParameter("loginPlatformCode", EyuPreference.I().getString(EyuPreference.I().getAccount() + "_loginPlatformCode", ""));
			JyUser user = (JyUser) EyuApplication.I.readObject("eyu.user");
			// If readObject returns null because no user is stored, this line throws a
			// NullPointerException.
			params.addBodyParameter("userSessionId", user.getUsessionid());
		return params;
	}

}
