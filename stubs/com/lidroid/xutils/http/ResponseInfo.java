/*
 * Stands in for xUtils 2's ResponseInfo (com.lidroid.xutils, not served by any registry): the
 * result of a finished request.
 */
package com.lidroid.xutils.http;

import org.apache.http.HttpResponse;

/**
 * Only the result is kept; the xUtils class also records resultFromCache and the response's
 * status, headers and locale.
 */
public final class ResponseInfo<T> {

    public T result;

    public ResponseInfo(HttpResponse response, T result, boolean resultFromCache) {
        this.result = result;
    }
}
