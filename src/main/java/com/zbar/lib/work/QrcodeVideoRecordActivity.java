/*
 * Records MP4 video from the camera and microphone, then passes the file to an upload screen
 * chosen by the intent action. When the preview surface appears, surfaceCreated opens the camera,
 * starts the preview, and unlocks the camera for MediaRecorder. It then configures 640x480 H.264
 * video with AAC audio rotated 90 degrees and prepares the recorder on a new time-stamped path. A
 * first tap on the record button starts recording; a second tap after at least 1.5 seconds stops
 * it, frees the recorder and camera, and opens the upload screen. releseRecorce frees both when
 * the surface or the activity is destroyed, when prepare fails, or when the user cancels.
 */
package com.zbar.lib.work;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;

import net.cylalix.app.eyu.R;
import net.cylalix.app.eyu.ui.BaseActivity;
import net.cylalix.app.eyu.utils.DateUtil;
import net.cylalix.app.eyu.utils.LocalFileControl;

public class QrcodeVideoRecordActivity extends BaseActivity implements OnClickListener,SurfaceHolder.Callback {
    private MediaRecorder recorder;
	private SurfaceView surfaceview;  
	private TextView btnCancel;
	private ImageView btnRecord;
	private Camera camera;
	private Chronometer chronometer;
	
    private String HwId;
    private String mUserId;
    private String mAction;

    public static void launchToPublish(Context context, String userId) {
        Intent mIntent = new Intent(context, QrcodeVideoRecordActivity.class);
        mIntent.setAction("TEACHER_PUBLISH_HOMEWORK");
        mIntent.putExtra("UserId", userId);
        context.startActivity(mIntent);
    }

    public static void launchToCommit(Context context, String userId,String hwId) {
        Intent mIntent = new Intent(context, QrcodeVideoRecordActivity.class);
        mIntent.setAction("STUDENT_COMMIT_HOMEWORK_AGAIN");
        mIntent.putExtra("UserId", userId);
        mIntent.putExtra("HwId",hwId);
        context.startActivity(mIntent);
    }

	private boolean isRecording = false;
    /**
     * Empty until surfaceCreated sets it; cancel and launchVideoUploadActivity test for empty
     * before touching the file.
     */
    private String outputFilePath = "";

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // RESULT_OK from the upload screen closes this one as well.
        if (RESULT_OK == resultCode) {
            finish();
        }
    }

    @Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		getWindow().setFormat(PixelFormat.TRANSLUCENT);
		setContentView(R.layout.activity_video_record);
        initData();
		initUI();
	}

    private void initData() {
        Intent mIntent = getIntent();
        if (mIntent != null) {
            mAction = mIntent.getAction();
            mUserId = mIntent.getStringExtra("UserId");
            HwId = mIntent.getStringExtra("HwId");
        }

    }

    private void initUI() {
		btnCancel = (TextView)findViewById(R.id.btn_cancel);
		btnCancel.setOnClickListener(this);
		btnRecord = (ImageView) findViewById(R.id.btn_record);
		btnRecord.setOnClickListener(this);
		surfaceview = (SurfaceView) findViewById(R.id.surfaceview);
		surfaceview.getHolder().addCallback(this);
		surfaceview.getHolder().setKeepScreenOn(true);
		chronometer = (Chronometer) findViewById(R.id.chronometer);
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.btn_cancel:
            // Deletes the output file, recorded or only prepared, before releasing the recorder
            // and camera.
            if (!TextUtils.isEmpty(outputFilePath)) {
                File outFile = new File(outputFilePath);
                if (outFile.exists())
                    outFile.delete();
            }
            releseRecorce();
            finish();
			break;
		case R.id.btn_record:
			// recorder is null before surfaceCreated, after a failed prepare and after a stop, so
			// taps do nothing at those times.
			if (recorder != null) {
				if (isRecording) {
					// 录制不足1.5秒时不停止
					if(SystemClock.elapsedRealtime()-chronometer.getBase()>=1500){
						// A tap under 1500 ms is ignored entirely: recording goes on and the
						// button image stays the same.
						recorder.stop();
						recorder.release();
						recorder = null;
						chronometer.stop();
						chronometer.setVisibility(View.GONE);
						// The recorder and the camera are both freed after stop.
						if (camera != null) {
							camera.release();
							camera = null;
						}
                        // Called after stop has finalized the file; launchVideoUploadActivity
                        // still checks that the file exists.
                        launchVideoUploadActivity();
                        btnRecord.setBackgroundResource(R.drawable.icon_video_record_1);
                    }
				} else {
					// Start is only valid after prepare succeeded in surfaceCreated; if prepare
					// failed, recorder is null and this is not reached.
					recorder.start();
					chronometer.setVisibility(View.VISIBLE);
					// The base is set to now so that the 1500 ms check above measures from this
					// start.
					chronometer.setBase(SystemClock.elapsedRealtime());
					chronometer.start();
					isRecording = true;
					btnRecord.setBackgroundResource(R.drawable.icon_video_record_2);
				}
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		releseRecorce();
	}
	
	/**
	 * Acts only when both recorder and camera exist. stop is called only while recording, because
	 * MediaRecorder.stop throws if start was never called, and the camera is released after the
	 * recorder that used it.
	 */
	void releseRecorce(){
		 chronometer.setVisibility(View.GONE);
		 if (recorder != null && camera != null) {
	            if (isRecording) {
	                recorder.stop();
	                chronometer.stop();
	                isRecording = false;
	            }
	            recorder.release();
	            recorder = null;
	            camera.stopPreview();
	            camera.release();
	            camera = null;
	        }
	}
    private void launchVideoUploadActivity() {
        // Does nothing when the file is missing or the action is neither publish nor commit.
        if (!TextUtils.isEmpty(outputFilePath) && (new File(outputFilePath).exists())) {
            if (mAction != null) {
                if (mAction.equals("TEACHER_PUBLISH_HOMEWORK")) {
                    QrcodeVideoUploadActivity.launchToPublish(this, outputFilePath, mUserId);
                }
                else if (mAction.equals("STUDENT_COMMIT_HOMEWORK_AGAIN")) {
                    QrcodeVideoUploadActivity.launchToCommit(this, outputFilePath, mUserId, HwId);
                }
            }
        }
    }

	@Override
	public void surfaceChanged(SurfaceHolder arg0, int arg1, int arg2, int arg3) {

	}

	@SuppressLint("InlinedApi")
	@Override
	public void surfaceCreated(SurfaceHolder arg0) {
		// Runs each time the surface appears, including a return after surfaceDestroyed released
		// everything, so each visit gets a fresh camera, recorder and output path.
		recorder = new MediaRecorder();
		recorder.reset();
		camera = Camera.open();
        // 预览旋转九十度，竖屏显示
        camera.setDisplayOrientation(90);
        Camera.Parameters p = camera.getParameters();
        if (p.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
            p.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
        } else if (p.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
            p.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
        }
        p.setPreviewSize(640, 480);
        camera.setParameters(p);
        try {
            camera.setPreviewDisplay(arg0);
        } catch (IOException e1) {
            e1.printStackTrace();
        }
        camera.startPreview();
        // unlock must follow startPreview and come before setCamera, so MediaRecorder can take
        // over the camera.
        camera.unlock();
        recorder.setCamera(camera);
        recorder.setPreviewDisplay(arg0.getSurface());
        // These setters follow MediaRecorder's required order: sources, then output format, then
        // encoders and sizes, then output file and prepare.
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        recorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        recorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
        // 视频尺寸
        recorder.setVideoSize(640, 480);
        // 视频比特率
        recorder.setVideoEncodingBitRate(512 * 1024);
		recorder.setOrientationHint(90);// 视频旋转九十度
		outputFilePath = LocalFileControl.getInstance(this).getVideoPath() + "/"
        		  + DateUtil.getCurDateString2() + ".mp4";
		recorder.setOutputFile(outputFilePath);
		try {
			// On failure, releseRecorce nulls recorder and camera, so record taps are ignored
			// afterward.
			recorder.prepare();
		} catch (IllegalStateException e) {
			e.printStackTrace();
			releseRecorce();
		} catch (IOException e) {
			e.printStackTrace();
			releseRecorce();
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder arg0) {
		// The recorder and camera are released here and set up again in surfaceCreated.
		releseRecorce();
		// Cleared after release so the next surfaceCreated starts in the not-recording state.
		isRecording = false;
	}
}
