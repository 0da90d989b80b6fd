/*
 * Shows a local image and uploads a compressed copy of it. The screen opens in publish mode, which
 * carries a QrcodeWork, or in commit-again mode, which carries a homework id; the intent action
 * decides which extras are read. On upload, onClick checks the network, shows a progress dialog
 * and starts the upload. On success it posts a Bundle through EventBus and reads fid from the JSON
 * reply. If a QrcodeWork was passed, commintWork then submits the answer with that fid. mLoading
 * is true while an upload runs and decides whether Back asks before leaving.
 */
package com.zbar.lib.work;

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

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;

import net.cylalix.app.eyu.EyuApplication;
import net.cylalix.app.eyu.R;
import net.cylalix.app.eyu.entity.JyUser;
import net.cylalix.app.eyu.entity.QrcodeWork;
import net.cylalix.app.eyu.manager.CommintQrcodeResoureManager;
import net.cylalix.app.eyu.manager.CommintQrcodeWorkManager;
import net.cylalix.app.eyu.ui.BaseActivity;
import net.cylalix.app.eyu.ui.archives.utils.CompressImage;
import net.cylalix.app.eyu.ui.loacl.media.Constant;
import net.cylalix.app.eyu.ui.work.UploadDialog;
import net.cylalix.app.eyu.ui.work.WorkUtil;
import net.cylalix.app.eyu.utils.NetWorkUtil;
import net.cylalix.app.eyu.utils.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class ImagePreviewQrcodeActivity extends BaseActivity implements View.OnClickListener {

	private String mImgPath;
	private String mUserId;
	private ImageView mImageView;
	private TextView mCancelButton;
	private TextView mUploadButton;
	private UploadDialog mUploadDialog;
	/**
	 * Scratch list, cleared and refilled with the single image path before each compression call.
	 */
	private ArrayList<String> photos = new ArrayList<String>();
	private boolean mLoading = false;
	private String mHwId;
	private String mAction="";
	QrcodeWork mQrcodeWork;
	/**
	 * Set from the upload reply and read by commintWork.
	 */
	private String fid;

	/**
	 * The QrcodeWork goes in as an extra and initData reads it back with getSerializableExtra.
	 */
	public static void launchToPublish(Context context, String imgPath, String userId,QrcodeWork mQrcodeWork) {
		Intent intent = new Intent(context, ImagePreviewQrcodeActivity.class);
		intent.setAction("TEACHER_PUBLISH_HOMEWORK");
		intent.putExtra("ImgPath", imgPath);
		intent.putExtra("UserId", userId);
		intent.putExtra("QrcodeWork", mQrcodeWork);
		context.startActivity(intent);
	}

	/**
	 * Passes no QrcodeWork, so mQrcodeWork is null and the answer-submission step after upload is
	 * skipped.
	 */
	public static void launchToCommit(Context context, String imgPath, String userId, String hwId) {
		Intent intent = new Intent(context, ImagePreviewQrcodeActivity.class);
		intent.setAction("STUDENT_COMMIT_HOMEWORK_AGAIN");
		intent.putExtra("ImgPath", imgPath);
		intent.putExtra("UserId", userId);
		intent.putExtra("HwId", hwId);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.work_img_preview);
		// initData and initUI must run first, because previewImg needs both mImgPath and
		// mImageView.
		initData();
		initUI();
		previewImg(mImgPath);
	}
	private void initData() {
		Intent intent = getIntent();
		if (intent != null) {
			mImgPath = intent.getStringExtra("ImgPath");
			mUserId = intent.getStringExtra("UserId");
			mQrcodeWork=(QrcodeWork) intent.getSerializableExtra("QrcodeWork");
			mAction = intent.getAction();
			// mHwId is read only for the commit-again action and stays null otherwise.
			if(!TextUtils.isEmpty(mAction)){
				if(mAction.equals("STUDENT_COMMIT_HOMEWORK_AGAIN")){
					mHwId = intent.getStringExtra("HwId");
				}
			}
		}
	}
	
	private void initUI() {
		mCancelButton = (TextView) findViewById(R.id.btn_cancel);
		mUploadButton = (TextView) findViewById(R.id.upload);
		mImageView = (ImageView) findViewById(R.id.img);
		mCancelButton.setOnClickListener(this);
		mUploadButton.setOnClickListener(this);
	}
	
	

	private void previewImg(String path) {
		if (!TextUtils.isEmpty(path)) {
			ImageLoader.getInstance().displayImage("file://" + path, mImageView, net.cylalix.app.eyu.EyuApplication.defaultOptions());	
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
			if(NetWorkUtil.isAvailable(this)) {
				// upLoadPic only shows the dialog and sets the loading state. It runs first so
				// that mUploadDialog exists before the upload callbacks use it.
				upLoadPic();
				studentCommitHomework();
			} else {
				Toast.makeText(this, R.string.network_offline, Toast.LENGTH_LONG).show();
			}
			
		}
	}
	/**
	 * Returns the first compressed path, or the original path when compression returns null or an
	 * empty list.
	 */
	private String changeCompressPath() {
		String newPath=mImgPath;
		photos.clear();
		photos.add(mImgPath);
		ArrayList<String> compressPath = CompressImage.compressedImagesPaths(photos);
		if (compressPath != null&& compressPath.size()>0) {
			newPath=compressPath.get(0);
		}
		return newPath;
	}
	
	private void upLoadPic() {
		mUploadDialog = new UploadDialog(this,R.style.NewLoading);
		mUploadDialog.show();
		mUploadDialog.setTotal(1);
		mUploadButton.setEnabled(false);
		mLoading = true;
	}

	private void sendSuccessMsg(String resource) {
		Bundle mbBundle = new Bundle();
		mbBundle.putString("upload_status", Constant.UPLOAD_SUCCESS);
		String resourceId = WorkUtil.getResourceId(resource);
		mbBundle.putString("work_pic", resourceId);
		mbBundle.putString("path", mImgPath);
		mbBundle.putInt("extra_type", 1);
		
		EventBus.getDefault().post(mbBundle);
		if(!TextUtils.isEmpty(resourceId))
		ToastUtil.showToast(this, "图片文件上传成功");
		
	}
	/**
	 * Subscribers tell this Bundle apart by its SubmitSuccess key. The toast appears only when a
	 * resource id was extracted.
	 */
	private void sendSubmitSuccessMsg(String resource) {
		Bundle mbBundle = new Bundle();
		mbBundle.putBoolean("SubmitSuccess", true);
		String resourceId = WorkUtil.getResourceId(resource);
		mbBundle.putString("ResId", resourceId);
		EventBus.getDefault().post(mbBundle);
		if(!TextUtils.isEmpty(resourceId))
		ToastUtil.showToast(this, "图片文件上传成功");
	}

	private void studentCommitHomework() {
		CommintQrcodeResoureManager mCommintQrcodeResoureManager = new CommintQrcodeResoureManager();
		// Compression finishes before the upload starts.
		File file = new File(changeCompressPath());
		
		mCommintQrcodeResoureManager.upload(file, mUserId, new RequestCallBack<String>(){
		
		@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				Log.e("QrcodeUpload", "onSuccess, responseInfo="+responseInfo);
				if(responseInfo != null) {
					Log.e("QrcodeUpload", "onSuccess, responseInfo.result="+responseInfo.result);
					// The success event is posted and the dialog closed before the reply is
					// parsed. If "fid" is absent, the exception is printed and fid keeps its
					// previous value.
					sendSubmitSuccessMsg(responseInfo.result);
					mUploadDialog.dismiss();
					mLoading = false;
					try {
						JSONObject mObject = new JSONObject(responseInfo.result);
						fid = mObject.getString("fid");
						System.out.println("sid = "+fid);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// Only publish mode carries a QrcodeWork, so only publish mode submits an
					// answer.
					if (mQrcodeWork != null) {
						commintWork();
					}
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				Log.e("QrcodeUpload", "onFailure, error="+msg);
				ToastUtil.showToast(ImagePreviewQrcodeActivity.this, "图片文件上传失败");
				mUploadDialog.dismiss();
				// A failed upload closes the screen.
				finish();
				mLoading = false;
			}
			
			@Override
			public void onLoading(long total, long current, boolean isUploading) {
				if (isUploading) {
					Log.e("QrcodeUpload", "onLoading, progress="+(100*current/total)+"%");
					// Integer percent, computed with long math before the cast: 512 of 2048 bytes
					// gives 25. At 100 the dialog's count becomes 1 of the total of 1.
					int progress=(int)((100*current/total));
					mUploadDialog.setProgress(progress);
					if(progress==100){
						mUploadDialog.setCurrent(1);
					}
					
				
				}
				super.onLoading(total, current, isUploading);
			}
		
		});
	}
	/**
	 * Reads the stored user object and sends the user's ids and class together with the lesson,
	 * page and question ids from mQrcodeWork and the uploaded fid.
	 */
	void commintWork(){
		   JyUser jyUser = (JyUser) EyuApplication.I.readObject("eyu.user");
		   CommintQrcodeWorkManager mCommintQrcodeWorkManager = new CommintQrcodeWorkManager();
		   mCommintQrcodeWorkManager.uploadPicWork(jyUser.getPersonid(), jyUser.getName(),jyUser.getPlatformCode(), 
				    mQrcodeWork.data.resCodeInfo.lessonId, mQrcodeWork.data.resCodeInfo.pageId,
				    mQrcodeWork.data.resCodeInfo.queId,jyUser.getClassid(), jyUser.getClassname(), fid,"",new RequestCallBack<String>(){

					@Override
					public void onSuccess(
							ResponseInfo<String> responseInfo) {
						System.out.println("yes ="+responseInfo.result);
						 try {
							JSONObject jsonObject = new JSONObject(responseInfo.result);
							String result = jsonObject.getString("result");
							System.out.println("result = "+result);
							// Only this exact result string shows the success toast and closes the
							// screen; any other value shows the failure toast and the screen stays
							// open.
							if(result.equals("000000")){
								ToastUtil.showToast(ImagePreviewQrcodeActivity.this, "提交答题成功");
								finish();
							}
							else {
								ToastUtil.showToast(ImagePreviewQrcodeActivity.this, "提交答题失败");
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(HttpException error,
							String msg) {
					}
					   
				   });
		   
	   }

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back goes through the same path as the cancel button, and the key event is consumed.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			keyBackClicked();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void keyBackClicked() {
		if (mLoading) {
			showInterruptDialog();
		} else {
			finish();
		}
	}

	/**
	 * "Cancel" closes the prompt and shows the upload dialog again; "OK" clears mLoading and
	 * closes the screen.
	 */
	private void showInterruptDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("当前任务正在上传中，您确定要放弃吗?");
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				arg0.dismiss();
				if (mUploadDialog != null) {
					mUploadDialog.show();
				}
			}
		});
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				mLoading = false;
				finish();
			}
		});
		builder.show();
	}
}
