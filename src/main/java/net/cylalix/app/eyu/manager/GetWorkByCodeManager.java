package net.cylalix.app.eyu.manager;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import net.cylalix.app.eyu.utils.HttpActions;

public class GetWorkByCodeManager extends AbstractWebLoadManager<String> {
	
	/**
	 * The user name is URL encoded before it is added to the query, so spaces or '&' in it keep
	 * the request intact.
	 */
	public void get(String resID ,String userId, String userName, String platformCode ){
		
		String formatUrl = HttpActions.GET_WORKINFO_BY_SCAN_QRCODE + resID + "?userId=" + userId 
				+ "&userName=" + encodeValue(userName) + "&platformCode=" + platformCode;
		// Null params are passed because everything needed is already in the URL.
		startFormLoadGet(formatUrl, null);
	}
	
	private static String encodeValue(String value) {
		if (value == null) {
			return null;
		}
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return value;
		}
	}
	
	@Override
	protected String paserJSON(String json) {
		return json;
	}

}
