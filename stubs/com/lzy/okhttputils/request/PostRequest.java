/*
 * Stands in for lzy's okhttputils PostRequest (com.lzy.okhttputils, not served by any registry):
 * a POST with a JSON body sent through the shared OkHttp client; the outcome goes to a
 * StringCallback on the main looper, and nothing is delivered once the call is cancelled.
 */
package com.lzy.okhttputils.request;

import com.lzy.okhttputils.OkHttpUtils;
import com.lzy.okhttputils.callback.StringCallback;
import com.lzy.okhttputils.model.HttpHeaders;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class PostRequest {

    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    private final Request.Builder builder = new Request.Builder();
    private RequestBody body = RequestBody.create(null, new byte[0]);

    public PostRequest(String url) {
        builder.url(url);
    }

    public PostRequest tag(Object tag) {
        builder.tag(tag);
        return this;
    }

    public PostRequest headers(HttpHeaders headers) {
        for (Map.Entry<String, String> entry : headers.headersMap.entrySet()) {
            builder.header(entry.getKey(), entry.getValue());
        }
        return this;
    }

    public PostRequest postJson(String json) {
        body = RequestBody.create(JSON, json);
        return this;
    }

    public void execute(final StringCallback callback) {
        final Request request = builder.post(body).build();
        final OkHttpUtils utils = OkHttpUtils.getInstance();
        utils.getOkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                error(call, null, e);
            }

            @Override
            public void onResponse(final Call call, final Response response) {
                try {
                    if (!response.isSuccessful()) {
                        error(call, response, new IOException("HTTP " + response.code()));
                        return;
                    }
                    final String s = response.body().string();
                    utils.getDelivery().post(new Runnable() {
                        @Override
                        public void run() {
                            if (!call.isCanceled()) {
                                callback.onResponse(false, s, request, response);
                            }
                        }
                    });
                } catch (IOException e) {
                    error(call, response, e);
                }
            }

            private void error(final Call call, final Response response, final Exception e) {
                utils.getDelivery().post(new Runnable() {
                    @Override
                    public void run() {
                        if (!call.isCanceled()) {
                            callback.onError(false, call, response, e);
                        }
                    }
                });
            }
        });
    }
}
