/*
 * Loads one notice's full detail for the stored user and parses the reply by hand into
 * AppNoticeDetail. loadAppNoticeDetail sends the notice id together with the user's id and type,
 * wrapped under "params", through startLoadEntity. paserJSON first reads the top-level code and
 * message, then the "data" object with its counters, timestamps and text. It then reads two nested
 * arrays: attachments, and groups keyed by classid and classname, each holding an "object" array
 * of entries with id, name, photo, isread and iscomplete.
 */
package net.cylalix.app.eyu.manager;

import android.text.TextUtils;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import net.cylalix.app.eyu.EyuApplication;
import net.cylalix.app.eyu.entity.AppNoticeAttach;
import net.cylalix.app.eyu.entity.AppNoticeData;
import net.cylalix.app.eyu.entity.AppNoticeDetail;
import net.cylalix.app.eyu.entity.AppNoticeObjects;
import net.cylalix.app.eyu.entity.AppNoticeObjectsList;
import net.cylalix.app.eyu.entity.JyUser;
import net.cylalix.app.eyu.utils.HttpActions;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppNoticeDetailManager extends AbstractWebLoadManager<AppNoticeDetail> {

	/** 
	 * 通知详情
	 */
	public void loadAppNoticeDetail(String id) {
		// Needs a JyUser saved under "eyu.user"; the id and type are read from it, not from
		// preferences.
		JyUser user = (JyUser) EyuApplication.I.readObject("eyu.user");
		String type = user.getUsertype();
		String userId = user.getPersonid();
		AppNoticeParam param = new AppNoticeParam();
		AppNoticeDetailParams params = new AppNoticeDetailParams();
		params.setId(id);
		params.setUserId(userId);
		params.setUserType(type);
		param.setParams(params);
		startLoadEntity(HttpActions.NOTICE_DETAIL,new Gson().toJson(param));
	}

	/**
	 * Wrapper so the body takes the form {"params":{"id","userType","userId"}}.
	 */
	class AppNoticeParam {
		AppNoticeDetailParams params;

		public AppNoticeDetailParams getParams() {
			return params;
		}

		public void setParams(AppNoticeDetailParams params) {
			this.params = params;
		}

	}
	class AppNoticeDetailParams {
		String id;
		String userType;
		String userId;

		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}

		public String getUserType() {
			return userType;
		}

		public void setUserType(String userType) {
			this.userType = userType;
		}

		public String getUserId() {
			return userId;
		}

		public void setUserId(String userId) {
			this.userId = userId;
		}

	}

	@Override
	protected AppNoticeDetail paserJSON(String json) {
		if(TextUtils.isEmpty(json)){
			return null;
		}else{
			try {
				JSONObject jo = new JSONObject(json);
				AppNoticeDetail result = new AppNoticeDetail();
				// optString gives "" and optInt or optLong give 0 for missing keys, so absent
				// fields become defaults rather than errors.
				result.setCode(jo.optString("code"));
				result.setMessage(jo.optString("message"));
				AppNoticeData data = new AppNoticeData();
				JSONObject jo2 = jo.optJSONObject("data");
				// Without a "data" object the result is still returned, with code and message but
				// no data set.
				if(jo2 != null){
					data.setConfirmnum(jo2.optInt("confirmnum"));
					data.setContent(jo2.optString("content"));
					data.setCreatedate(jo2.optLong("createdate"));
					data.setIscomplete(jo2.optInt("iscomplete"));
					data.setIsread(jo2.optInt("isread"));
					data.setModifydate(jo2.optLong("modifydate"));
					data.setNoticeid(jo2.optString("noticeid"));
					data.setPublisherid(jo2.optString("publisherid"));
					data.setPublishername(jo2.optString("publishername"));
					data.setSendnum(jo2.optInt("sendnum"));
					data.setSubject(jo2.optString("subject"));
					data.setSubjectid(jo2.optString("subjectid"));
					data.setTitle(jo2.optString("title"));
					// attach is read as text and re-parsed: a JSON null arrives as the string
					// "null" and a missing key as "", and both skip the list. Example:
					// "attach":[{"url":"u"}] becomes one AppNoticeAttach whose url is "u" and
					// whose other fields are "". A non-array value makes new JSONArray throw, and
					// the whole parse returns null.
					String attach_tmp = jo2.optString("attach");
					if(!TextUtils.isEmpty(attach_tmp) && !"null".equals(attach_tmp)){
						JSONArray ja_attach = new JSONArray(attach_tmp);
						if(ja_attach != null){
							List<AppNoticeAttach> attachs = new ArrayList<AppNoticeAttach>();
							for (int i = 0; i < ja_attach.length(); i++) {
								JSONObject ja_tmp = ja_attach.optJSONObject(i);
								AppNoticeAttach tmp = new AppNoticeAttach();
								tmp.setLength(ja_tmp.optString("length"));
								tmp.setPath(ja_tmp.optString("path"));
								tmp.setRealName(ja_tmp.optString("realName"));
								tmp.setThumbUrl(ja_tmp.optString("thumbUrl"));
								tmp.setType(ja_tmp.optString("type"));
								tmp.setUrl(ja_tmp.optString("url"));
								attachs.add(tmp);
							}
							data.setAttach(attachs);
						}
						
					}
					
					
					// objects gets the same text-then-reparse handling, building one
					// AppNoticeObjectsList per group with its classid and classname.
					String objects_tmp = jo2.optString("objects");
					if(!TextUtils.isEmpty(objects_tmp) && !"null".equals(objects_tmp)){
						JSONArray ja_objects = new JSONArray(objects_tmp);
						if(ja_objects != null){
							List<AppNoticeObjectsList> objectslist = new ArrayList<AppNoticeObjectsList>();
							for (int i = 0; i < ja_objects.length(); i++) {
								JSONObject jo3 = ja_objects.optJSONObject(i);
								AppNoticeObjectsList tmp =new AppNoticeObjectsList();
								tmp.setClassid(jo3.optString("classid"));
								tmp.setClassname(jo3.optString("classname"));
								// optJSONArray returns null for a missing or non-array key, which
								// leaves the group's object list unset instead of empty.
								JSONArray obj = jo3.optJSONArray("object");
								if(obj != null){
									List<AppNoticeObjects> objs = new ArrayList<AppNoticeObjects>();
									for (int j = 0; j < obj.length(); j++) {
										JSONObject jo4 = obj.optJSONObject(j);
										AppNoticeObjects tmp2 = new AppNoticeObjects();
										tmp2.setId(jo4.optString("id"));
										tmp2.setIscomplete(jo4.optInt("iscomplete"));
										tmp2.setIsread(jo4.optInt("isread"));
										tmp2.setName(jo4.optString("name"));
										tmp2.setPhoto(jo4.optString("photo"));
										objs.add(tmp2);
									}
									tmp.setObject(objs);
								}
								objectslist.add(tmp);
							}
							data.setObjects(objectslist);
						}
					}
					result.setData(data);
				}
				return result;
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
		}
		
		return null;
	}
}
