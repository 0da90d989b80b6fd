package net.cylalix.app.eyu.manager;

import android.text.TextUtils;

import com.google.gson.Gson;

import net.cylalix.app.eyu.EyuPreference;
import net.cylalix.app.eyu.entity.AppResponse;
import net.cylalix.app.eyu.utils.HttpActions;

public class AppNoticeDeleteManager extends AbstractWebLoadManager<AppResponse> {

	/**
	 * 删除通知
	 */
	public void deleteNotice(String id) {
		AppNoticeDeleteParams params = new AppNoticeDeleteParams();
		AppNoticeDelete delete = new AppNoticeDelete();
		delete.setId(id);
		delete.setUserId(EyuPreference.I().getPersonId());
		params.setParams(delete);
		// Gson writes the wrapper as {"params":{"id":...,"userId":...}} and leaves out null
		// fields.
		startLoadEntity(HttpActions.NOTICE_DELETE, new Gson().toJson(params));
	}

	/**
	 * The field name "params" becomes the outer JSON key, so renaming it changes the request body.
	 */
	class AppNoticeDeleteParams {
		AppNoticeDelete params;

		public AppNoticeDelete getParams() {
			return params;
		}

		public void setParams(AppNoticeDelete params) {
			this.params = params;
		}

	}

	class AppNoticeDelete {
		private String id;
		private String userId;

		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}

		public String getUserId() {
			return userId;
		}

		public void setUserId(String userId) {
			this.userId = userId;
		}

	}

	@Override
	protected AppResponse paserJSON(String json) {
		// An empty reply gives null rather than an AppResponse.
		if (TextUtils.isEmpty(json)) {
			return null;
		}
		return new Gson().fromJson(json, AppResponse.class);
	}
}
