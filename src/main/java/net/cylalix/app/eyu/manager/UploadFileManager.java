/*
 * Uploads files to the app's servers in two ways: plain multipart HTTP posts through xUtils
 * (attachments, chat images, homework and guidance files), and a resumable chunked upload to Baidu
 * BOS followed by a registration call through UploadFileCmsManager. For the BOS route, a public
 * method checks the network, bumps a per-file counter and queues work on a single background
 * thread. That thread resumes from progress saved in EyuPreference under the file's absolute path,
 * sends 5 MB parts, completes the upload, then posts registration to the Handler thread. All
 * callbacks from that route arrive through the Handler. Both threads share the cancel flag and the
 * counter map.
 */
package net.cylalix.app.eyu.manager;

import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.baidubce.BceClientException;
import com.baidubce.BceServiceException;
import com.baidubce.services.bos.model.AbortMultipartUploadRequest;
import com.baidubce.services.bos.model.CompleteMultipartUploadRequest;
import com.baidubce.services.bos.model.InitiateMultipartUploadRequest;
import com.baidubce.services.bos.model.PartETag;
import com.baidubce.services.bos.model.PutObjectResponse;
import com.baidubce.services.bos.model.UploadPartRequest;
import com.baidubce.services.bos.model.UploadPartResponse;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import net.cylalix.app.eyu.EyuApplication;
import net.cylalix.app.eyu.EyuPreference;
import net.cylalix.app.eyu.baidu.cloud.BosClientFactory;
import net.cylalix.app.eyu.baidu.cloud.BosUtils;
import net.cylalix.app.eyu.baidu.cloud.MultiPartUploadInfo;
import net.cylalix.app.eyu.entity.JyUser;
import net.cylalix.app.eyu.utils.FileUtil;
import net.cylalix.app.eyu.utils.HttpActions;
import net.cylalix.app.eyu.utils.NetWorkUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadFileManager {
	/**
	 * Holds the handle from the most recent upload or uploadForImg call, which is the only request
	 * cancelTask can cancel.
	 */
	HttpHandler<String> mHandler;
	/**
	 * Target of upload only; setUploadUrl replaces it.
	 */
	String uploadUrl = HttpActions.UPLOAD_ATTACHMENT;
	String imgUpLoadUrl = HttpActions.UPLOAD_CHAT_IMG;
	
	/** 线程池 */
	private Executor executor = Executors.newSingleThreadExecutor();
	/**
	 * Created without an explicit Looper, so it binds to the looper of the thread that builds this
	 * manager; every BOS-route callback and progress update runs there.
	 */
	private Handler handler = new Handler();
	/**
	 * Set by cancelBaiduCloudMultipartUpload() and cleared at the start of every BOS upload. It is
	 * polled between parts, after the multipart call, and again in the registration listener
	 * before any callback fires.
	 */
	private boolean isMultiUploadCancel = false;
    /**
     * Counts pending BOS uploads per file; a count above zero is what lets the success callback
     * fire once registration ends.
     */
    private HashMap<File, Integer> mUploadingFileMap = new HashMap<File, Integer>();
	
	/**
	 * The userId body field is filled from the stored "eyu.user" object's person id, not from the
	 * userId argument. The returned handle is also kept in mHandler.
	 */
	public HttpHandler<String> upload(File file,String userId,RequestCallBack<String> callBack){
		RequestParams params = new RequestParams();
		params = addPlatformCodeAndSessionId(params);
		params.addBodyParameter("userId", ((JyUser)EyuApplication.I.readObject("eyu.user")).getPersonid());
		params.addBodyParameter("fileData",file);
		HttpUtils http = new HttpUtils();
		mHandler = http.send(HttpRequest.HttpMethod.POST,uploadUrl,
				params,
				callBack);
		return mHandler;
	}
	
    /**
     * Increments the file's count, starting at 1 for a new key; two queued uploads of the same
     * file give a count of 2.
     */
    private void addUploadingFile(final File file) {
    	if (mUploadingFileMap.containsKey(file)) {
    		int count = mUploadingFileMap.get(file);
    		mUploadingFileMap.put(file, count + 1);
    	} else {
    		mUploadingFileMap.put(file, 1);
    	}
    }
    
    /**
     * Decrements but never below zero, and keeps the key at 0 instead of removing it, so
     * isValidUploadFile then returns false for that file.
     */
    private void removeUploadingFile(final File file) {
    	if (mUploadingFileMap.containsKey(file)) {
    		int count = mUploadingFileMap.get(file);
    		if (count > 0) {
    			count -= 1;
    		}
    		mUploadingFileMap.put(file, count);
    	}
    }
    
    /**
     * Lowers every file's count by exactly one, not to zero: a file queued twice goes from 2 to 1.
     * Only values are replaced, so iterating the key set while updating is allowed.
     */
    private void removeAllUploadingFile() {
    	for (File key : mUploadingFileMap.keySet()) {
    		removeUploadingFile(key);
    	}
    }
    
    /**
     * True only when the file has a key with a count above zero; an unknown file or one at 0 gives
     * false.
     */
    private boolean isValidUploadFile(final File file) {
    	if (mUploadingFileMap.containsKey(file)) {
    		int count = mUploadingFileMap.get(file);
    		if (count > 0) {
    			return true;
    		}
    	}
    	return false;
    }
	
	/**
	 * Same flow as uploadBaiduCloud, except that registration at the end uses sendLocal instead of
	 * send. The callback sees onLoading per part, then exactly one onSuccess or onFailure, or
	 * nothing if cancelled or if the worker throws.
	 */
	public void uploadNetdiskBaiduCloud(final File file, final String userId, final RequestCallBack<String> callBack) {
		// The connectivity check is skipped when the application instance is null. Otherwise an
		// offline device gets a posted failure and nothing is counted or queued.
		if (EyuApplication.I != null && !NetWorkUtil.isAvailable(EyuApplication.I)) {
			if (callBack != null) {
				handler.post(new Runnable() {
					public void run() {
						callBack.onFailure(null, "当前网络无法连接");
					}
				});
			}
			return;
		}
		
		// 单线程执行上传任务，包括BOS断点上传服务端注册信息
		addUploadingFile(file);
		// The counter is bumped on the caller's thread before queuing, so it is already positive
		// when the worker or listener later decrements it.
		isMultiUploadCancel = false;
        executor.execute(new Runnable(){
            public void run() {
            	try {
            		String fileName = file.getName();
                    String bucketName = "whty";
                    String tempDestName = BosUtils.getCloudDirPath(fileName);
                    // A saved record for this path overrides the default bucket and the generated
                    // object name, so a resumed upload targets the same object key as before.
                    MultiPartUploadInfo lastUploadInfo = readMultiPartInfo(file.getAbsolutePath());
                	if (lastUploadInfo != null) {
                		bucketName = lastUploadInfo.getBucketName();
                		tempDestName = lastUploadInfo.getDestName();
                	}
                	final String destName = tempDestName;
                	// Blocks the single executor thread for the whole transfer, so later uploads
                	// wait in the queue behind this one.
                	String eTag = uploadBaiduCloudMultipart(file, bucketName, destName, callBack);
            		Log.e("uplog", "eTag = " + eTag);
            		// A cancel during the transfer ends the task with no callback at all.
            		if (isMultiUploadCancel) {
            			return;
            		}
                    // An empty result covers both caught transfer errors and a cancel detected
                    // inside the multipart method; either way one failure message is posted.
                    if (TextUtils.isEmpty(eTag)) {
                    	if (callBack != null) {
                    		handler.post(new Runnable() {
                    			public void run() {
			                    	callBack.onFailure(null, "上传失败");
			                    }
                    		});
                    	}
                    } else {
                    	// The MD5 is computed on the upload thread, and CMS registration runs on
                    	// the Handler's thread.
                    	final String fileMD5 = FileUtil.getFileMD5(file);
                    	// The MD5 is computed here on the worker thread before posting, so the
                    	// Handler thread only builds and sends the registration request.
                    	handler.post(new Runnable() {
        					public void run() {
        						UploadFileCmsManager upcmManager = new UploadFileCmsManager();
    			            	upcmManager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<String>() {
    								
    								@Override
    								public void OnStart() {
    								}
    								
    								@Override
    								public void OnEnd(String result) {
    									// Checked again on the Handler thread, because a cancel
    									// may arrive between the post and the server's reply.
    									if (isMultiUploadCancel) {
    										return;
    									}
    									// Validity must be read before the decrement below. With a
    									// count of 1, isValid is true and the count then drops to
    									// 0; reversing the two lines would always give false.
    									boolean isValid = isValidUploadFile(file);
    									removeUploadingFile(file);
    									if (result != null) {
    										JSONObject jsonObject;
    										try {
    											jsonObject = new JSONObject(result);
    											// Only a "result" field equal to this code counts as
    											// success; any other value falls through to the
    											// failure callback.
    											if (jsonObject.optString("result").equals("000000")) {
    												if (callBack != null) {
    													JSONObject extraObject = new JSONObject();
                    									extraObject.put("resourceId", eTag);
                    									extraObject.put("resourceName", fileName);
                    									extraObject.put("resourceSize", file.length());
                    									// The text after the last dot becomes the extension:
                    									// "notes.v2.pdf" gives "pdf". A name with no dot,
                    									// such as "README", gets no resourceExt field.
                    									String[] strs = fileName.split("\\.");
                    									if (strs != null && strs.length > 1) {
                    										String ext = strs[strs.length - 1];
                    										extraObject.put("resourceExt", ext);
                    									}
                    									extraObject.put("resourceUrl", jsonObject.optJSONObject("data").optString("fid"));
                    									extraObject.put("downUrl", jsonObject.optJSONObject("data").optString("downUrl"));
                    									extraObject.put("md5", fileMD5);
    													ResponseInfo<String> responseInfo = new ResponseInfo<String>(null, extraObject.toString(), false);
    													// If cancel lowered the count to zero, the method
    													// returns here without calling either onSuccess or
    													// onFailure.
    													if (isValid) {
    														callBack.onSuccess(responseInfo);
    													}
    													return;
    												}
    											}
    										} catch (JSONException e) {
    											e.printStackTrace();
    										}
    									}
    									// Reached when the result is null, the code does not
    									// match, or the JSON cannot be parsed.
    									if (callBack != null) {
    										callBack.onFailure(null, "上传失败");
    									}
    								}
    								
    								@Override
    								public void OnError(String error) {
    									Log.e("uplog", "OnError");
    									if (isMultiUploadCancel) {
    										return;
    									}
    									// Decrements the count on a registration error, as OnEnd
    									// does, but only when the upload was not cancelled.
    									removeUploadingFile(file);
    									if (callBack != null) {
    										callBack.onFailure(null, "上传失败");
    									}
    								}
    							});
    			            	// sendLocal is the only difference from uploadBaiduCloud.
    			            	upcmManager.sendLocal(destName, userId, file, fileMD5);
        					}
        				});
                    }
            	} catch (BceServiceException e) {
            		// Failures escaping the worker only decrement the count and log; the caller's
            		// callback is never told about them.
            		removeUploadingFile(file);
            		Log.d("uplog", "uploadBaiduCloud---> BceServiceException: " + e.getMessage());
            	} catch (BceClientException e) {
            		removeUploadingFile(file);
            		Log.d("uplog", "uploadBaiduCloud---> BceClientException: " + e.getMessage());
            	} catch (OutOfMemoryError e) {
            		removeUploadingFile(file);
            		Log.d("uplog", "uploadBaiduCloud---> OutOfMemoryError: " + e.getMessage());
            	} catch (Exception e) {
            		removeUploadingFile(file);
            		Log.d("uplog", "uploadBaiduCloud---> Exception: " + e.getMessage());
            	}
            }
        });
	}
	
	/**
	 * Queues a resumable BOS upload of the file on the single worker thread, then registers it
	 * with send. Cancel checks, the counter and the callback sequence match
	 * uploadNetdiskBaiduCloud.
	 */
	public void uploadBaiduCloud(final File file, final String userId, final RequestCallBack<String> callBack) {
		if (EyuApplication.I != null && !NetWorkUtil.isAvailable(EyuApplication.I)) {
			if (callBack != null) {
				handler.post(new Runnable() {
					public void run() {
						callBack.onFailure(null, "当前网络无法连接");
					}
				});
			}
			return;
		}
		
		// 单线程执行上传任务，包括BOS断点上传服务端注册信息
		addUploadingFile(file);
		isMultiUploadCancel = false;
        executor.execute(new Runnable(){
            public void run() {
            	try {
            		String fileName = file.getName();
                    String bucketName = "whty";
                    String tempDestName = BosUtils.getCloudDirPath(fileName);
                    // Reusing the saved bucket and object name keeps a resumed upload on the
                    // object whose parts are already stored.
                    MultiPartUploadInfo lastUploadInfo = readMultiPartInfo(file.getAbsolutePath());
                	if (lastUploadInfo != null) {
                		bucketName = lastUploadInfo.getBucketName();
                		tempDestName = lastUploadInfo.getDestName();
                	}
                	final String destName = tempDestName;
                	String eTag = uploadBaiduCloudMultipart(file, bucketName, destName, callBack);
            		Log.e("uplog", "eTag = " + eTag);
            		if (isMultiUploadCancel) {
            			return;
            		}
                    // Null from the multipart method after a caught error or a mid-transfer cancel
                    // ends up here, or at the cancel return above.
                    if (TextUtils.isEmpty(eTag)) {
                    	if (callBack != null) {
        					handler.post(new Runnable() {
        						public void run() {
        							callBack.onFailure(null, "上传失败");
        						}
        					});
                    	}
                    } else {
                    	final String fileMD5 = FileUtil.getFileMD5(file);
                    	handler.post(new Runnable() {
        					public void run() {
        						UploadFileCmsManager upcmManager = new UploadFileCmsManager();
    			            	upcmManager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<String>() {
    								
    								@Override
    								public void OnStart() {
    								}
    								
    								@Override
    								public void OnEnd(String result) {
    									if (isMultiUploadCancel) {
    										return;
    									}
    									// The count is read before it is decremented, so a count
    									// of 1 still allows onSuccess for this completion.
    									boolean isValid = isValidUploadFile(file);
    									removeUploadingFile(file);
    									if (result != null) {
    										JSONObject jsonObject;
    										try {
    											jsonObject = new JSONObject(result);
    											if (jsonObject.optString("result").equals("000000")) {
    												if (callBack != null) {
    													JSONObject extraObject = new JSONObject();
                    									extraObject.put("resourceId", eTag);
                    									extraObject.put("resourceName", fileName);
                    									extraObject.put("resourceSize", file.length());
                    									String[] strs = fileName.split("\\.");
                    									if (strs != null && strs.length > 1) {
                    										String ext = strs[strs.length - 1];
                    										extraObject.put("resourceExt", ext);
                    									}
                    									extraObject.put("resourceUrl", jsonObject.optJSONObject("data").optString("fid"));
                    									extraObject.put("downUrl", jsonObject.optJSONObject("data").optString("downUrl"));
                    									extraObject.put("md5", fileMD5);
    													ResponseInfo<String> responseInfo = new ResponseInfo<String>(null, extraObject.toString(), false);
    													if (isValid) {
    														callBack.onSuccess(responseInfo);
    													}
    													return;
    												}
    											}
    										} catch (JSONException e) {
    											e.printStackTrace();
    										}
    									}
    									if (callBack != null) {
    										callBack.onFailure(null, "上传失败");
    									}
    								}
    								
    								@Override
    								public void OnError(String error) {
    									Log.e("uplog", "OnError");
    									if (isMultiUploadCancel) {
    										return;
    									}
    									removeUploadingFile(file);
    									if (callBack != null) {
    										callBack.onFailure(null, "上传失败");
    									}
    								}
    							});
    			            	// Registers the uploaded object name and MD5 for this user through
    			            	// send.
    			            	upcmManager.send(destName, userId, file, fileMD5);
        					}
        				});
                    }
            	} catch (BceServiceException e) {
            		// These handlers only log and decrement; no onFailure is posted for exceptions
            		// thrown on the worker.
            		removeUploadingFile(file);
            		Log.d("uplog", "uploadBaiduCloud---> BceServiceException: " + e.getMessage());
            	} catch (BceClientException e) {
            		removeUploadingFile(file);
            		Log.d("uplog", "uploadBaiduCloud---> BceClientException: " + e.getMessage());
            	} catch (OutOfMemoryError e) {
            		removeUploadingFile(file);
            		Log.d("uplog", "uploadBaiduCloud---> OutOfMemoryError: " + e.getMessage());
            	} catch (Exception e) {
            		removeUploadingFile(file);
            		Log.d("uplog", "uploadBaiduCloud---> Exception: " + e.getMessage());
            	}
            }
        });
	}
       
	/**
	 * Uploads the whole file in one putObject call and returns its ETag, or null when the put
	 * throws. The bucket existence check and creation run outside the try, so their exceptions
	 * reach the caller.
	 */
	private String uploadBaiduCloudSinglepart(File file, String bucketName, String destName) {
		if (!BosClientFactory.getBosClient().doesBucketExist(bucketName)) {
			BosClientFactory.getBosClient().createBucket(bucketName);
        }
		try {
			PutObjectResponse response = BosClientFactory.getBosClient().putObject(bucketName, destName, file);
			String eTag = response.getETag();
			Log.e("uplog", "uploadBaiduCloudSinglepart---> response = " + response.toString()  + ", tag = " + eTag);
			return eTag;
		} catch (BceServiceException e) {
			Log.d("uplog", "uploadBaiduCloudSinglepart---> BceServiceException: " + e.getMessage());
		} catch (BceClientException e) {
			Log.d("uplog", "uploadBaiduCloudSinglepart---> BceClientException: " + e.getMessage());
		} catch (OutOfMemoryError e) {
        	Log.d("uplog", "uploadBaiduCloudSinglepart---> OutOfMemoryError: " + e.getMessage());
        } catch (Exception e) {
        	Log.d("uplog", "uploadBaiduCloudSinglepart---> Exception: " + e.getMessage());
        }
		return null;
	}
	
	/**
	 * Runs a resumable multipart upload and returns the final ETag, or null on cancel or caught
	 * error. It resumes only when a saved record has an upload id; otherwise it creates the bucket
	 * if needed and starts a new upload. It sends the remaining parts in order, saving progress
	 * after each one, then completes and clears the saved record.
	 */
	private String uploadBaiduCloudMultipart(File file, String bucketName, String destName,final RequestCallBack<String> callBack){
		List<PartETag> partETags = new ArrayList<PartETag>();
		String uploadId = null;
		int startPart = 0;
		try {
			MultiPartUploadInfo lastUploadInfo = readMultiPartInfo(file.getAbsolutePath());
			// A record without an upload id is treated as a fresh start.
			if (lastUploadInfo != null && lastUploadInfo.getUploadId() != null) {
				Log.i("uplog", "uploadBaiduCloudMultipart---> upload again");
				uploadId = lastUploadInfo.getUploadId();
				bucketName = lastUploadInfo.getBucketName();
				destName = lastUploadInfo.getDestName();
				partETags.addAll(lastUploadInfo.getPartETags());
				// Resume starts after the last saved part, on the basis that parts were saved in
				// order from number 1: three saved ETags make the next part index 3, which is part
				// number 4.
				startPart = partETags.size();
			} else {
				Log.i("uplog", "uploadBaiduCloudMultipart---> upload first");
				if (!BosClientFactory.getBosClient().doesBucketExist(bucketName)) {
					BosClientFactory.getBosClient().createBucket(bucketName);
		        }
		        // 第一步 初始化一个分块上传事件
				InitiateMultipartUploadRequest initiateMultipartUploadRequest = new InitiateMultipartUploadRequest(bucketName, destName);

		        // 获取上传事件的id
				 uploadId = BosClientFactory.getBosClient().initiateMultipartUpload(initiateMultipartUploadRequest)
				         .getUploadId();
			}
			Log.e("uplog", "uploadBaiduCloudMultipart---> uploadId = " + uploadId);
			// 第二步 根据文件大小计算分块数并上传

			// 分块大小为5M
			long partSize = 1024 * 1024 * 5;

			// 上传的块数
			int partCount = (int) (file.length() / partSize);

			// Rounds up for a partial last part. A 12,582,912-byte file gives 2 full parts plus a
			// remainder, so 3 parts. An empty file gives 0 parts, and completion is requested with
			// no part ETags.
			if (file.length() % partSize != 0) {
				partCount++;
			}
			
			// 上传每一块
			FileInputStream fis = new FileInputStream(file);
			// Moves the stream to the first unsent byte. With startPart 2 it skips 10,485,760
			// bytes.
			fis.skip(partSize * startPart);
			for (int i = startPart; i < partCount; i++) {    
				if (callBack != null) {
					// Reports progress before each part in part units: current i out of partCount.
					postLoading(callBack, partCount, i);
				}
				// Stops before sending the next part and leaves the saved record in place, so a
				// later call resumes from this part.
				if (isMultiUploadCancel) {
					fis.close();
					return null;
				}
				long skipBytes = partSize * i;
				// Every part is partSize except the last. In the 12 MB example, part index 2 is
				// 12,582,912 − 10,485,760 = 2,097,152 bytes.
				long size = partSize < file.length() - skipBytes ? partSize : file.length()
				        - skipBytes;
				
				// The whole part, up to 5 MB, is held in memory, which is why OutOfMemoryError is
				// caught below.
				byte[] buf = new byte[(int)size];
				int byteRead = 0, byteSum =0;
				// A single read may return fewer bytes, so reads repeat until the buffer holds
				// size bytes or the stream reports end (−1).
				do {
					byteRead = fis.read(buf,byteSum,(int)size - byteSum);
					byteSum+=byteRead;
				} while(byteRead>=0&& byteSum<size);
				
				ByteArrayInputStream byais = new ByteArrayInputStream(buf); 
				/**
				 * 第三步 分块上传，设置目标bucket、保存在bos上的文件名、初始化分块上传时的id、
				 * 分块的输入流、分块的大小（最后一块可以不同其他块）以及分块的编号
				 */
				UploadPartRequest uploadPartRequest = new UploadPartRequest();
				uploadPartRequest.setBucketName(bucketName);
				uploadPartRequest.setKey(destName);
				uploadPartRequest.setUploadId(uploadId);
				uploadPartRequest.setInputStream(byais);
				uploadPartRequest.setPartSize(size);
				// BOS part numbers start at 1, so loop index i maps to part i + 1.
				uploadPartRequest.setPartNumber(i + 1);
				
				UploadPartResponse uploadPartResponse = BosClientFactory.getBosClient().uploadPart(
				        uploadPartRequest);
				partETags.add(uploadPartResponse.getPartETag());
				// Progress is saved after every confirmed part, so a crash or error resumes after
				// the last part the server accepted.
				saveMultiPartInfo(file.getAbsolutePath(), partETags, bucketName, destName, uploadId);
				Log.e("uplog", "uploadBaiduCloudMultipart---> uploadPartResponse.getPartETag() = " + uploadPartResponse.getPartETag());
				if (callBack != null) {
					postLoading(callBack, partCount, i + 1);
				}
			}
			fis.close();
			
			/**
			 * 第四步 完成分块上传：用已上传分块的ETag列表调用completeMultipartUpload
			 */
			CompleteMultipartUploadRequest completeMultipartUploadRequest = new CompleteMultipartUploadRequest(
			        bucketName, destName, uploadId, partETags);

			// Completion needs every part's ETag in part order, including those restored from a
			// saved record.
			String eTag = BosClientFactory.getBosClient().completeMultipartUpload(completeMultipartUploadRequest).getETag();
			Log.e("uplog", "uploadBaiduCloudMultipart---> eTag = " + eTag);
			// The saved record is cleared once completion succeeds, so the next upload of this
			// path starts fresh.
			removeMultiPartInfo(file.getAbsolutePath());
			// A cancel that arrives during completion still yields null, even though the object
			// has been completed on the server.
			if (isMultiUploadCancel) {
				eTag = null;
			}
			return eTag;
		} catch (OutOfMemoryError e) {
			// On error, the count is decremented and the parts sent so far are saved with the
			// upload id, so the next call can resume.
			removeUploadingFile(file);
        	Log.w("uplog", "uploadBaiduCloudMultipart---> Error Message: " + e.getMessage());
        	saveMultiPartInfo(file.getAbsolutePath(), partETags, bucketName, destName, uploadId);
        } catch (Exception e) {
        	removeUploadingFile(file);
        	Log.w("uplog", "uploadBaiduCloudMultipart---> Error Message: " + e.getMessage());
        	saveMultiPartInfo(file.getAbsolutePath(), partETags, bucketName, destName, uploadId);
        };
		return null;
	}
	
	/**
	 * Progress is in part units, not bytes: a 3-part file reports current values 0 through 3 with
	 * total 3.
	 */
	private void postLoading(final RequestCallBack<String> callBack, final long total, final long current) {
		handler.post(new Runnable() {
			public void run() {
				callBack.onLoading(total, current, true);
			}
		});
	}
	
	/**
	 * Stores the record as JSON under the file's absolute path, overwriting the previous one.
	 * Serialization or storage errors are only logged, so resume data may then be stale.
	 */
	private void saveMultiPartInfo(String filePath, List<PartETag> partETags, String bucketName, String destName, String uploadId) {
		try {
			MultiPartUploadInfo uploadInfo = new MultiPartUploadInfo();
			uploadInfo.setFilePath(filePath);
			uploadInfo.setBucketName(bucketName);
			uploadInfo.setDestName(destName);
			uploadInfo.setUploadId(uploadId);
			uploadInfo.setPartETags(partETags);
			Gson gson = new Gson();
			Type type = new TypeToken<MultiPartUploadInfo>(){}.getType();
	        String infoStr = gson.toJson(uploadInfo, type);
	        Log.i("uplog", "saveMultiPartInfo---> infoStr: " + infoStr);
			EyuPreference.I().putString(filePath, infoStr);
		} catch (Exception e) {
			Log.w("uplog", "saveMultiPartInfo---> Error Message: " + e.getMessage());
		}
	}
	
	/**
	 * Returns the saved record for the path, or null. When nothing is stored, the parse yields no
	 * object and the ETag access throws; that exception, like a record with no ETag list, is
	 * caught and turned into null.
	 */
	private MultiPartUploadInfo readMultiPartInfo(String filePath) {
		MultiPartUploadInfo uploadInfo = null;
		try {
			String infoStr = EyuPreference.I().getString(filePath, "");
			Log.i("uplog", "readMultiPartInfo---> infoStr: " + infoStr);
			Gson gson = new Gson();
			Type type = new TypeToken<MultiPartUploadInfo>(){}.getType();
	        uploadInfo = gson.fromJson(infoStr, type);
	        List<PartETag> partETags = uploadInfo.getPartETags();
	        for (int i = 0; i < partETags.size(); i++) {
	        	PartETag partETag = partETags.get(i);
	        	Log.i("uplog", "readMultiPartInfo---> partNum = " + partETag.getPartNumber() + ", eTag = " + partETag.getETag());
	        }
		} catch (Exception e) {
			Log.w("uplog", "readMultiPartInfo---> Error Message: " + e.getMessage());
			uploadInfo = null;
		}
		return uploadInfo;
	}
	
	/**
	 * Drops the saved record, so the next upload of this path starts a new multipart upload.
	 */
	private void removeMultiPartInfo(String filePath) {
		EyuPreference.I().removeKey(filePath);
	}
	
	/**
	 * Stops only the local flow: in-flight work sees the flag and every file's count drops by one.
	 * The server-side multipart upload and the saved record are left intact, so the same file can
	 * resume later.
	 */
	public void cancelBaiduCloudMultipartUpload() {
		isMultiUploadCancel = true;
		removeAllUploadingFile();
	}
	
	/**
	 * Aborts a server-side multipart upload on a new thread. Errors are only logged, no callback
	 * is made, and the saved record in preferences is not removed.
	 */
	public void cancelBaiduCloudMultipartUpload(final String bucketName, final String destName, final String uploadId) {
		Log.i("uplog", "cancelBaiduCloudMultipartUpload---> bucketName = " + bucketName + ", destName = " + destName + ", uploadId = " + uploadId);
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
		    		AbortMultipartUploadRequest abortMultipartUploadRequest = new AbortMultipartUploadRequest(bucketName, destName, uploadId);
		    		BosClientFactory.getBosClient().abortMultipartUpload(abortMultipartUploadRequest);
				} catch (BceServiceException e) {
					Log.w("uplog", "cancelBaiduCloudMultipartUpload---> Error ErrorCode: " + e.getErrorCode());
					Log.w("uplog", "cancelBaiduCloudMultipartUpload---> Error RequestId: " + e.getRequestId());
					Log.w("uplog", "cancelBaiduCloudMultipartUpload---> Error StatusCode: " + e.getStatusCode());
					Log.w("uplog", "cancelBaiduCloudMultipartUpload---> Error Message: " + e.getMessage());
					Log.w("uplog", "cancelBaiduCloudMultipartUpload---> Error ErrorType: " + e.getErrorType());
				} catch (BceClientException e) {
					Log.w("uplog", "cancelBaiduCloudMultipartUpload---> Error Message: " + e.getMessage());
				}
			}
		}).start();
	}

	/**
	 * Hands the whole upload to a new CmsUploadFileManager built from these arguments.
	 */
	public void uploadCms(File file,String userId,RequestCallBack<String> callBack) {
		
		CmsUploadFileManager cmsUploadFileManager = new CmsUploadFileManager(file,userId,callBack);
		cmsUploadFileManager.upload();
		
	}
	
	/**
	 * Reads person id and name from the stored "eyu.user" object; the handle is kept in mHandler
	 * so cancelTask can stop it.
	 */
	public HttpHandler<String> uploadForImg(File file,RequestCallBack<String> callBack){
		RequestParams params = new RequestParams();
		params = addPlatformCodeAndSessionId(params);
		JyUser user = (JyUser)EyuApplication.I.readObject("eyu.user");
		params.addBodyParameter("personId",user.getPersonid());
		params.addBodyParameter("upFile",file);
		params.addBodyParameter("userName", user.getName());
		HttpUtils http = new HttpUtils();
		mHandler = http.send(HttpRequest.HttpMethod.POST,imgUpLoadUrl,
				params,
				callBack);
		return mHandler;
	}
	
	/**
	 * Cancels only the request last stored by upload or uploadForImg. The commit methods and the
	 * BOS routes are not affected.
	 */
	public void cancelTask(){
		if(mHandler != null){
			mHandler.cancel(true);
		}
	}
	public String getUploadUrl() {
		return uploadUrl;
	}

	public void setUploadUrl(String uploadUrl) {
		this.uploadUrl = uploadUrl;
	}


	/**
	 * 上传附件到作业
	 */
	public HttpHandler<String> commitHomework(File file,String userId,String hwId,RequestCallBack<String> callBack){
		// Posts the file with the user and homework ids; the handle is returned but not stored, so
		// cancelTask cannot cancel it.
		RequestParams params = new RequestParams();
		params = addPlatformCodeAndSessionId(params);
		params.addBodyParameter("userId",userId);
		params.addBodyParameter("hwId",hwId);
		params.addBodyParameter("fileData",file);
		HttpUtils http = new HttpUtils();
		return http.send(HttpRequest.HttpMethod.POST,HttpActions.COMMIT_HOMEWORK,
				params,callBack);
	}
	
	/**
	 * 上传附件到成长指南
	 */
	public HttpHandler<String> commitGuidance(File file,String userId,String userName,String pid,RequestCallBack<String> callBack){
		// Posts the file with user, name and pid fields; as with commitHomework, only the caller
		// holds the returned handle.
		Log.e("uplog", "userId = " + userId + ", userName = " + userName + ", pid = " + pid);
		RequestParams params = new RequestParams();
		params = addPlatformCodeAndSessionId(params);
		params.addBodyParameter("userId",userId);
		params.addBodyParameter("userName",userName);
		params.addBodyParameter("pid",pid);
		params.addBodyParameter("fileData",file);
		HttpUtils http = new HttpUtils();
		return http.send(HttpRequest.HttpMethod.POST,HttpActions.COMMIT_GUIDANCE_EXTRA,
				params,callBack);
	}
	
	/**
	 * 添加平台Code和会话Id
	 */
	private RequestParams addPlatformCodeAndSessionId(RequestParams params){
		// Platform codes are read under the current account name plus a suffix and default to an
		// empty string when absent. The session id comes from the stored user object, and the same
		// params instance is returned.
		params.addBodyParameter("platformCode",EyuPreference.I().getString(EyuPreference.I().getAccount()+"_platformCode", ""));
		params.addBodyParameter("loginPlatformCode",EyuPreference.I().getString(EyuPreference.I().getAccount()+"_loginPlatformCode", ""));
		params.addBodyParameter("userSessionId", ((JyUser)EyuApplication.I.readObject("eyu.user")).getUsessionid());
		return params;
	}
	
}
