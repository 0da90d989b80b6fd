package net.cylalix.app.eyu.utils;

import java.util.HashMap;
import java.util.Map;

public class CRequest {

	/**
	 * Query parameters of a URL, with names and values in lower case.
	 */
	public static Map<String, String> URLRequest(String url) {
		return parse(url == null ? null : url.trim().toLowerCase());
	}

	/**
	 * Query parameters of a URL as written.
	 */
	public static Map<String, String> URLRequestFull(String url) {
		return parse(url == null ? null : url.trim());
	}

	private static Map<String, String> parse(String url) {
		Map<String, String> mapRequest = new HashMap<String, String>();
		String query = queryString(url);
		if (query == null) {
			return mapRequest;
		}
		for (String param : query.split("[&]")) {
			String[] pair = param.split("[=]", 2);
			if (pair.length > 1) {
				mapRequest.put(pair[0], pair[1]);
			} else if (pair[0].length() > 0) {
				mapRequest.put(pair[0], "");
			}
		}
		return mapRequest;
	}

	private static String queryString(String url) {
		if (url == null) {
			return null;
		}
		int index = url.indexOf('?');
		if (index < 0 || index == url.length() - 1) {
			return null;
		}
		return url.substring(index + 1);
	}
}
