package net.cylalix.app.eyu.http;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.zip.GZIPInputStream;

import org.apache.http.HttpEntity;

import net.cylalix.app.eyu.http.async.AsyncTask;

public class HttpHandler<T> extends AsyncTask<Object, Object, Object> {

	private static final int UPDATE_START = 1;
	private static final int UPDATE_LOADING = 2;
	private static final int UPDATE_FAILURE = 3;
	private static final int UPDATE_SUCCESS = 4;

	private static final long LOADING_INTERVAL = 1000;

	private final String method;
	private final String url;
	private final Map<String, String> headers;
	private final HttpEntity entity;
	private final String contentType;
	private final int timeout;
	private final int retryCount;
	private final AjaxCallBack<T> callback;

	private String targetPath;
	private long lastLoading;

	HttpHandler(String method, String url, Map<String, String> headers, HttpEntity entity,
			String contentType, int timeout, int retryCount, AjaxCallBack<T> callback) {
		this.method = method;
		this.url = url;
		this.headers = headers;
		this.entity = entity;
		this.contentType = contentType;
		this.timeout = timeout;
		this.retryCount = retryCount;
		this.callback = callback;
	}

	HttpHandler<T> download(String target) {
		this.targetPath = target;
		return this;
	}

	HttpHandler<T> start(Executor executor) {
		executeOnExecutor(executor);
		return this;
	}

	@Override
	protected Object doInBackground(Object... params) {
		publishProgress(UPDATE_START);
		IOException error = null;
		for (int i = 0; i <= retryCount && !isCancelled(); i++) {
			try {
				publishProgress(UPDATE_SUCCESS, request());
				return null;
			} catch (HttpStatusException e) {
				publishProgress(UPDATE_FAILURE, e, e.statusCode, e.getMessage());
				return null;
			} catch (RuntimeException e) {
				publishProgress(UPDATE_FAILURE, e, 0, e.getMessage());
				return null;
			} catch (IOException e) {
				error = e;
				if (!retryable(e)) {
					break;
				}
			}
		}
		if (error != null) {
			publishProgress(UPDATE_FAILURE, error, 0, error.getMessage());
		}
		return null;
	}

	/**
	 * A request is tried again when the connection could not be made, and a GET also when it
	 * timed out; a POST that may have reached the server is not sent twice.
	 */
	private boolean retryable(IOException e) {
		if (e instanceof ConnectException) {
			return true;
		}
		return "GET".equals(method) && e instanceof SocketTimeoutException;
	}

	/** Percent-encodes the characters a URL may not carry as they are (non-ASCII, spaces). */
	private static String toAsciiUrl(String url) {
		StringBuilder out = new StringBuilder();
		for (byte b : url.getBytes(java.nio.charset.StandardCharsets.UTF_8)) {
			if (b <= ' ' || b == 127) {
				out.append('%').append(String.format("%02X", b & 0xff));
			} else {
				out.append((char) b);
			}
		}
		return out.toString();
	}

	private Object request() throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(toAsciiUrl(url)).openConnection();
		try {
			conn.setRequestMethod(method);
			conn.setConnectTimeout(timeout);
			conn.setReadTimeout(timeout);
			conn.setInstanceFollowRedirects(true);
			for (Map.Entry<String, String> header : headers.entrySet()) {
				conn.setRequestProperty(header.getKey(), header.getValue());
			}
			if (entity != null) {
				String type = contentType;
				if (type == null && entity.getContentType() != null) {
					type = entity.getContentType().getValue();
				}
				if (type != null) {
					conn.setRequestProperty("Content-Type", type);
				}
				conn.setDoOutput(true);
				long length = entity.getContentLength();
				if (length >= 0) {
					conn.setFixedLengthStreamingMode(length);
				}
				OutputStream out = conn.getOutputStream();
				try {
					entity.writeTo(out);
				} finally {
					out.close();
				}
			}
			int code = conn.getResponseCode();
			if (code >= 300) {
				throw new HttpStatusException(code, conn.getResponseMessage());
			}
			InputStream in = conn.getInputStream();
			if ("gzip".equalsIgnoreCase(conn.getContentEncoding())) {
				in = new GZIPInputStream(in);
			}
			try {
				long total = conn.getContentLength();
				if (targetPath != null) {
					return readToFile(in, total);
				}
				return readToString(in, total, charset(conn.getContentType()));
			} finally {
				in.close();
			}
		} finally {
			conn.disconnect();
		}
	}

	private String charset(String type) {
		if (type != null) {
			for (String part : type.split(";")) {
				part = part.trim();
				if (part.toLowerCase().startsWith("charset=")) {
					return part.substring(8).trim();
				}
			}
		}
		return "UTF-8";
	}

	private String readToString(InputStream in, long total, String charset) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		copy(in, out, total);
		return new String(out.toByteArray(), charset);
	}

	private File readToFile(InputStream in, long total) throws IOException {
		File file = new File(targetPath);
		File dir = file.getParentFile();
		if (dir != null && !dir.exists()) {
			dir.mkdirs();
		}
		OutputStream out = new FileOutputStream(file);
		try {
			copy(in, out, total);
		} finally {
			out.close();
		}
		return file;
	}

	private void copy(InputStream in, OutputStream out, long total) throws IOException {
		byte[] buffer = new byte[8192];
		long current = 0;
		int len;
		while (!isCancelled() && (len = in.read(buffer)) != -1) {
			out.write(buffer, 0, len);
			current += len;
			long now = System.currentTimeMillis();
			if (now - lastLoading >= LOADING_INTERVAL) {
				lastLoading = now;
				publishProgress(UPDATE_LOADING, total, current);
			}
		}
		publishProgress(UPDATE_LOADING, total, current);
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onProgressUpdate(Object... values) {
		if (callback == null) {
			return;
		}
		switch ((Integer) values[0]) {
		case UPDATE_START:
			callback.onStart();
			break;
		case UPDATE_LOADING:
			callback.onLoading((Long) values[1], (Long) values[2]);
			break;
		case UPDATE_FAILURE:
			callback.onFailure((Throwable) values[1], (Integer) values[2], (String) values[3]);
			break;
		case UPDATE_SUCCESS:
			callback.onSuccess((T) values[1]);
			break;
		}
	}

	static class HttpStatusException extends IOException {

		final int statusCode;

		HttpStatusException(int statusCode, String message) {
			super(message);
			this.statusCode = statusCode;
		}
	}
}
