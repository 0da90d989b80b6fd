/*
 * Saves a guidance resource file to the user's collection through startFormLoadGet, sending its
 * view and download URLs, type, name and size together with the user and platform code.
 */
package net.cylalix.app.eyu.manager;

import net.cylalix.app.eyu.EyuPreference;
import net.cylalix.app.eyu.entity.GuidanceExtraBean;
import net.cylalix.app.eyu.http.AjaxParams;
import net.cylalix.app.eyu.im.common.Constant;
import net.cylalix.app.eyu.utils.HttpActions;

public class GuidanceShareManager extends AbstractWebLoadManager<String> {
	
	public void addCollection(String userId, GuidanceExtraBean extraBean) {
		AjaxParams params = new AjaxParams();
		params.put("personid", userId);
		// The platform code is read under the current account plus "_platformCode", defaulting to
		// an empty string.
		params.put("platformCode", EyuPreference.I().getString(EyuPreference.I().getAccount() + "_platformCode", ""));
		params.put("collectType", Constant.CollectionType.COLLECTION_FOR_FILE);
		// artCirId is sent empty for this file collection type.
		params.put("artCirId", "");
		params.put("fileViewUrl", extraBean.getFileUrl());
		params.put("fileDownUrl", extraBean.getDownloadUrl());
		params.put("fileType", extraBean.getResourceExt());
		params.put("fileName", extraBean.getResourceName());
		params.put("fileSize", String.valueOf(extraBean.getResourceSize()));
		startFormLoadGet(HttpActions.GUIDANCE_COLLECTION, params);
	}

	@Override
	protected String paserJSON(String json) {
		return json;
	}
	
}
