/*
 * Records an MP4 from the camera and microphone, shows a live preview in a SurfaceView, then opens
 * the clip in VideoUploadActivity and returns its path to the caller. Creating the surface
 * triggers a permission check. On success the camera and MediaRecorder are opened, configured and
 * prepared with an output file named from the current date. The record button toggles start and
 * stop, and after a stop the file is size-checked, scanned and opened in the upload screen. The
 * camera and recorder are released both when the surface is destroyed and in onDestroy, and their
 * null checks let that happen twice.
 */
package net.cylalix.app.eyu.ui.loacl.media.video;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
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
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.List;

import net.cylalix.app.eyu.R;
import net.cylalix.app.eyu.log.Log;
import net.cylalix.app.eyu.ui.BaseActivity;
import net.cylalix.app.eyu.utils.DateUtil;
import net.cylalix.app.eyu.utils.LocalFileControl;

public class VideoRecordActivity extends BaseActivity implements View.OnClickListener, SurfaceHolder.Callback {
    /**
     * Passed to checkPermissions and matched in both permission callbacks, so only this request
     * builds the recorder.
     */
    public static final int PERMISSION_REQUESTCODE_CAMERA_VIDEO = 101;
    private TextView btnCancel;
    private ImageView btnRecord;
    private SurfaceView surfaceview;
    private MediaRecorder recorder;
    private Chronometer chronometer;
    /**
     * Chooses whether a record tap starts or stops, and whether releaseMediaRecorder calls stop
     * first.
     */
    private boolean isRecording = false;
    /**
     * Stays empty until recorder setup succeeds; cancel, the size check and the returned result
     * all read it.
     */
    private String outputFilePath = "";
    /**
     * Unlocked and handed to the recorder during setup; releaseMediaRecorder locks it again before
     * releaseCamera frees it.
     */
    private Camera camera;

    /**
     * Requested together each time the preview surface is created.
     */
    final String[] permissions_camera = new String[]{
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
    };
    /**
     * A file with zero available bytes counts as a failed recording: a toast is shown, the
     * activity finishes and false is returned. An IOException, such as a missing file, leaves the
     * result true.
     */
    private boolean checkMp4Workable(){
        boolean ret = true;
        File f = new File(outputFilePath);
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(f);
            int len = fis.available();
            if (len==0){
                ret = false;
                Toast.makeText(VideoRecordActivity.this, "录像失败,请检查是否打开录音权限", Toast.LENGTH_SHORT).show();
                fis.close();
                fis = null;
                finish();
            }else{
                ret = true;
            }
        } catch (IOException e) {
        }
        return ret;
    }

    /**
     * The caller receives the recorded path in the "outputFilePath" extra once the upload screen
     * returns OK.
     */
    public static void launch(Activity context) {
        Intent intent = new Intent(context, VideoRecordActivity.class);
        context.startActivityForResult(intent, VideoChooseActivity.RESULT_VIDEO_RECORD);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The request code is not checked. An OK result from the upload screen's next button
        // forwards the recorded path and closes this screen.
        if (resultCode == RESULT_OK) {
            Intent intent = new Intent();
            intent.putExtra("outputFilePath", outputFilePath);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFormat(PixelFormat.TRANSPARENT);
        setContentView(R.layout.activity_video_record);
        initUI();
    }

    private void initUI() {
        btnCancel = (TextView) findViewById(R.id.btn_cancel);
        btnCancel.setOnClickListener(this);
        btnRecord = (ImageView) findViewById(R.id.btn_record);
        btnRecord.setOnClickListener(this);
        surfaceview = (SurfaceView) findViewById(R.id.surfaceview);
        // Surface callbacks drive setup: surfaceCreated requests permissions, and the recorder
        // exists only after they succeed.
        surfaceview.getHolder().addCallback(this);
        //保持屏幕常亮
        surfaceview.getHolder().setKeepScreenOn(true);
        chronometer = (Chronometer) findViewById(R.id.chronometer);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_cancel:
                // The output path is fixed during prepare, so a file may already exist even if
                // recording never started; cancel removes it.
                if (!TextUtils.isEmpty(outputFilePath)) {
                    //删除遗留视频
                    File file = new File(outputFilePath);
                    if (file.exists()) {
                        file.delete();
                    }
                }
                finish();
                break;
            case R.id.btn_record:
                // Taps before the recorder is prepared are ignored.
                if (recorder != null) {
                    if (!isRecording) {

                        try {
                            recorder.start();
                        }catch (Exception e){
                            Toast.makeText(VideoRecordActivity.this, "开启录像失败\n请检查是否打开相关权限", Toast.LENGTH_SHORT).show();
                            finish();
                        }
                        chronometer.setVisibility(View.VISIBLE);
                        // The base is reset so the stop branch can measure recording time against
                        // it.
                        chronometer.setBase(SystemClock.elapsedRealtime());
                        chronometer.start();
                        isRecording = true;
                        btnRecord.setBackgroundResource(R.drawable.icon_video_record_2);
                    } else {
                        // A stop tap less than 1.5 s after start is ignored. For example, with a
                        // base of 10000 ms, a tap at 11200 gives 1200 < 1500 and recording
                        // continues, while a tap at 11600 stops it.
                        if ((SystemClock.elapsedRealtime() - chronometer.getBase()) < 1500){
                            return;
                        }
                        // Stop errors are swallowed; checkMp4Workable then judges the recording by
                        // the file's size.
                        try {
                            recorder.stop();
                        } catch (Exception e) {
                        }
                        chronometer.stop();
                        chronometer.setVisibility(View.GONE);
                        // When the file is empty, checkMp4Workable has already shown a toast and
                        // finished the activity.
                        if(checkMp4Workable()) {
                            if (!TextUtils.isEmpty(outputFilePath) && new File(outputFilePath).exists()) {
                                VideoUtils.scanFileAsync(VideoRecordActivity.this, outputFilePath);
                            }
                            // Once the upload screen returns OK, onActivityResult hands the path
                            // back to this screen's caller.
                            launchVideoUploadActivity();
                        }
                        btnRecord.setBackgroundResource(R.drawable.icon_video_record_1);
                    }
                }
                break;
        }
    }

    @TargetApi(14)
    private void releaseSurfaceView(){
        // Surface.release needs API 14, hence the annotation.
        surfaceview.getHolder().getSurface().release();
    }

    /**
     * Steps run in order: detach the preview, stop only while recording, release the recorder,
     * then lock the camera so releaseCamera can free it. Each step has its own try, so one failure
     * does not skip the rest. The camera is relocked only when a recorder existed.
     */
    private void releaseMediaRecorder(){
        Log.d("releaseMediaRecorder");
        if (recorder != null) {
            try {
                recorder.setPreviewDisplay(null);
            } catch (Exception e) {
                Log.e("recorder.setPreviewDisplay:",e);
                e.printStackTrace();
            }
            try {
                if(isRecording){
                    recorder.stop();
                }
            } catch (Exception e) {
                Log.e("recorder.stop:",e);
                e.printStackTrace();
            }
            try {
                recorder.release();
                recorder = null;
            } catch (Exception e) {
                Log.e("recorder.release():",e);
                e.printStackTrace();
            }
            if (camera != null)
                camera.lock();
        }
    }

    /**
     * Clears the preview callback, stops the preview and releases the camera, each step guarded on
     * its own so a failure does not block the release.
     */
    private void releaseCamera(){
        Log.d("releaseCamera:");
        if(camera != null){
            try {
                camera.setPreviewCallback(null);
            } catch (Exception e) {
                Log.e("camera.setPreviewCallback:",e);
                e.printStackTrace();
            }
            try {
                camera.stopPreview();
            } catch (Exception e) {
                Log.e("camera.stopPreview:",e);
                e.printStackTrace();
            }
            try {
                camera.release();
                camera = null;

            } catch (Exception e) {
                Log.e("onRequestPermissionsResult camera.release:",e);
                e.printStackTrace();
            }
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        chronometer.setVisibility(View.GONE);
        // The recorder is released and the camera relocked before the camera itself is released.
        releaseSurfaceView();
        releaseMediaRecorder();
        releaseCamera();

        if (isRecording) {
            chronometer.stop();
            isRecording = false;
        }
    }

    private void launchVideoUploadActivity() {
        // The path and the file are checked again; if the file is missing, nothing opens and the
        // user stays on this screen.
        if (!TextUtils.isEmpty(outputFilePath) && new File(outputFilePath).exists()) {
            // Passing this compiles because BaseActivity is a FragmentActivity, the type launch
            // expects.
            VideoUploadActivity.launch(this, outputFilePath);
        }


    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Camera setup waits for a live surface because the preview display and the recorder both
        // attach to this holder.
        checkPermissions(PERMISSION_REQUESTCODE_CAMERA_VIDEO,permissions_camera);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Also runs from onDestroy; the null checks make the second pass do nothing.
        releaseMediaRecorder();
        releaseCamera();
        isRecording = false;
    }

    @Override
    protected void onRequestPermissionsSuccess(boolean fla, int requestCode) {
        // The flag is only logged; the request code alone decides whether setup runs.
        Log.d("onRequestPermissionsResult request:"+fla);
        try {
            if(requestCode == PERMISSION_REQUESTCODE_CAMERA_VIDEO)
            {
                recorder = new MediaRecorder();
                recorder.reset();
                // Camera.open with no argument returns null when there is no back-facing camera,
                // and setup then stops here.
                camera = Camera.open();
                if(camera == null || recorder == null)
                {
                    return;
                }
                // The 90-degree preview rotation matches setOrientationHint(90) below, so preview
                // and file share one orientation.
                camera.setDisplayOrientation(90);//转90度
                Camera.Parameters param = camera.getParameters();
                //设置聚焦
                List<String> focusModes = param.getSupportedFocusModes();
                // Continuous video focus is preferred, then auto focus; otherwise the default
                // focus mode stays.
                if (focusModes
                        .contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
                    //持续对焦
                    param.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
                } else if (focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
                    param.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
                }
                // The preview size matches the 640x480 recording size set below.
                param.setPreviewSize(640, 480);
                camera.setParameters(param);
                try {
                    camera.setPreviewDisplay(surfaceview.getHolder());
                } catch (IOException e) {
                    Log.e("camera.setPreviewDisplay:",e);
                    e.printStackTrace();
                }
                //开始预览设置
                camera.startPreview();

                //解锁相机
                camera.unlock();

                // The camera was unlocked just before, so the recorder can use it. MediaRecorder
                // needs this call order: camera, sources, output format, encoders and size, output
                // file, then prepare.
                recorder.setCamera(camera);

                recorder.setPreviewDisplay(surfaceview.getHolder().getSurface());
                //设置音频源
                recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
                //设置视频源
                recorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
                //设置视频输出格式
                recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
                //设置音频编码格式
                recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
                //设置视频编码格式
                recorder.setVideoEncoder(MediaRecorder.VideoEncoder.H263);
                //设置分辨率
                recorder.setVideoSize(640, 480);
                //设置视频比特率
                recorder.setVideoEncodingBitRate(524288);
                //设置横竖屏
                recorder.setOrientationHint(90);
                // Recorder errors are ignored.
                recorder.setOnErrorListener(new MediaRecorder.OnErrorListener() {
                    @Override
                    public void onError(MediaRecorder mr, int what, int extra) {
                        //错误处理，这里一般不用处理
                    }
                });
                // The output file name is the app's video folder plus the current date string and
                // ".mp4". It is set before prepare and later read by cancel and the result.
                outputFilePath = LocalFileControl.getInstance(this).getVideoPath() + "/" + DateUtil.getCurDateString2() + ".mp4";
                recorder.setOutputFile(outputFilePath);
                // After prepare, the record button only needs to call start.
                recorder.prepare();
            }
        }
        catch (Exception e)
        {
            // Any exception from opening, configuring or preparing ends setup with a toast and
            // closes the screen.
            Toast.makeText(VideoRecordActivity.this, "开启摄像头失败,请检查是否打开相关权限", Toast.LENGTH_SHORT).show();
            Log.d("camera:",e);
            finish();
        }
    }

    @Override
    protected void onRequestPermissionsFailed(int requestCode, int[] grantResults) {
        // Denied permissions close the screen after a toast.
        if(requestCode == PERMISSION_REQUESTCODE_CAMERA_VIDEO)
        {
            Toast.makeText(VideoRecordActivity.this, "开启摄像头失败,请检查是否打开相关权限", Toast.LENGTH_SHORT).show();
            finish();
        }
    }
}
