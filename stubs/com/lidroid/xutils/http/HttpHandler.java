/*
 * Stands in for xUtils 2's HttpHandler (com.lidroid.xutils, not served by any registry): one
 * request or download running on a background thread over HttpURLConnection; it reports start,
 * progress and outcome to its RequestCallBack on the main looper and can be cancelled.
 */
package com.lidroid.xutils.http;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.apache.http.HttpEntity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpHandler<T> implements Runnable {

    private static final long RATE = 1000;

    private final HttpRequest.HttpMethod method;
    private final String url;
    private final RequestParams params;
    private final String target;
    private final boolean autoResume;
    private final boolean autoRename;
    private final int connectTimeout;
    private final int soTimeout;
    private final RequestCallBack<T> callBack;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile boolean cancelled;
    private volatile HttpURLConnection connection;
    private long lastUpdate;

    public HttpHandler(HttpRequest.HttpMethod method, String url, RequestParams params, String target,
            boolean autoResume, boolean autoRename, int connectTimeout, int soTimeout, RequestCallBack<T> callBack) {
        this.method = method;
        this.url = url;
        this.params = params;
        this.target = target;
        this.autoResume = autoResume;
        this.autoRename = autoRename;
        this.connectTimeout = connectTimeout;
        this.soTimeout = soTimeout;
        this.callBack = callBack;
    }

    public void cancel(boolean mayInterruptIfRunning) {
        cancel();
    }

    public void cancel() {
        cancelled = true;
        HttpURLConnection conn = connection;
        if (conn != null) {
            conn.disconnect();
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public void run() {
        deliver(new Runnable() {
            @Override
            public void run() {
                callBack.onStart();
            }
        });
        try {
            final T result = (T) (target == null ? request() : download());
            deliver(new Runnable() {
                @Override
                public void run() {
                    // The response is passed as null, so unlike xUtils this ResponseInfo carries
                    // no status code or headers from the server.
                    callBack.onSuccess(new ResponseInfo<T>(null, result, false));
                }
            });
        } catch (Exception e) {
            final HttpException error = e instanceof HttpException ? (HttpException) e : new HttpException(e);
            deliver(new Runnable() {
                @Override
                public void run() {
                    callBack.onFailure(error, error.getMessage());
                }
            });
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private String request() throws IOException, HttpException {
        HttpURLConnection conn = open(0);
        checkStatus(conn);
        InputStream in = conn.getInputStream();
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1 && !cancelled) {
                out.write(buffer, 0, n);
            }
            return out.toString(charset(conn.getContentType()));
        } finally {
            in.close();
        }
    }

    private File download() throws IOException, HttpException {
        File file = new File(target);
        File dir = file.getParentFile();
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        long start = autoResume && file.isFile() ? file.length() : 0;
        HttpURLConnection conn = open(start);
        if (start > 0 && conn.getResponseCode() == 416) {
            return file;
        }
        checkStatus(conn);
        if (conn.getResponseCode() != HttpURLConnection.HTTP_PARTIAL) {
            start = 0;
        }
        long length = conn.getContentLength();
        long total = length < 0 ? -1 : start + length;
        InputStream in = conn.getInputStream();
        OutputStream out = new FileOutputStream(file, start > 0);
        try {
            byte[] buffer = new byte[8192];
            long current = start;
            int n;
            while ((n = in.read(buffer)) != -1) {
                if (cancelled) {
                    throw new IOException("cancelled");
                }
                out.write(buffer, 0, n);
                current += n;
                progress(total, current, false);
            }
            if (total < 0) {
                progress(current, current, false);
            }
        } finally {
            out.close();
            in.close();
        }
        if (autoRename) {
            String name = fileName(conn.getHeaderField("Content-Disposition"));
            if (!TextUtils.isEmpty(name)) {
                File renamed = new File(file.getParentFile(), name);
                if (file.renameTo(renamed)) {
                    return renamed;
                }
            }
        }
        return file;
    }

    private HttpURLConnection open(long rangeStart) throws IOException {
        String query = params == null ? "" : params.getQueryString();
        String address = query.length() == 0 ? url : url + (url.contains("?") ? "&" : "?") + query;
        HttpURLConnection conn = (HttpURLConnection) new URL(address).openConnection();
        connection = conn;
        conn.setConnectTimeout(connectTimeout);
        conn.setReadTimeout(soTimeout);
        conn.setRequestMethod(method.name());
        if (rangeStart > 0) {
            conn.setRequestProperty("Range", "bytes=" + rangeStart + "-");
        }
        HttpEntity entity = params == null || method != HttpRequest.HttpMethod.POST ? null : params.getEntity();
        if (entity != null) {
            conn.setDoOutput(true);
            if (entity.getContentType() != null) {
                conn.setRequestProperty("Content-Type", entity.getContentType().getValue());
            }
            final long total = entity.getContentLength();
            if (total >= 0) {
                conn.setFixedLengthStreamingMode(total);
            } else {
                conn.setChunkedStreamingMode(8192);
            }
            OutputStream out = new FilterOutputStream(conn.getOutputStream()) {
                private long current;

                @Override
                public void write(byte[] b, int off, int len) throws IOException {
                    if (cancelled) {
                        throw new IOException("cancelled");
                    }
                    out.write(b, off, len);
                    current += len;
                    progress(total, current, true);
                }
            };
            try {
                entity.writeTo(out);
            } finally {
                out.close();
            }
        }
        return conn;
    }

    private void checkStatus(HttpURLConnection conn) throws IOException, HttpException {
        int code = conn.getResponseCode();
        if (code >= 300) {
            throw new HttpException(code, conn.getResponseMessage());
        }
    }

    private void progress(final long total, final long current, final boolean isUploading) {
        long now = System.currentTimeMillis();
        if (current != total && now - lastUpdate < RATE) {
            return;
        }
        lastUpdate = now;
        deliver(new Runnable() {
            @Override
            public void run() {
                callBack.onLoading(total, current, isUploading);
            }
        });
    }

    private void deliver(final Runnable runnable) {
        // After cancel() nothing more reaches the callback, not even onCancelled, which xUtils
        // calls when a request is cancelled.
        if (cancelled) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!cancelled) {
                    runnable.run();
                }
            }
        });
    }

    private static String charset(String contentType) {
        if (contentType != null) {
            for (String part : contentType.split(";")) {
                part = part.trim();
                if (part.regionMatches(true, 0, "charset=", 0, 8)) {
                    return part.substring(8).replace("\"", "");
                }
            }
        }
        return "UTF-8";
    }

    private static String fileName(String disposition) {
        if (disposition == null) {
            return null;
        }
        for (String part : disposition.split(";")) {
            part = part.trim();
            if (part.regionMatches(true, 0, "filename=", 0, 9)) {
                return new File(part.substring(9).replace("\"", "")).getName();
            }
        }
        return null;
    }
}
