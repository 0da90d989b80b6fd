package net.cylalix.app.eyu.manager;

import net.cylalix.app.eyu.utils.HttpActions;

public class GetWorkByCodeManager extends AbstractWebLoadManager<String> {
	
	/**
	 * The query values are concatenated without URL encoding, so spaces or '&' in userName change
	 * the request.
	 */
	public void get(String resID ,String userId, String userName, String platformCode ){
		
		String formatUrl = HttpActions.GET_WORKINFO_BY_SCAN_QRCODE + resID + "?userId=" + userId 
				+ "&userName=" + userName + "&platformCode=" + platformCode;
		// Null params are passed because everything needed is already in the URL.
		startFormLoadGet(formatUrl, null);
	}
	
	@Override
	protected String paserJSON(String json) {
		return json;
	}

}
