/*
 * Previews a recorded video file and uploads it, either as a teacher's new homework attachment or
 * as a student's resubmission. One of the two static launchers starts the screen with an intent
 * action, a file path and a user id, and initData copies these into fields. The upload button then
 * branches on the stored action. The MediaPlayer lives only while the surface exists:
 * surfaceCreated builds and prepares it, surfaceDestroyed releases it and nulls the field, and the
 * play button toggles it. A finished upload posts a Bundle on the default EventBus, sets RESULT_OK
 * and closes the screen.
 */
package com.zbar.lib.work;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.IOException;

import net.cylalix.app.eyu.R;
import net.cylalix.app.eyu.manager.UploadFileManager;
import net.cylalix.app.eyu.ui.BaseActivity;
import net.cylalix.app.eyu.ui.loacl.media.Constant;
import net.cylalix.app.eyu.ui.work.UploadDialog;
import net.cylalix.app.eyu.ui.work.WorkUtil;
import net.cylalix.app.eyu.utils.HttpActions;
import net.cylalix.app.eyu.utils.ToastUtil;

public class QrcodeVideoUploadActivity extends BaseActivity implements View.OnClickListener,SurfaceHolder.Callback{
	/**
	 * These request codes are passed to startActivityForResult, so the caller's onActivityResult
	 * can tell which launcher started this screen.
	 */
	private static final int ACTION_1 = 100;//老师发布作业
	private static final int ACTION_2 = 101;//学生提交作业
	private SurfaceView surfaceView;
	private MediaPlayer mediaPlayer;
	/**
	 * Checked with TextUtils.isEmpty, which treats null and empty alike, because initData may
	 * overwrite it with a missing extra.
	 */
	private String mVideoPath = "";
	private String mUserId;
	private String mAction = "";
	private String mHwId;
	private UploadDialog mUploadDialog;
	
	private ImageView btnPlay;
	private ImageView imgThumb;
	private TextView btnCancel;
	private TextView btnUpload;

	/**
	 * 老师发布视频作业
	 */
	public static void launchToPublish(FragmentActivity context, String path, String userId){
		// The intent action, not the request code, is what later selects the upload branch in
		// onClick.
		Intent intent = new Intent(context, QrcodeVideoUploadActivity.class);
		intent.setAction("TEACHER_PUBLISH_HOMEWORK");
		intent.putExtra("OutputFilePath", path);
		intent.putExtra("UserId", userId);
		context.startActivityForResult(intent, ACTION_1);
	}
	
	/**
	 * 学生视频作业再次提交
	 */
	public static void launchToCommit(FragmentActivity context, String path, String userId, String hwId){
		// Uses the same extras as launchToPublish plus HwId, which initData reads only when the
		// action is the resubmission one.
		Intent intent = new Intent(context, QrcodeVideoUploadActivity.class);
		intent.setAction("STUDENT_COMMIT_HOMEWORK_AGAIN");
		intent.putExtra("OutputFilePath", path);
		intent.putExtra("UserId", userId);
		intent.putExtra("HwId", hwId);
		context.startActivityForResult(intent, ACTION_2);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video_upload);
		
		// initData runs before the surface callback is registered, so mVideoPath is already set
		// when surfaceCreated reads it.
		initData();
		initUI();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// If surfaceDestroyed has already run, the field is null and this release is skipped.
		if(mediaPlayer != null){
			mediaPlayer.stop();
			mediaPlayer.release();
		}
	}

	private void initData() {
		Intent intent = getIntent();
		if(intent != null){
			mVideoPath = getIntent().getStringExtra("OutputFilePath");
			mUserId = intent.getStringExtra("UserId");
			mAction = intent.getAction();
			if(!TextUtils.isEmpty(mAction) && mAction.equals("STUDENT_COMMIT_HOMEWORK_AGAIN")){
				mHwId = intent.getStringExtra("HwId");
			}
		}
	}
	
	private void initUI() {
		btnCancel = (TextView) findViewById(R.id.btn_cancel);
		btnCancel.setOnClickListener(this);
		btnUpload = (TextView) findViewById(R.id.btn_upload);
		btnUpload.setOnClickListener(this);
		surfaceView = (SurfaceView) findViewById(R.id.surfaceview);
		imgThumb = (ImageView) findViewById(R.id.img_thumb);
		btnPlay = (ImageView) findViewById(R.id.btn_play);
		btnPlay.setOnClickListener(this);
		
		// Playback setup waits for this callback, because the player needs a live surface holder
		// for setDisplay.
		surfaceView.getHolder().addCallback(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_cancel:
			// Cancelling deletes the recording from disk, and finishing without setResult leaves
			// the caller with RESULT_CANCELED.
			if(!TextUtils.isEmpty(mVideoPath)){//删除录制的视频
				File file = new File(mVideoPath);
				file.delete();
			}
			finish();
			break;
		case R.id.btn_upload:
			// The button stays disabled until the upload callback fires, so a second tap cannot
			// start a parallel upload; onSuccess and onFailure both turn it back on.
			btnUpload.setEnabled(false);
			mUploadDialog = new UploadDialog(QrcodeVideoUploadActivity.this,R.style.NewLoading);
			mUploadDialog.show();
			
			if(mAction.equals("TEACHER_PUBLISH_HOMEWORK")){
				teacherPublishHomework();
			}else if(mAction.equals("STUDENT_COMMIT_HOMEWORK_AGAIN")){
				studentCommitHomework();
			}
			break;
		case R.id.btn_play:
			imgThumb.setVisibility(View.GONE);
			if(mediaPlayer != null){
				if(mediaPlayer.isPlaying()){
					mediaPlayer.pause();
					btnPlay.setBackgroundResource(R.drawable.icon_video_scan_1);
				}else{
					mediaPlayer.start();
					btnPlay.setBackgroundResource(R.drawable.icon_video_scan_2);
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 老师发布作业
	 */
	private void teacherPublishHomework() {
		if(!TextUtils.isEmpty(mVideoPath)){
			UploadFileManager manager = new UploadFileManager();
			// Publishing and resubmitting post to the same upload URL and differ only in the
			// manager method they call and the extra homework id.
			manager.setUploadUrl(HttpActions.UPLOAD_PIC_BY_SCAN_QRCODE);
			File file = new File(mVideoPath);
			manager.upload(file, mUserId, new RequestCallBack<String>() {
				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					btnUpload.setEnabled(true);
					mUploadDialog.dismiss();
					// Subscribers receive this as a plain Bundle. extra_type 3 marks it as a
					// homework attachment, and work_video carries what WorkUtil.getResourceId
					// returns for the response body.
					Bundle mbBundle = new Bundle();
					mbBundle.putString("upload_status", Constant.UPLOAD_SUCCESS);
					mbBundle.putInt("extra_type", 3);//作业附件类型
					mbBundle.putString("path", mVideoPath);
					mbBundle.putString("work_video", WorkUtil.getResourceId(responseInfo.result));
					EventBus.getDefault().post(mbBundle);
					
					ToastUtil.showToast(QrcodeVideoUploadActivity.this, "视频文件上传成功");
					setResult(RESULT_OK);
					finish();
				}

				@Override
				public void onFailure(HttpException error, String msg) {
					// Failure only restores the button and closes the dialog, so the user stays on
					// this screen with the recording kept and can tap upload again.
					btnUpload.setEnabled(true);
					mUploadDialog.dismiss();
				}

				@Override
				public void onLoading(long total, long current, boolean isUploading) {
					if(isUploading){
						// The multiplication happens in long before the int cast. For example,
						// 2,500,000 of 10,000,000 bytes gives 250,000,000 / 10,000,000 = 25.
						int v = (int) (current*100/total);
						mUploadDialog.setProgress(v);
					}
					super.onLoading(total, current, isUploading);
				}
			});
		}
	}
	
	/**
	 * 学生提交作业
	 */
	private void studentCommitHomework() {
		if(!TextUtils.isEmpty(mVideoPath)){
			UploadFileManager manager = new UploadFileManager();
			manager.setUploadUrl(HttpActions.UPLOAD_PIC_BY_SCAN_QRCODE);
			File file = new File(mVideoPath);
			// Also passes mHwId, which initData sets only for the resubmission action.
			manager.commitHomework(file, mUserId, mHwId, new RequestCallBack<String>() {
				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					btnUpload.setEnabled(true);
					mUploadDialog.dismiss();
					Log.e("peng", "onSuccess, responseInfo="+responseInfo);
					if(responseInfo != null){
						Log.e("peng", "onSuccess, responseInfo.result="+responseInfo.result);
					}
					Bundle bundle = new Bundle();
					// This event uses different keys from the publishing one, SubmitSuccess and
					// ResId, so subscribers can tell the two apart by key.
					bundle.putBoolean("SubmitSuccess", true);
					bundle.putString("ResId", WorkUtil.getResourceId(responseInfo.result));
					EventBus.getDefault().post(bundle);
					
					ToastUtil.showToast(QrcodeVideoUploadActivity.this, "视频文件上传成功");
					setResult(RESULT_OK);
					finish();
				}
				
				@Override
				public void onFailure(HttpException error, String msg) {
					Log.e("peng", "onFailure, error="+msg);
					btnUpload.setEnabled(true);
					mUploadDialog.dismiss();
				}

				@Override
				public void onLoading(long total, long current, boolean isUploading) {
					if(isUploading){
						int v = (int) (current*100/total);
						mUploadDialog.setProgress(v);
					}
					super.onLoading(total, current, isUploading);
				}
			});
		}
	}

	/**
	 * SurfaceHolder.Callback
	 */
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
	}

	/**
	 * SurfaceHolder.Callback
	 */
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		mediaPlayer = new MediaPlayer();
		// prepare is synchronous, so the video is ready to start once this block passes it, and
		// the thumbnail is loaded only after that.
		mediaPlayer.reset();
		try{
			mediaPlayer.setDataSource(mVideoPath);
			mediaPlayer.setDisplay(holder);
			mediaPlayer.setLooping(false);
			mediaPlayer.setScreenOnWhilePlaying(true);
			mediaPlayer.prepare();
			// The file scheme is prefixed so ImageLoader reads the local video path.
			ImageLoader.getInstance().displayImage("file://"+mVideoPath, imgThumb);
			
			mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					// Resets the icon to the play state; a later tap calls start again, which
					// plays from the beginning after completion.
					btnPlay.setBackgroundResource(R.drawable.icon_video_scan_1);
				}
			});
		}catch(IllegalStateException e){
			e.printStackTrace();
		}catch(IOException e1){
			e1.printStackTrace();
		}
	}

	/**
	 * SurfaceHolder.Callback
	 */
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Releasing and nulling here turns the play button into a no-op until the surface is
		// created again, which builds a new player.
		if(mediaPlayer != null){
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}
}
