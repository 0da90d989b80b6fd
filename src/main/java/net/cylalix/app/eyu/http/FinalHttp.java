package net.cylalix.app.eyu.http;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.http.HttpEntity;

public class FinalHttp {

	private static final int DEFAULT_MAX_CONNECTIONS = 10;
	private static final int DEFAULT_SOCKET_TIMEOUT = 10 * 1000;
	private static final int DEFAULT_MAX_RETRIES = 5;
	private static final int DEFAULT_HTTP_THREAD_COUNT = 3;

	private static ThreadPoolExecutor defaultExecutor;

	private final Map<String, String> clientHeaderMap = new HashMap<String, String>();
	private final ThreadPoolExecutor executor;
	private int timeout;
	private int retryCount;

	public FinalHttp() {
		this(DEFAULT_MAX_CONNECTIONS, DEFAULT_SOCKET_TIMEOUT, DEFAULT_MAX_RETRIES,
				DEFAULT_HTTP_THREAD_COUNT);
	}

	public FinalHttp(int maxConnections, int socketTimeout, int maxRetries, int httpThreadCount) {
		this.timeout = socketTimeout;
		this.retryCount = maxRetries;
		if (maxConnections == DEFAULT_MAX_CONNECTIONS && httpThreadCount == DEFAULT_HTTP_THREAD_COUNT) {
			executor = getDefaultExecutor();
		} else {
			executor = newExecutor(Math.max(1, Math.min(maxConnections, httpThreadCount)));
		}
		clientHeaderMap.put("Accept-Encoding", "gzip");
	}

	private static synchronized ThreadPoolExecutor getDefaultExecutor() {
		if (defaultExecutor == null) {
			defaultExecutor = newExecutor(DEFAULT_HTTP_THREAD_COUNT);
		}
		return defaultExecutor;
	}

	private static ThreadPoolExecutor newExecutor(int threads) {
		ThreadPoolExecutor pool = new ThreadPoolExecutor(threads, threads, 10, TimeUnit.SECONDS,
				new LinkedBlockingQueue<Runnable>(), new ThreadFactory() {
					private final AtomicInteger count = new AtomicInteger(1);

					public Thread newThread(Runnable r) {
						Thread t = new Thread(r, "FinalHttp #" + count.getAndIncrement());
						t.setDaemon(true);
						return t;
					}
				});
		pool.allowCoreThreadTimeOut(true);
		return pool;
	}

	public void configTimeout(int timeout) {
		this.timeout = timeout;
	}

	public void configRequestExecutionRetryCount(int count) {
		this.retryCount = count;
	}

	public void get(String url, AjaxCallBack<? extends Object> callBack) {
		get(url, null, callBack);
	}

	public void get(String url, AjaxParams params, AjaxCallBack<? extends Object> callBack) {
		send("GET", getUrlWithQueryString(url, params), clientHeaderMap, null, null, callBack);
	}

	public void post(String url, AjaxParams params, AjaxCallBack<? extends Object> callBack) {
		send("POST", url, clientHeaderMap, paramsToEntity(params), null, callBack);
	}

	public void post(String url, HttpEntity entity, String contentType,
			AjaxCallBack<? extends Object> callBack) {
		send("POST", url, clientHeaderMap, entity, contentType, callBack);
	}

	public void postNoHeader(String url, AjaxParams params, AjaxCallBack<? extends Object> callBack) {
		send("POST", url, Collections.<String, String> emptyMap(), paramsToEntity(params), null,
				callBack);
	}

	public HttpHandler<File> download(String url, String target, AjaxCallBack<File> callback) {
		return new HttpHandler<File>("GET", url, clientHeaderMap, null, null,
				timeout, retryCount, callback).download(target).start(executor);
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	private void send(String method, String url, Map<String, String> headers, HttpEntity entity,
			String contentType, AjaxCallBack callBack) {
		new HttpHandler(method, url, headers, entity, contentType, timeout, retryCount, callBack)
				.start(executor);
	}

	private HttpEntity paramsToEntity(AjaxParams params) {
		return params == null ? null : params.getEntity();
	}

	public static String getUrlWithQueryString(String url, AjaxParams params) {
		if (params != null) {
			String paramString = params.getParamString();
			if (paramString.length() > 0) {
				url += (url.indexOf('?') < 0 ? "?" : "&") + paramString;
			}
		}
		return url;
	}
}
