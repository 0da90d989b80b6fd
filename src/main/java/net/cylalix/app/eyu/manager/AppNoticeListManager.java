/*
 * Loads a page of notices for the current person and turns the reply into AppNoticeList.
 * buildParams and paser are static, so the request body and the parsing can be reused without an
 * instance. loadNoticeList chains buildParams, Gson serialization and startLoadEntity, and
 * paserJSON delegates to paser.
 */
package net.cylalix.app.eyu.manager;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

import net.cylalix.app.eyu.EyuPreference;
import net.cylalix.app.eyu.entity.AppNoticeList;
import net.cylalix.app.eyu.utils.HttpActions;
import net.cylalix.app.eyu.widget.AbstractAutoLoadAdapter;

public class AppNoticeListManager extends AbstractWebLoadManager<AppNoticeList> {

	/** 
	 * 通知列表
	 */
	public void loadNoticeList(String idx, String type) {
		AppNoticeParams params = buildParams(idx, type);
		startLoadEntity(HttpActions.NOTICE_LIST,new Gson().toJson(params));
	}

	/**
	 * idx becomes the page and type the noticeType, both sent as strings; the user id and type
	 * come from EyuPreference. rows is APP_COUNT_PER_PAGE multiplied by 1 and turned into a
	 * string, so it equals the page size.
	 */
	public static AppNoticeParams buildParams(String idx, String type) {
		AppNoticeParams params = new AppNoticeParams();
		AppNoticeListParam param = new AppNoticeListParam();
		param.setNoticeType(type);
		param.setPage(idx);
		param.setRows(1 * AbstractAutoLoadAdapter.APP_COUNT_PER_PAGE + "");
		param.setUserId(EyuPreference.I().getPersonId());
		param.setUserType(EyuPreference.I().getUserType());
		params.setParams(param);
		return params;
	}

	/**
	 * Public with a package-private constructor: code outside the package can hold what
	 * buildParams returns but cannot create one itself.
	 */
	public static class AppNoticeParams{
		private AppNoticeListParam params;

		AppNoticeParams() {
		}

		public AppNoticeListParam getParams() {
			return params;
		}

		public void setParams(AppNoticeListParam params) {
			this.params = params;
		}
		
	}
	static class AppNoticeListParam{
		private String userId;
		private String userType;
		private String noticeType;
		private String page;
		private String rows;
		public String getUserId() {
			return userId;
		}
		public void setUserId(String userId) {
			this.userId = userId;
		}
		public String getUserType() {
			return userType;
		}
		public void setUserType(String userType) {
			this.userType = userType;
		}
		public String getNoticeType() {
			return noticeType;
		}
		public void setNoticeType(String noticeType) {
			this.noticeType = noticeType;
		}
		public String getPage() {
			return page;
		}
		public void setPage(String page) {
			this.page = page;
		}
		public String getRows() {
			return rows;
		}
		public void setRows(String rows) {
			this.rows = rows;
		}
	}

	@Override
	protected AppNoticeList paserJSON(String json) {
		return paser(json);
	}

	/**
	 * Empty input gives null; a JsonSyntaxException is printed and also yields null.
	 */
	public static AppNoticeList paser(String json) {
		if(TextUtils.isEmpty(json)){
			return null;
		}else{
			Type listType = new TypeToken<AppNoticeList>() {}.getType();
			AppNoticeList list = null;
			try {
				Gson gson = new Gson();
				list = gson.fromJson(json, listType);
			} catch (JsonSyntaxException e) {
				e.printStackTrace();
			}
			return list;
		}
	}
}
