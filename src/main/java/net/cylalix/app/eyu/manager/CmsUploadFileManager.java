/*
 * Uploads one file for one user over HTTP and reports the result to a RequestCallBack supplied by
 * the caller. upload2CMS posts the file in a single request. upload first posts the file's MD5,
 * length and path to get a fid, then uploadFile posts the file itself with that fid. On success,
 * both paths build a JSON string with the resource id, name, size, extension, url and md5, and
 * pass it to callBack.onSuccess. mHandler holds the request in flight so that cancelUpload can
 * stop it.
 */
package net.cylalix.app.eyu.manager;

import android.util.Log;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;

import net.cylalix.app.eyu.utils.FileUtil;
import net.cylalix.app.eyu.utils.HttpActions;

import org.json.JSONException;
import org.json.JSONObject;

public class CmsUploadFileManager {

	/**
	 * The file, user id and callback are fixed for each instance, and every upload2CMS or upload
	 * call reuses them.
	 */
	public CmsUploadFileManager(File file, String userId,
			RequestCallBack<String> callBack) {
		super();
		this.file = file;
		this.userId = userId;
		this.callBack = callBack;
	}

	File file;
	String userId;
	/**
	 * Points at the most recent request sent. Each send call replaces it, and the failure paths
	 * clear it.
	 */
	HttpHandler<String> mHandler;
	RequestCallBack<String> callBack;

	/**
	 * Set by cancelUpload and never reset, so an instance stays cancelled once cancelled. Only the
	 * success path of upload2CMS reads it.
	 */
	private boolean isUploadCancel = false;
	public void cancelUpload() {
		isUploadCancel = true;
		// mHandler is null before any send call, so cancelling at that point only sets the flag.
		if (mHandler != null) {
			mHandler.cancel();
		}
	}

	public void upload2CMS() {
		RequestParams params = new RequestParams();
		// The file goes as a multipart body field named "fileData". This path sends no user id.
		params.addBodyParameter("fileData", file);

		HttpUtils http = new HttpUtils();
		mHandler = http.send(HttpRequest.HttpMethod.POST,
				HttpActions.NETDISK_UPLOAD_CONTENT, params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						if (responseInfo != null) {
							Log.d("upload2CMS",
									"uploadFile:" + responseInfo.result);
							try {
								JSONObject jsonObject = new JSONObject(
										responseInfo.result);

								// getString throws when fid or md5 is missing. Control then drops
								// into the catch and on to the failure report below.
								String fid = jsonObject.getString("fid");
								String md5 = jsonObject.getString("md5");
								if (callBack != null) {
									JSONObject extraObject = new JSONObject();
									extraObject.put("resourceId", fid);
									extraObject
											.put("resourceName", file.getName());
									extraObject.put("resourceSize",
											file.length());
									// The extension is the text after the last dot. For example,
									// "notes.v2.pdf" splits into three parts and gives "pdf". A
									// name with no dot, or one ending in a dot such as "name.",
									// gives a single part and adds no resourceExt.
									String[] strs = file.getName().split("\\.");
									if (strs != null && strs.length > 1) {
										String ext = strs[strs.length - 1];
										extraObject.put("resourceExt", ext);
									}
									// resourceUrl carries the same fid as resourceId.
									extraObject.put("resourceUrl", fid);
									extraObject.put("md5", md5);

									// The JSON text is wrapped in a new ResponseInfo with a null
									// underlying response, and the callback reads it from result.
									ResponseInfo<String> info = new ResponseInfo<String>(
											null, extraObject.toString(), false);

									// A cancel that arrives after the reply still suppresses
									// onSuccess. No failure is reported in that case either.
									if(isUploadCancel){//已经取消了上传
										return;
									}
									callBack.onSuccess(info);
								}
								// Returning here skips the failure report below, even when
								// callBack is null.
								return;
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						// Reached when the response is null or its JSON cannot be parsed.
						if (callBack != null) {
							callBack.onFailure(null, "上传失败");
							mHandler = null;
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						callBack.onFailure(error, msg);
						mHandler = null;
					}

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {
						super.onLoading(total, current, isUploading);
						// Upload progress is forwarded to the caller unchanged.
						callBack.onLoading(total, current, isUploading);
					}

					public void onStart() {
						super.onStart();
						callBack.onStart();
					};

				});
	}

	public void upload() {

		RequestParams params = new RequestParams();
		params.addBodyParameter("userId", userId);
		// Only metadata goes in this first request. The file bytes follow in uploadFile once a fid
		// comes back.
		params.addBodyParameter("fileMd5", FileUtil.getFileMD5(file));
		params.addBodyParameter("fileLength", file.length() + "");
		params.addBodyParameter("filePathLocal", file.getAbsolutePath());

		HttpUtils http = new HttpUtils();
		mHandler = http.send(HttpRequest.HttpMethod.POST, HttpActions.CMS_CREATE_FID,
				params, new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						if (responseInfo != null) {
							try {
								Log.d("CmsUploadFile",
										"upload:" + responseInfo.result);
								JSONObject jsonObject = new JSONObject(
										responseInfo.result);

								// Only a result field equal to the expected code continues to the
								// second request. Any other value ends in the failure report, as a
								// JSON error does.
								if (jsonObject.optString("result").equals(
										"000000")) {
									JSONObject jsonObject2 = jsonObject
											.getJSONObject("data");
									String fid = jsonObject2.getString("fid");
									String fileMd5 = jsonObject2
											.getString("fileMd5");
									String fileNameLocal = jsonObject2
											.getString("fileNameLocal");
									String filePos = jsonObject2
											.getString("filePos");
									jsonObject2.getString("fileSize");
									jsonObject2.getString("fileExt");

									// The file request is chained from inside this callback. The
									// caller gets onStart once, from this first request, and
									// progress events only from the request sent by uploadFile.
									uploadFile(fid, fileMd5, fileNameLocal,
											filePos);
									return;
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						if (callBack != null) {
							callBack.onFailure(null, "上传失败");
							mHandler = null;

						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						callBack.onFailure(error, msg);
						mHandler = null;

					}

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {
						// Progress of this metadata request is not forwarded to callBack.
						super.onLoading(total, current, isUploading);
					}

					public void onStart() {
						super.onStart();
						callBack.onStart();

					};

				});

	}

	/**
	 * Sends the file bytes as "part", together with the fid, MD5, local name and position returned
	 * by the first request. On success it builds the same resource JSON as upload2CMS, using the
	 * fid as both id and url and the MD5 from the first reply.
	 */
	private void uploadFile(final String fid, final String fileMd5,
			String fileNameLocal, String filePos) {

		Log.d("CmsUploadFile", "uploadFile start:" + fid);

		RequestParams params = new RequestParams();
		params.addBodyParameter("userId", userId);
		params.addBodyParameter("fid", fid);
		params.addBodyParameter("fileLength", file.length() + "");
		params.addBodyParameter("fileMd5", fileMd5);
		params.addBodyParameter("fileNameLocal", fileNameLocal);
		params.addBodyParameter("filePos", filePos);
		params.addBodyParameter("part", file);

		HttpUtils http = new HttpUtils();
		mHandler = http.send(HttpRequest.HttpMethod.POST, HttpActions.CMS_FILE_RESUME,
				params, new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						if (responseInfo != null) {
							Log.d("CmsUploadFile",
									"uploadFile:" + responseInfo.result);
							try {
								JSONObject jsonObject = new JSONObject(
										responseInfo.result);

								if (jsonObject.optString("result").equals(
										"000000")) {
									JSONObject jsonObject2 = jsonObject
											.getJSONObject("data");
									// A missing bosKey makes getString throw, which ends in the
									// failure report.
									jsonObject2.getString("bosKey");
									if (callBack != null) {
										JSONObject extraObject = new JSONObject();
										extraObject.put("resourceId", fid);
										extraObject.put("resourceName",
												file.getName());
										extraObject.put("resourceSize",
												file.length());
										String[] strs = file.getName().split(
												"\\.");
										if (strs != null && strs.length > 1) {
											String ext = strs[strs.length - 1];
											extraObject.put("resourceExt", ext);
										}
										extraObject.put("resourceUrl", fid);
										extraObject.put("md5", fileMd5);

										ResponseInfo<String> info = new ResponseInfo<String>(
												null, extraObject.toString(),
												false);

										callBack.onSuccess(info);
									}
									return;
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						if (callBack != null) {
							callBack.onFailure(null, "上传失败");
						}
						// mHandler is cleared here whether or not callBack is null.
						mHandler = null;

					}

					@Override
					public void onFailure(HttpException error, String msg) {
						callBack.onFailure(error, msg);
						mHandler = null;

					}

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {
						super.onLoading(total, current, isUploading);
						callBack.onLoading(total, current, isUploading);
					}

					// Left empty, so the caller sees only the start already reported by upload.
					public void onStart() {

					};

				});
	}

}
