/*
 * Stands in for lzy's okhttputils OkHttpUtils (com.lzy.okhttputils, not served by any registry):
 * one shared OkHttp 3 client for tagged requests, cancellable by tag.
 */
package com.lzy.okhttputils;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.lzy.okhttputils.request.PostRequest;

import okhttp3.Call;
import okhttp3.OkHttpClient;

public class OkHttpUtils {

    private static OkHttpUtils instance;

    private final OkHttpClient client = new OkHttpClient();
    private final Handler delivery = new Handler(Looper.getMainLooper());

    /**
     * The Application is ignored here, while okhttputils keeps it as its context.
     */
    public static void init(Application app) {
        getInstance();
    }

    public static synchronized OkHttpUtils getInstance() {
        if (instance == null) {
            instance = new OkHttpUtils();
        }
        return instance;
    }

    public static PostRequest post(String url) {
        return new PostRequest(url);
    }

    public OkHttpClient getOkHttpClient() {
        return client;
    }

    public Handler getDelivery() {
        return delivery;
    }

    public void cancelTag(Object tag) {
        for (Call call : client.dispatcher().queuedCalls()) {
            if (tag.equals(call.request().tag())) {
                call.cancel();
            }
        }
        for (Call call : client.dispatcher().runningCalls()) {
            if (tag.equals(call.request().tag())) {
                call.cancel();
            }
        }
    }
}
