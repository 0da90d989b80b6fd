package com.cylalix.app.educloud.qrcodescan;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.cylalix.app.educloud.entity.QrcodeWork;
import com.cylalix.app.educloud.work.UploadWorkBean;
import com.cylalix.app.ui.BaseActivity;
import com.cylalix.app.ui.widget.UploadDialog;
import com.cylalix.app.utils.FileUtil;
import com.cylalix.app.utils.HttpActions;
import com.cylalix.app.utils.ToastUtil;
import com.cylalix.app.utils.UserInfo;
import com.cylalix.eduCloud.R;

import de.greenrobot.event.EventBus;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Films the answer to a scanned homework code with the device camera, uploads the video and then
 * hands it in as the answer to that question.
 */
public class QrcodeVideoRecordActivity extends BaseActivity {

	/**
	 * Tells the camera result apart in onActivityResult.
	 */
	private static final int REQUEST_VIDEO = 1;

	private QrcodeWork mQrcodeWork;
	private String mVideoPath;
	private UploadDialog mUploadDialog;

	public static void launchToCommit(Context context, QrcodeWork qrcodeWork) {
		Intent intent = new Intent(context, QrcodeVideoRecordActivity.class);
		intent.putExtra("QrcodeWork", qrcodeWork);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mQrcodeWork = (QrcodeWork) getIntent().getSerializableExtra("QrcodeWork");
		mUploadDialog = new UploadDialog(this, R.style.Loading);
		// After recreation the camera is already open and its result is still due, so only the
		// path is restored and no second camera starts.
		if (savedInstanceState != null) {
			mVideoPath = savedInstanceState.getString("video_path");
			return;
		}
		// The path is chosen before launch so onActivityResult can check the file.
		mVideoPath = FileUtil.getHomeworkPath() + File.separator + System.currentTimeMillis() + ".mp4";
		Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(mVideoPath)));
		startActivityForResult(intent, REQUEST_VIDEO);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// This activity may be recreated while the camera app is in front, and the path must
		// survive that.
		outState.putString("video_path", mVideoPath);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode != REQUEST_VIDEO) {
			return;
		}
		// RESULT_OK alone is not enough. The file must also exist.
		if (resultCode == RESULT_OK && new File(mVideoPath).exists()) {
			uploadVideo();
		} else {
			finish();
		}
	}

	/**
	 * Step one of two: posts the video with the user id; the reply's "fid" names the file for the
	 * answer.
	 */
	private void uploadVideo() {
		RequestParams params = new RequestParams();
		params.addBodyParameter("userId", UserInfo.getUserinfo().getUserId());
		params.addBodyParameter("fileData", new File(mVideoPath));
		new HttpUtils().send(HttpRequest.HttpMethod.POST, HttpActions.UPLOAD_RESOURCE_BY_SCAN_QRCODE, params,
				new RequestCallBack<String>() {
					@Override
					public void onStart() {
						mUploadDialog.show();
					}

					@Override
					public void onLoading(long total, long current, boolean isUploading) {
						// A total of 0 would divide by zero. Long math gives 512 of 1024 as 50.
						if (isUploading && total > 0) {
							int progress = (int) (100 * current / total);
							mUploadDialog.setProgress(progress);
							if (progress == 100) {
								mUploadDialog.setCurrent(1);
							}
						}
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						mUploadDialog.dismiss();
						try {
							// A reply without "fid", or one that is not JSON, ends in the failure
							// toast.
							commitWork(new JSONObject(responseInfo.result).getString("fid"));
						} catch (JSONException e) {
							ToastUtil.showLongToast(getApplicationContext(), "视频提交失败,请重新提交!");
							finish();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						mUploadDialog.dismiss();
						ToastUtil.showToast(getApplicationContext(), getString(R.string.msg_nonetwork));
						finish();
					}
				});
	}

	/**
	 * Step two: hands the uploaded file in as the answer to the scanned question.
	 */
	private void commitWork(String fid) {
		UploadWorkBean bean = new UploadWorkBean();
		// homeworkId is set only when non-empty. Otherwise the bean keeps its own value.
		if (!TextUtils.isEmpty(mQrcodeWork.homeworkId)) {
			bean.homeworkId = mQrcodeWork.homeworkId;
		}
		bean.userId = UserInfo.getUserinfo().getUserId();
		bean.userName = UserInfo.getUserinfo().getUserName();
		bean.classId = UserInfo.getUserinfo().getClassId();
		bean.className = UserInfo.getUserinfo().getClassName();
		// The question's lesson, page and question come from the scanned code.
		bean.lessonId = mQrcodeWork.data.resCodeInfo.lessonId;
		bean.pageId = mQrcodeWork.data.resCodeInfo.pageId;
		bean.queId = mQrcodeWork.data.resCodeInfo.queId;
		bean.fileFid = fid;
		RequestParams params = new RequestParams();
		// The whole bean travels as one JSON "answer" parameter.
		params.addBodyParameter("answer", new Gson().toJson(bean));
		new HttpUtils().send(HttpRequest.HttpMethod.POST, HttpActions.UPLOAD_MY_QRCODE_ANSWER, params,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						// An unreadable reply leaves result null, which falls to the failure
						// message.
						String result = null;
						try {
							result = new JSONObject(responseInfo.result).getString("result");
						} catch (JSONException e) {
							e.printStackTrace();
						}
						if ("000000".equals(result)) {
							// Subscribers match on this exact text, so it must keep its spelling.
							EventBus.getDefault().post("sumbithomeworknotify");
							ToastUtil.showLongToast(getApplicationContext(), "视频提交成功");
						} else if ("100402".equals(result)) {
							ToastUtil.showLongToast(getApplicationContext(), "该题属于视频题，老师未布置，不需要提交!");
						} else {
							ToastUtil.showLongToast(getApplicationContext(), "视频提交失败,请重新提交!");
						}
						// The screen closes whatever the result, so a retry means scanning again.
						finish();
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						ToastUtil.showToast(getApplicationContext(), getString(R.string.msg_nonetwork));
						finish();
					}
				});
	}
}
