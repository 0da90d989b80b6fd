/*
 * Stands in for lzy's okhttputils HttpHeaders (com.lzy.okhttputils, not served by any registry):
 * the headers a request sends.
 */
package com.lzy.okhttputils.model;

import java.util.LinkedHashMap;
import java.util.Map;

public class HttpHeaders {

    public final Map<String, String> headersMap = new LinkedHashMap<String, String>();

    public void put(String key, String value) {
        headersMap.put(key, value);
    }
}
