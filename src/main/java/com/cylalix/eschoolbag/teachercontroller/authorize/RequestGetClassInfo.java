/*
 * Polls the class-info endpoint with the user's guid, once per HEARTBEAT interval, until the reply
 * says the class can be entered. A Handler on the main looper turns each delayed MSG_TIMEOUT
 * message into one execute call. Every response path schedules the next message only after the
 * reply arrives, so each cycle has at most one request in flight. start resets and begins the
 * cycle, and cancelRequest removes the queued tick and cancels any call tagged with the endpoint
 * URL. Accepted replies reach onAuthListener as the raw JSON string.
 */
package com.cylalix.eschoolbag.teachercontroller.authorize;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.lzy.okhttputils.OkHttpUtils;
import com.lzy.okhttputils.callback.StringCallback;
import com.lzy.okhttputils.model.HttpHeaders;
import com.lzy.okhttputils.request.PostRequest;
import com.lanterel.analytics.Debug;
import com.cylalix.eschoolbag.teachercontroller.util.ToastUtil;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestGetClassInfo extends RequestBean {
    private static final int MSG_TIMEOUT = 1;
    /**
     * Delay in milliseconds between a reply and the next request, and also before the first
     * request after start.
     */
    private long HEARTBEAT = 1000;

    /**
     * Each thread gets its own Handler, but all are bound to the main looper, so handleMessage and
     * thus execute always run on the main thread.
     */
    private ThreadLocal<Handler> sPrivateHandler = new ThreadLocal<Handler>() {
        @Override
        protected Handler initialValue() {
            return new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    switch (msg.what) {
                        case MSG_TIMEOUT: {
                            // msg.obj is the instance that queued the tick and is only checked for
                            // null; the call goes to the enclosing instance's execute.
                            RequestGetClassInfo manager = (RequestGetClassInfo) msg.obj;
                            //轮询
                            if (manager != null) {
                                execute();
                            }
                            break;
                        }
                        default: {
                            break;
                        }
                    }
                }
            };
        }
    };

    public RequestGetClassInfo() {
    }

    public void start() {
        // Removing any tick already queued keeps a repeated start from stacking delays; the first
        // request then waits HEARTBEAT ms instead of going out at once.
        stop();
        loop();
    }

    public void stop() {
        // 删除消息
        sPrivateHandler.get().removeMessages(MSG_TIMEOUT);
    }

    private void loop() {
        Message msg = sPrivateHandler.get().obtainMessage(MSG_TIMEOUT, this);
        sPrivateHandler.get().sendMessageDelayed(msg, HEARTBEAT);
    }


    public void execute() {
        PostRequest postRequest = OkHttpUtils.post(POST_USERINFO);
        // Tagging with the URL lets cancelRequest abort the call through cancelTag.
        postRequest.tag(POST_USERINFO);
        HttpHeaders headers = new HttpHeaders();
        headers.put("Content-Type", "application/json");
        postRequest.headers(headers);
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("guid", guid);
            postRequest.postJson(jsonObject.toString());
            Debug.d(TAG, POST_USERINFO);
            Debug.d(TAG, jsonObject.toString());
            postRequest.execute(new StringCallback() {
                @Override
                public void onResponse(boolean isFromCache, String result, Request request, @Nullable Response response) {
                    // An empty body, a "result" other than "000000", and unparseable JSON all go
                    // to onFailure, which just queues the next poll.
                    if (!TextUtils.isEmpty(result)) {
                        Debug.d(TAG, "onSuccess: " + result);
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            String resultState = jsonObject.getString("result");
                            if (resultState.equals("000000")) {
                                onSuccess(result);
                            } else {
                                onFailure();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            onFailure();
                        }
                    } else {
                        onFailure();
                    }
                }

                @Override
                public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception t) {
                    onNetError();
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // 根据返回结果来决定是否采用轮询方式请求获取用户信息
    private void onSuccess(String result) {
        // Re-parses the same body with Gson to read boardEntry and loginStatus.
        AuthClassBean classBean = new Gson().fromJson(result, AuthClassBean.class);
        try {
            if (classBean.getResult().equals("000000")) {
                // Any boardEntry other than "0", including a missing one, reports success and
                // returns before loop, which ends polling. With "0", success is reported only once
                // loginStatus is "1", and polling goes on in both cases, so the listener can fire
                // again on every later reply.
                if (!"0".equals(classBean.getBoardEntry())) {// 如果询问开关关闭，直接正常登录
                    if (onAuthListener != null) {
                        onAuthListener.onSuccess(result);
                    }
                    return;
                }

                if ("1".equals(classBean.getLoginStatus())) {// 如果已经授权，直接正常登录
                    if (onAuthListener != null) {
                        onAuthListener.onSuccess(result);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            onFailure();
            ToastUtil.showOnlyOnceMessage("json解析错误");
        }
        loop();
    }

    //接口访问失败重新开始,继续轮询
    private void onFailure() {
        loop();
    }

    //网络异常
    private void onNetError() {
        loop();
    }

    /**
     * Stops both the queued tick and any in-flight call; stop clears only the calling thread's
     * handler, which is the one start used when both run on the same thread.
     */
    public void cancelRequest() {
        stop();
        OkHttpUtils.getInstance().cancelTag(POST_USERINFO);
    }
}
