/*
 * Stands in for xUtils 2's HttpUtils (com.lidroid.xutils, not served by any registry): HTTP
 * requests and file downloads over HttpURLConnection on background threads, with the callbacks
 * delivered on the main looper.
 */
package com.lidroid.xutils;

import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class HttpUtils {

    private static final Executor EXECUTOR = Executors.newFixedThreadPool(3, new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "HttpUtils");
            thread.setDaemon(true);
            return thread;
        }
    });

    private int connectTimeout = 15 * 1000;
    private int soTimeout = 15 * 1000;

    public HttpUtils configTimeout(int timeout) {
        connectTimeout = timeout;
        return this;
    }

    public HttpUtils configSoTimeout(int timeout) {
        soTimeout = timeout;
        return this;
    }

    public <T> HttpHandler<T> send(HttpRequest.HttpMethod method, String url, RequestParams params,
            RequestCallBack<T> callBack) {
        return start(new HttpHandler<T>(method, url, params, null, false, false,
                connectTimeout, soTimeout, callBack));
    }

    public HttpHandler<File> download(String url, String target, RequestCallBack<File> callBack) {
        return download(url, target, false, false, callBack);
    }

    public HttpHandler<File> download(String url, String target, boolean autoResume, boolean autoRename,
            RequestCallBack<File> callBack) {
        return start(new HttpHandler<File>(HttpRequest.HttpMethod.GET, url, null, target, autoResume,
                autoRename, connectTimeout, soTimeout, callBack));
    }

    private <T> HttpHandler<T> start(HttpHandler<T> handler) {
        EXECUTOR.execute(handler);
        return handler;
    }
}
