/*
 * Shows a local image chosen for a scanned question and, when the user taps upload, submits it in
 * two chained HTTP POSTs. The first sends the image, compressed when possible, as multipart data
 * with the user id. It reads the server's "fid" from the response. Only that success callback
 * calls commintWork, which posts a JSON answer combining fid, the scanned QrcodeWork ids and the
 * signed-in user's details. mLoading, fid and mUploadDialog are shared across these steps and the
 * back-key handling, which asks for confirmation while mLoading is set.
 */
package com.cylalix.app.educloud.qrcodescan;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.cylalix.app.educloud.entity.QrcodeWork;
import com.cylalix.app.educloud.work.UploadWorkBean;
import com.cylalix.app.educloud.work.WorkUtil;
import com.cylalix.app.log.LogUtil;
import com.cylalix.app.ui.BaseActivity;
import com.cylalix.app.ui.widget.UploadDialog;
import com.cylalix.app.utils.CompressImage;
import com.cylalix.app.utils.HttpActions;
import com.cylalix.app.utils.NetWorkUtil;
import com.cylalix.app.utils.ToastUtil;
import com.cylalix.app.utils.UserInfo;
import com.cylalix.eduCloud.R;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ImagePreviewQrcodeActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Starts this screen; the three extra keys must match those read in initData, and QrcodeWork
     * travels as a Serializable extra.
     */
    public static void launchToCommit(Context context, String imgPath,String userId, QrcodeWork mQrcodeWork ) {
        Intent intent = new Intent(context, ImagePreviewQrcodeActivity.class);
        intent.putExtra("ImgPath", imgPath);
        intent.putExtra("UserId", userId);
        intent.putExtra("QrcodeWork", mQrcodeWork);
        context.startActivity(intent);
    }

    private String mImgPath;
    private TextView mCancelButton;
    private TextView mUploadButton;
    QrcodeWork mQrcodeWork;
    private ImageView mImageView;

    private ArrayList<String> photos = new ArrayList<String>();

    private UploadDialog mUploadDialog;
    private String mUserId;
    private boolean mLoading = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.work_img_preview);
        // initData must run first because previewImg reads mImgPath, and initUI must come before
        // previewImg because it looks up mImageView.
        initData();
        initUI();
        previewImg(mImgPath);
    }

    private void initData() {
        Intent intent = getIntent();
        // When there is no intent the fields stay null, and previewImg then skips the empty path.
        if (intent != null) {
            mImgPath = intent.getStringExtra("ImgPath");
            mUserId = intent.getStringExtra("UserId");
            mQrcodeWork = (QrcodeWork) intent.getSerializableExtra("QrcodeWork");
        }
    }

    private void initUI() {
        mCancelButton = (TextView) findViewById(R.id.btn_cancel);
        mUploadButton = (TextView) findViewById(R.id.upload);
        mImageView = (ImageView) findViewById(R.id.img);

        mCancelButton.setOnClickListener(this);
        mUploadButton.setOnClickListener(this);
        mUploadDialog = new UploadDialog(this, R.style.Loading);
    }


    private void previewImg(String imgPath) {
        if (!TextUtils.isEmpty(imgPath)) {
            BitmapUtils bitmaputils = new BitmapUtils(this);
            bitmaputils.display(mImageView, "file://" + imgPath);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_cancel) {
            keyBackClicked();
        } else if (v.getId() == R.id.upload) {
            // upLoadPic only disables the button and sets mLoading; it runs before
            // studentCommitHomework so the flag is already set when the request's callbacks fire.
            if (NetWorkUtil.isAvailable(this)) {
                upLoadPic();
                studentCommitHomework();
            } else {
                Toast.makeText(this, R.string.network_offline, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * @brief 压缩上传的图片.
     */
    private String changeCompressPath() {
        // Starts from the original path so the uncompressed image is sent when compression returns
        // null or an empty list.
        String imgPath = mImgPath;
        // The list is cleared so it holds exactly one path, which makes element 0 of the
        // compressed result the match for mImgPath.
        photos.clear();
        photos.add(mImgPath);
        ArrayList<String> compressList = CompressImage.compressedImagesPaths(photos);
        if (compressList != null && compressList.size() > 0) {
            imgPath = compressList.get(0);
        }
        return imgPath;
    }


    /**
     * Set by the first upload's success callback and read by commintWork as the answer's fileFid.
     */
    private String fid;

    private void upLoadPic() {
        mUploadButton.setEnabled(false);
        mLoading = true;
    }

    private void sendSubmitSuccessMsg(String result) {
        // This local fid shadows the field and is used only to decide whether to show the success
        // toast.
        String fid = WorkUtil.getResourceId(result);
        if (!TextUtils.isEmpty(fid)) {
            ToastUtil.showToast(getApplicationContext(), "图片提交成功");
        }
    }
    private void studentCommitHomework() {
    	// Compression happens here, on the thread that handled the click, before the request is
    	// built.
    	File file = new File(changeCompressPath());
        HttpUtils http = new HttpUtils();
        RequestParams params = new RequestParams();
        params.addBodyParameter("userId", mUserId);
        params.addBodyParameter("fileData", file);
        http.send(HttpRequest.HttpMethod.POST, HttpActions.UPLOAD_RESOURCE_BY_SCAN_QRCODE, params, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				Log.e("peng", "onSuccess, responseInfo=" + responseInfo);
				if (responseInfo != null) {
					Log.e("peng", "onSuccess, responseInfo.result=" + responseInfo.result);
					sendSubmitSuccessMsg(responseInfo.result);
					mUploadDialog.dismiss();
					// mLoading is cleared once the image upload succeeds, so pressing back during
					// the answer request finishes without the confirm dialog.
					mLoading = false;

					try {
						JSONObject mObject = new JSONObject(responseInfo.result);
						// getString throws when "fid" is absent or the body is not JSON, which
						// skips commintWork, so the answer is posted only after a fid has been
						// read.
						fid = mObject.getString("fid");

						System.out.println("sid = " + fid);

						commintWork();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				Log.e("peng", "onFailure, error=" + msg);
				ToastUtil.showToast(getApplicationContext(), getString(R.string.msg_nonetwork));
				mUploadDialog.dismiss();

				mLoading = false;
			}

			@Override
			public void onStart() {
				mUploadDialog.show();
			}

			@Override
			public void onLoading(long total, long current, boolean isUploading) {
				if (isUploading) {
					Log.e("peng", "onLoading, progress=" + (100 * current / total) + "%");
					// The value is multiplied by 100 before dividing so integer division keeps the
					// percentage, e.g. current 500 of total 2000 gives 50000 / 2000 = 25.
					int progress = (int) (100 * current / total);
					mUploadDialog.setProgress(progress);
					if (progress == 100) {
						mUploadDialog.setCurrent(1);
					}
				}

			}
		});
	}

    /**
     * Builds and posts the answer record; it reads mQrcodeWork.data.resCodeInfo, so the QrcodeWork
     * passed in must carry that nested data.
     */
    void commintWork() {

		RequestParams params = new RequestParams();

		Gson mg = new Gson();
		UploadWorkBean mUploadWorkBean = new UploadWorkBean();

		// homeworkId is copied only when non-empty; otherwise the bean keeps whatever default
		// UploadWorkBean gives it.
		if (!TextUtils.isEmpty(mQrcodeWork.homeworkId)) {
			mUploadWorkBean.homeworkId = mQrcodeWork.homeworkId;
		}

        mUploadWorkBean.userId = UserInfo.getUserinfo().getUserId();
        mUploadWorkBean.lessonId = mQrcodeWork.data.resCodeInfo.lessonId;
        mUploadWorkBean.pageId = mQrcodeWork.data.resCodeInfo.pageId;
        mUploadWorkBean.queId = mQrcodeWork.data.resCodeInfo.queId;
        mUploadWorkBean.userName = UserInfo.getUserinfo().getUserName();
		mUploadWorkBean.classId = UserInfo.getUserinfo().getClassId();
        mUploadWorkBean.className = UserInfo.getUserinfo().getClassName();
        mUploadWorkBean.fileFid = fid;

		try {

			// Gson turns the bean into one JSON string, sent as the single "answer" form field.
			String json2 = mg.toJson(mUploadWorkBean);
			params.addBodyParameter("answer", json2);

   	    	LogUtil.lsw(json2);
		} catch (Exception e) {
			e.printStackTrace();
		}

		HttpUtils http = new HttpUtils();

		http.send(HttpRequest.HttpMethod.POST,
				HttpActions.UPLOAD_MY_QRCODE_ANSWER,
				params, new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {

						System.out.println("yes =" + responseInfo.result);

						try {
							JSONObject jsonObject = new JSONObject(responseInfo.result);
							String result = jsonObject.getString("result");

							System.out.println("result = " + result);
							// "000000" notifies subscribers, shows success and closes; "100402"
							// shows that the question was not assigned and also closes; any other
							// code shows a retry message and leaves the screen open.
							if (result.equals("000000")) {

								// EventBus posts a plain String, so it reaches subscribers that
								// take String events.
								EventBus.getDefault().post("sumbithomeworknotify");
								ToastUtil.showLongToast(
										getApplicationContext(), "图片提交成功");
								finish();
							} else if (result.equals("100402")) {
								ToastUtil.showLongToast(
										getApplicationContext(), "该题属于图片题，老师未布置，不需要提交!");
								finish();
							} else {
								ToastUtil.showLongToast(
										getApplicationContext(), "图片提交失败,请重新提交!");
							}

						} catch (JSONException e) {
							// A body that is not JSON, or lacks "result", lands here with no
							// message shown to the user.
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {

						ToastUtil.showToast(getApplicationContext(),
								getString(R.string.msg_nonetwork));
					}
				});

	}

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed by returning true, so the activity closes only through keyBackClicked.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            keyBackClicked();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void keyBackClicked() {
        // While an upload is marked as running, the user must confirm before leaving; otherwise
        // the screen closes at once.
        if (mLoading) {
            showInterruptDialog();
        } else {
            finish();
        }
    }

    /**
     * @brief Display the confirm dialog.
     */
    private void showInterruptDialog() {
        AlertDialog.Builder isExit = new AlertDialog.Builder(this);
        isExit.setMessage("当前任务正在上传中，您确定要放弃吗?");
        // Cancel shows the upload progress dialog again, because the confirm dialog is shown on
        // top of it.
        isExit.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog1, int which) {
                dialog1.dismiss();
                if (mUploadDialog != null) {
                    mUploadDialog.show();
                }
            }
        });
        isExit.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // The flag is cleared before finish, so the choice to give up is recorded before
                // the activity closes.
                mLoading = false;
                finish();
            }
        });
        isExit.show();
    }


}
