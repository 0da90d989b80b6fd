/*
 * Stands in for lzy's okhttputils StringCallback (com.lzy.okhttputils, not served by any
 * registry): receives a request's answer as a String, on the main thread.
 */
package com.lzy.okhttputils.callback;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

public abstract class StringCallback {

    public abstract void onResponse(boolean isFromCache, String s, Request request, Response response);

    public void onError(boolean isFromCache, Call call, Response response, Exception e) {
    }
}
