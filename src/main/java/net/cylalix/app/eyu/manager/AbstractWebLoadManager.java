/*
 * Base for HTTP loaders whose subclasses turn a response body into a T in paserJSON. A caller sets
 * an OnWebLoadListener and calls one of the start methods. Each start method builds a FinalHttp
 * request (a GET query, a form post, a JSON body, a multipart upload or a raw string body) and
 * passes the shared callBack. callBack reports the start and any failure to the listener. A
 * non-empty body is parsed in a background JSONPaserTask and the result reaches OnEnd, while an
 * empty body goes to OnError. The listener and callBack fields are shared by all requests from one
 * instance.
 */
package net.cylalix.app.eyu.manager;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.List;
import java.util.Map;

import net.cylalix.app.eyu.EyuApplication;
import net.cylalix.app.eyu.EyuPreference;
import net.cylalix.app.eyu.entity.JyUser;
import net.cylalix.app.eyu.http.AjaxCallBack;
import net.cylalix.app.eyu.http.AjaxParams;
import net.cylalix.app.eyu.http.FinalHttp;
import net.cylalix.app.eyu.ui.work.WorkUtil;

import org.apache.http.entity.StringEntity;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONException;
import org.json.JSONObject;

/***
 * 抽象HTTP请求数据处理类
 * 
 */
public abstract class AbstractWebLoadManager<T> {

	/**
	 * One listener serves every request started from this instance. It is read when each callback
	 * fires, and while it is null those events are dropped.
	 */
	private OnWebLoadListener<T> mOnWebLoadListener;

	/***
	 * 监听事件 （开始加载，结束加载，出现异常）
	 * 
	 * @param onWebLoadListener
	 * 
	 */

	public void setOnWebLoadListener(OnWebLoadListener<T> onWebLoadListener) {
		this.mOnWebLoadListener = onWebLoadListener;
	}

	/***
	 * 使用GET方式开始访问网络并获取数据公共方法
	 */
	public void startLoadGet(String url, Map<String, String> dataParams) {
		// 将参数
		FinalHttp http = new FinalHttp();
		// Each pair is appended as &key=value with both parts URL-encoded and no ? added, so url
		// must already hold a query. For example, a url ending in ?a=1 with b mapped to "x y"
		// becomes ...?a=1&b=x+y. A null value is sent as the text null.
		if (dataParams != null) {
			StringBuilder sb = new StringBuilder();
			sb.append(url);
			for (Map.Entry<String, String> me : dataParams.entrySet()) {
				String key = me.getKey();
				String value = me.getValue();
				try {
					sb.append("&").append(URLEncoder.encode(String.valueOf(key), "UTF-8") + "="
							+ URLEncoder.encode(String.valueOf(value), "UTF-8"));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
			url=sb.toString();
		}
		Log.i("Url=", url);
		http.get(url, callBack);
	}

	public void startFormLoadGet(String url, AjaxParams cookie) {
		FinalHttp http = new FinalHttp();
		// The request starts before anything is logged; any exception thrown while logging, for
		// example from a null cookie, is swallowed.
		http.get(url, cookie, callBack);
		try {
			Log.i("yang", url);
			Log.i("yang", cookie.toString());
		} catch (Exception e) {
		}
	}

	/***
	 * 开始访问网络并获取数据公共方法
	 */
	public void startLoad(String url, Map<String, String> dataParams) {
		// 将参数
		FinalHttp http = new FinalHttp();
		// A null map is passed on to the post as null params.
		AjaxParams params = null;
		if (dataParams != null) {
			params = new AjaxParams();
			for (Map.Entry<String, String> me : dataParams.entrySet()) {
				String key = me.getKey();
				String value = me.getValue();
				params.put(key, value);
			}
		}
		Log.i("Url=", url);
		if (params != null)
			Log.i("params=", params.toString());
		http.post(url, params, callBack);
		Log.i("yang", url);
		if (params != null)
			Log.i("yang", params.toString());
	}
	
	/***
	 * 开始访问网络并获取数据公共方法
	 */
	public void startLoadNoHeader(String url,
			Map<String, String> dataParams) {
		// 将参数
		FinalHttp http = new FinalHttp();
		AjaxParams params = null;
		if (dataParams != null) {
			params = new AjaxParams();
			for (Map.Entry<String, String> me : dataParams.entrySet()) {
				String key = me.getKey();
				String value = me.getValue();
				params.put(key, value);
			}
		}
		Log.i("Url=", url);
		if (params != null)
			Log.i("params=", params.toString());
		// Builds the same form post as startLoad but sends it through postNoHeader.
		http.postNoHeader(url, params, callBack);
		Log.i("yang", url);
		if (params != null)
			Log.i("yang", params.toString());
	}

	/***
	 * 使用json格式开始访问网络并获取数据公共方法
	 */
	public void startJsonLoad(String url, Map<String, String> dataParams) {
		// 将参数
		JSONObject jObject = new JSONObject(dataParams);
		try {
			String jsonStr = WorkUtil.replaceCharacter(jObject.toString());
			StringEntity entity = new StringEntity(jsonStr, "UTF-8");
			FinalHttp http = new FinalHttp();
			http.post(url, entity, "application/json", callBack);
			Log.i("yang", url);
			Log.i("yang", jsonStr);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
	
	/***
	 * 使用json格式开始访问网络并获取数据公共方法
	 */
	public void startJsonLoad(String url, JSONObject jsonObject) {
		// 将参数
		if (jsonObject != null) {
			// A null object sends nothing, so no listener event fires.
			try {
				String jsonStr = jsonObject.toString();
				StringEntity entity = new StringEntity(jsonStr, "UTF-8");
				FinalHttp http = new FinalHttp();
				http.post(url, entity, "application/json", callBack);
				Log.i("startJsonLoad", url);
				Log.i("startJsonLoad", jsonStr);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Adds platformCode and loginPlatformCode from per-account preferences, both defaulting to
	 * empty, and userSessionId from the stored eyu.user object. It changes and returns the same
	 * object, and only JSONException is caught.
	 */
	private JSONObject addPlatformCodeAndSessionId(JSONObject json) {
		try {
			json.put("platformCode", EyuPreference.I().getString(
					EyuPreference.I().getAccount() + "_platformCode", ""));
			json.put("loginPlatformCode", EyuPreference.I().getString(
					EyuPreference.I().getAccount() + "_loginPlatformCode", ""));
			JyUser juser = (JyUser) EyuApplication.I.readObject("eyu.user");

			json.put("userSessionId", juser.getUsessionid());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

	
	
	/***
	 * 使用json格式开始访问网络并获取数据公共方法
	 */
	public void startWorkJSONObjectLoad(String url, JSONObject jsonObject) {
		// 将参数
		if (jsonObject != null) {
			try {

				// json增加平台号和会话ID
				jsonObject = addPlatformCodeAndSessionId(jsonObject);
				String jsonStr = jsonObject.toString();
				StringEntity entity = new StringEntity(jsonStr, "UTF-8");
				FinalHttp http = new FinalHttp();
				http.post(url, entity, "application/json", callBack);
				Log.i("yang", url);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
	}
	
	/***
	 * 使用json格式开始访问网络并获取数据公共方法
	 */
	public void startClassJSONObjectLoad(String url, JSONObject jsonObject) {
		// 将参数
		if (jsonObject != null) {
			try {
				// Unlike the work and resources variants, this adds no platform code or session
				// id.
				String jsonStr = jsonObject.toString();
				StringEntity entity = new StringEntity(jsonStr, "UTF-8");
				FinalHttp http = new FinalHttp();
				http.post(url, entity, "application/json", callBack);
				Log.i("HKX", url);
				Log.i("HKX", jsonStr);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
	}
	
	
	

	/***
	 * 使用json格式开始访问网络并获取数据公共方法
	 */
	public void startResourcesJSONObjectLoad(String url, JSONObject jsonObject) {
		// 将参数
		if (jsonObject != null) {
			try {

				// json增加平台号和会话ID
				jsonObject = addPlatformCodeAndSessionId(jsonObject);
				String jsonStr = jsonObject.toString();
				StringEntity entity = new StringEntity(jsonStr, "UTF-8");
				FinalHttp http = new FinalHttp();
				http.post(url, entity, "application/json", callBack);
				Log.i("yang", url);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 开始访问网络并获取数据公共方法
	 * 
	 * @param url
	 * @param dataParams
	 */
	public void startLoad(int maxConnections, int socketTimeout,
			int maxRetries, int httpThreadCount, String url,
			Map<String, String> dataParams) {
		// 将参数
		FinalHttp http = new FinalHttp(maxConnections, socketTimeout,
				maxRetries, httpThreadCount);
		// FinalHttp is built from the given pool, timeout, retry and thread settings; everything
		// else matches the two-argument startLoad.
		AjaxParams params = null;
		if (dataParams != null) {
			params = new AjaxParams();
			for (Map.Entry<String, String> me : dataParams.entrySet()) {
				String key = me.getKey();
				String value = me.getValue();
				params.put(key, value);
			}
		}
		Log.i("Url=", url);
		if (params != null)
			Log.i("params=", params.toString());
		http.post(url, params, callBack);
	}

	/**
	 * 开始访问网络并获取数据公共方法
	 * 
	 * @param url
	 * @param dataParams
	 * @param fileParams
	 */
	public void startLoad(String url, Map<String, String> dataParams,
			Map<String, String> fileParams) {
		FinalHttp http = new FinalHttp();
		// The timeout is 1000 * 60 ms, that is 60 seconds.
		http.configTimeout(1000 * 60);
		// 将参数
		AjaxParams params = null;
		if (dataParams != null) {
			params = new AjaxParams();
			for (Map.Entry<String, String> me : dataParams.entrySet()) {
				String key = me.getKey();
				String value = me.getValue();
				params.put(key, value);
			}
		}

		if (fileParams != null) {
			// Files alone still get a params object; when both maps are null, the post gets null
			// params.
			if (params == null) {
				params = new AjaxParams();
			}
			for (Map.Entry<String, String> me : fileParams.entrySet()) {
				String key = me.getKey();
				String value = me.getValue();
				try {
					// A path with no file throws FileNotFoundException; that entry is skipped and
					// the remaining ones are still sent.
					params.put(key, new File(value));

				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
			}
		}

		http.post(url, params, callBack);
	}
	
	public void startLoad(String url, Map<String, String> dataParams,
			Map<String, String> fileParams,String fileKey) {
		FinalHttp http = new FinalHttp();
		http.configTimeout(1000 * 60);
		// 将参数
		AjaxParams params = null;
		if (dataParams != null) {
			params = new AjaxParams();
			for (Map.Entry<String, String> me : dataParams.entrySet()) {
				String key = me.getKey();
				String value = me.getValue();
				params.put(key, value);
			}
		}

		if (fileParams != null) {
			if (params == null) {
				params = new AjaxParams();
			}
			// The file key is set only when files are given.
			params.setFileKey(fileKey);
			for (Map.Entry<String, String> me : fileParams.entrySet()) {
				String key = me.getKey();
				String value = me.getValue();
				try {
					params.put(key, new File(value));

				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
			}
		}

		http.post(url, params, callBack);
	}

	public void startLoadForm(String url, Map<String, String> dataParams,
			Map<String, String> filesMap,String fileKey) {
		FinalHttp http = new FinalHttp();
		// The retry count is set to 1, and the 60-second timeout applies as well.
		http.configRequestExecutionRetryCount(1);
		http.configTimeout(1000 * 60);
		// 将参数
		MultipartEntity multipartEntity = new MultipartEntity();
		if (dataParams != null) {
			for (Map.Entry<String, String> me : dataParams.entrySet()) {
				String key = me.getKey();
				String value = me.getValue();
				try {
					multipartEntity.addPart(key, new StringBody(value, Charset
							.forName("UTF-8")));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
		}
		if (null != filesMap) {
			for (Map.Entry<String, String> me : filesMap.entrySet()) {
				String key = me.getKey();
				String value = me.getValue();
				// Every file part is named fileKey and the map's own keys are ignored, so two
				// entries give two parts that are both named fileKey.
				multipartEntity.addPart(fileKey, new FileBody(
						new File(value)));
			}
		}
		http.post(url, multipartEntity, null, callBack);
	}

	/**
	 * 以表单方式上传数据及多个文件
	 * 
	 * @param url
	 * @param dataParams
	 */
	public void startLoadFormimg(String url, Map<String, String> dataParams,
			List<String> filesList,String fileKey) {
		FinalHttp http = new FinalHttp();
		http.configRequestExecutionRetryCount(1);
		http.configTimeout(1000 * 60);
		MultipartEntity multipartEntity = new MultipartEntity();
		if (null != dataParams) {
			for (Map.Entry<String, String> me : dataParams.entrySet()) {
				String key = me.getKey();
				String value = me.getValue();
				// Null values are skipped rather than sent.
				if (value != null) {
					try {
						multipartEntity.addPart(key, new StringBody(value,
								Charset.forName("UTF-8")));
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				}
			}
		}
		if (filesList != null) {
			for (String value : filesList) {
				// Each file is added inside its own try, so one failing path does not stop the
				// others.
				try {
					multipartEntity.addPart(fileKey, new FileBody(
							new File(value)));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		http.post(url, multipartEntity, null, callBack);
	}

	/**
	 * 开始访问网络并获取数据公共方法
	 * 
	 * @param url
	 * @param json
	 */
	public void startLoadEntity(String url, String json) {
		// 将参数
		FinalHttp http = new FinalHttp();
		try {
			// The raw string is sent as a UTF-8 body with a null content type argument.
			http.post(url, new StringEntity(json, "utf-8"), null, callBack);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	/***
	 * 开始访问网络并获取数据公共方法
	 */
	public void startPublish(int maxConnections, int socketTimeout,
			int maxRetries, int httpThreadCount, String url, String json) {
		FinalHttp http = new FinalHttp(maxConnections, socketTimeout,
				maxRetries, httpThreadCount);
		try {
			// Any exception from building or starting the post is caught and only printed.
			http.post(url, new StringEntity(json, "utf-8"), null, callBack);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 开始访问网络并获取数据公共方法
	 */
	public void startPublish(int maxConnections, int socketTimeout,
			int maxRetries, int httpThreadCount, String url,
			Map<String, String> dataParams) {
		FinalHttp http = new FinalHttp(maxConnections, socketTimeout,
				maxRetries, httpThreadCount);
		// 将参数
		AjaxParams params = null;
		if (dataParams != null) {
			params = new AjaxParams();
			for (Map.Entry<String, String> me : dataParams.entrySet()) {
				String key = me.getKey();
				String value = me.getValue();
				params.put(key, value);
			}
		}
		Log.i("Url=", url);
		if (params != null)
			Log.i("params=", params.toString());
		try {
			http.post(url, params, callBack);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/* 以下为内部类逻辑 */

	/***
	 * 实际HTTP回调对象
	 */
	private AjaxCallBack<String> callBack = new AjaxCallBack<String>() {
		// Shared by every start method; each HTTP event goes to whatever listener is set when it
		// fires.
		@Override
		public void onStart() {
			super.onStart();
			if (mOnWebLoadListener != null)
				mOnWebLoadListener.OnStart();
			return;
		}

		@Override
		public void onFailure(Throwable t, int errorNo, String strMsg) {
			super.onFailure(t, errorNo, strMsg);
			Log.i("test", t.toString() + "***" + t.getMessage() + "***"
					+ errorNo + "***" + strMsg);
			// The listener gets a fixed network message, not the error details, which go only to
			// the log.
			String errorMessage = "你的网络状况不大好，请稍后重试";
			if (mOnWebLoadListener != null) {
				mOnWebLoadListener.OnError(errorMessage);
			}
		}

		@Override
		public void onSuccess(String json) {
			super.onSuccess(json);
			// A null or empty body is reported as an error and never reaches paserJSON.
			if (!TextUtils.isEmpty(json)) {
				Log.e("json", json);
				startPaserJSON(json);
			} else {
				String strMsg = "服务器繁忙，请稍后再试";
				if (mOnWebLoadListener != null)
					mOnWebLoadListener.OnError(strMsg);
			}
		}
	};

	/***
	 * 启动JSON解析方法
	 * 
	 * @param json
	 */
	private void startPaserJSON(String json) {
		// Each response starts its own JSONPaserTask.
		new JSONPaserTask().execute(json);
	}

	/***
	 * 放入后台线程处理JSON解析
	 */
	class JSONPaserTask extends AsyncTask<String, Void, T> {

		@Override
		protected T doInBackground(String... params) {
			// Parsing runs on the AsyncTask background thread, and whatever paserJSON returns,
			// null included, goes to OnEnd.
			return paserJSON(params[0]);
		}

		@Override
		protected void onPostExecute(T result) {
			// onPostExecute runs on the main thread, so OnEnd may update the UI.
			super.onPostExecute(result);
			if (mOnWebLoadListener != null) {
				mOnWebLoadListener.OnEnd(result);
			}
		}
	}

	/***
	 * 解析json对象接口
	 * 
	 * @param json
	 * @return
	 */
	protected abstract T paserJSON(String json);

	/***
	 * 数据加载事件通信接口
	 * 
	 * 
	 */
	public interface OnWebLoadListener<T> {

		/**
		 * Called from callBack.onStart when a request begins.
		 */
		void OnStart();

		/**
		 * Receives the subclass's paserJSON result for a non-empty response.
		 */
		void OnEnd(T result);

		/**
		 * Receives a fixed user-facing message, both for failures and for empty responses.
		 */
		void OnError(String errorMessage);

	}
}
