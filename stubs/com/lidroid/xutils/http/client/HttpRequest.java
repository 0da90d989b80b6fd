/*
 * Stands in for xUtils 2's HttpRequest (com.lidroid.xutils, not served by any registry): only the
 * request methods the callers name.
 */
package com.lidroid.xutils.http.client;

public class HttpRequest {

    /**
     * Only GET and POST are listed here; the xUtils enum also has PUT, DELETE, HEAD and other
     * methods.
     */
    public enum HttpMethod {
        GET, POST
    }
}
