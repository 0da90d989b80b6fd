/*
 * Marks a notice as confirmed for the current person. confrim puts the notice id and the
 * preference-stored person id into an AppNoticeConfrim, nests it under "params" with the wrapper,
 * and sends the Gson JSON through startLoadEntity; paserJSON maps the reply onto AppResponse.
 */
package net.cylalix.app.eyu.manager;

import android.text.TextUtils;

import com.google.gson.Gson;

import net.cylalix.app.eyu.EyuPreference;
import net.cylalix.app.eyu.entity.AppResponse;
import net.cylalix.app.eyu.utils.HttpActions;

public class AppNoticeConfirmManager extends AbstractWebLoadManager<AppResponse> {

	/** 
	 * 确认通知
	 */
	public void confrim(String id) {
		AppNoticeConfrimParams params = new AppNoticeConfrimParams();
		AppNoticeConfrim confirm = new AppNoticeConfrim();
		confirm.setId(id);
		confirm.setUserId(EyuPreference.I().getPersonId());
		params.setParams(confirm);
		startLoadEntity(HttpActions.NOTICE_CONFIRM,new Gson().toJson(params));
	}

	/**
	 * Exists so the body serializes as {"params":{"id":...,"userId":...}}.
	 */
	class AppNoticeConfrimParams {
		AppNoticeConfrim params;

		public AppNoticeConfrim getParams() {
			return params;
		}

		public void setParams(AppNoticeConfrim params) {
			this.params = params;
		}

	}

	class AppNoticeConfrim {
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
		// An empty reply gives null before Gson is asked to parse anything.
		if (TextUtils.isEmpty(json)) {
			return null;
		}
		return new Gson().fromJson(json, AppResponse.class);
	}
}
