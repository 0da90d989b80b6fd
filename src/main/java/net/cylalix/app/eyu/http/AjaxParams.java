package net.cylalix.app.eyu.http;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;

/**
 * Request parameters. Text fields and files each keep insertion order, and a single file turns the
 * body into multipart.
 */
public class AjaxParams {

	private static final String ENCODING = "UTF-8";

	protected final Map<String, String> urlParams = new LinkedHashMap<String, String>();
	protected final Map<String, File> fileParams = new LinkedHashMap<String, File>();
	private String fileKey;

	public AjaxParams() {
	}

	/**
	 * A null key or value is dropped without error.
	 */
	public void put(String key, String value) {
		if (key != null && value != null) {
			urlParams.put(key, value);
		}
	}

	/**
	 * Throws before storing anything when the file is null or missing. A null key with an existing
	 * file is dropped without error.
	 */
	public void put(String key, File file) throws FileNotFoundException {
		if (file == null || !file.exists()) {
			throw new FileNotFoundException(file == null ? key : file.getPath());
		}
		if (key != null) {
			fileParams.put(key, file);
		}
	}

	/**
	 * When set, every file part goes out under this one name instead of its own key.
	 */
	public void setFileKey(String fileKey) {
		this.fileKey = fileKey;
	}

	public HttpEntity getEntity() {
		try {
			// With any file, the body is multipart with text fields first and files after.
			// Otherwise it is a UTF-8 form-encoded string.
			if (!fileParams.isEmpty()) {
				MultipartEntity multipartEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE, null, Charset.forName(ENCODING));
				for (Map.Entry<String, String> entry : urlParams.entrySet()) {
					multipartEntity.addPart(entry.getKey(),
							new StringBody(entry.getValue(), Charset.forName(ENCODING)));
				}
				for (Map.Entry<String, File> entry : fileParams.entrySet()) {
					multipartEntity.addPart(fileKey != null ? fileKey : entry.getKey(),
							new FileBody(entry.getValue()));
				}
				return multipartEntity;
			}
			StringEntity entity = new StringEntity(getParamString(), ENCODING);
			entity.setContentType("application/x-www-form-urlencoded; charset=" + ENCODING);
			return entity;
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Example: a=1 and b="x y" give "a=1&b=x+y". With no fields the result is "".
	 */
	public String getParamString() {
		StringBuilder result = new StringBuilder();
		try {
			for (Map.Entry<String, String> entry : urlParams.entrySet()) {
				if (result.length() > 0)
					result.append("&");
				result.append(URLEncoder.encode(entry.getKey(), ENCODING));
				result.append("=");
				result.append(URLEncoder.encode(entry.getValue(), ENCODING));
			}
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
		return result.toString();
	}

	/**
	 * Used for logging. Values are not encoded, and files show as "=FILE".
	 */
	@Override
	public String toString() {
		StringBuilder result = new StringBuilder();
		for (Map.Entry<String, String> entry : urlParams.entrySet()) {
			if (result.length() > 0)
				result.append("&");
			result.append(entry.getKey()).append("=").append(entry.getValue());
		}
		for (Map.Entry<String, File> entry : fileParams.entrySet()) {
			if (result.length() > 0)
				result.append("&");
			result.append(fileKey != null ? fileKey : entry.getKey()).append("=FILE");
		}
		return result.toString();
	}
}
