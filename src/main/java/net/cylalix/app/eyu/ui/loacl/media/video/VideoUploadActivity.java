/*
 * Shows a video file with a thumbnail and a play/pause button, and lets the user go back or
 * continue. The two launchers differ in action string and preview flag, and both use request code
 * 100. Outside preview mode, Back deletes the file; in preview mode the file is kept. Next only
 * sets RESULT_OK, which VideoRecordActivity uses to return the path it already holds. The
 * MediaPlayer is created and prepared in surfaceCreated and released in surfaceDestroyed, so play
 * taps work only while the surface exists.
 */
package net.cylalix.app.eyu.ui.loacl.media.video;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.IOException;

import net.cylalix.app.eyu.R;
import net.cylalix.app.eyu.ui.BaseActivity;

public class VideoUploadActivity extends BaseActivity implements View.OnClickListener, SurfaceHolder.Callback {
    private MediaPlayer mediaPlayer;
    private SurfaceView surfaceView;
    private ImageView imgThumb;
    private ImageView btnPlay;
    private TextView btnCancel;
    private TextView btnUpload;
    private String mVideoPath = "";
    /**
     * False for a fresh recording and true via launchPreview; it only decides whether Back deletes
     * the file.
     */
    private boolean isPreview = false;

    public static void launch(FragmentActivity activity, String outputFilePath) {
        Intent intent = new Intent(activity, VideoUploadActivity.class);
        intent.setAction("TEACHER_PUBLISH_HOMEWORK");
        intent.putExtra("OutputFilePath", outputFilePath);
        intent.putExtra("isPreview", false);
        activity.startActivityForResult(intent, 100);
    }

    public static void launchPreview(FragmentActivity activity, String outputFilePath) {
        Intent intent = new Intent(activity, VideoUploadActivity.class);
        intent.setAction("UPLOAD_RESOURCES");
        intent.putExtra("OutputFilePath", outputFilePath);
        intent.putExtra("isPreview", true);
        activity.startActivityForResult(intent, 100);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_upload);
        initData();
        initUI();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Reached only when surfaceDestroyed has not already released and nulled the player.
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
        }
    }

    private void initData() {
        Intent intent = getIntent();
        if (intent != null) {
            // A missing extra leaves mVideoPath null; the Back check treats null as empty.
            mVideoPath = getIntent().getStringExtra("OutputFilePath");
            isPreview = getIntent().getBooleanExtra("isPreview", false);
        }
    }

    private void initUI() {
        btnCancel = (TextView) findViewById(R.id.btn_cancel);
        btnCancel.setOnClickListener(VideoUploadActivity.this);
        btnUpload = (TextView) findViewById(R.id.btn_upload);
        btnUpload.setOnClickListener(this);
        surfaceView = (SurfaceView) findViewById(R.id.surfaceview);
        imgThumb = (ImageView) findViewById(R.id.img_thumb);
        btnPlay = (ImageView) findViewById(R.id.btn_play);
        btnPlay.setOnClickListener(VideoUploadActivity.this);
        surfaceView.getHolder().addCallback(this);
        btnCancel.setText("返回");
        btnUpload.setText("下一步");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_cancel:
                if (!isPreview && !TextUtils.isEmpty(mVideoPath)) {
                    //删除遗留视频
                    File file = new File(mVideoPath);
                    // delete simply returns false when the file is already gone.
                    file.delete();
                }
                finish();
                break;
            case R.id.btn_upload:
                // No data is attached; the recording screen supplies the path itself.
                setResult(RESULT_OK);
                finish();
                break;
            case R.id.btn_play:
                // The thumbnail is hidden on the first tap and stays hidden.
                imgThumb.setVisibility(View.GONE);
                // The player is null before the surface exists or after it is destroyed; a tap
                // then only hides the thumbnail.
                if (mediaPlayer != null) {
                    // Each tap toggles between pause and play, and the button icon follows the new
                    // state.
                    if (mediaPlayer.isPlaying()) {
                        mediaPlayer.pause();
                        btnPlay.setBackgroundResource(R.drawable.icon_video_scan_1);
                    } else {
                        mediaPlayer.start();
                        btnPlay.setBackgroundResource(R.drawable.icon_video_scan_2);
                    }
                }
                break;
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Each new surface gets a fresh player because surfaceDestroyed releases the old one. The
        // data source and display are set before the synchronous prepare.
        mediaPlayer = new MediaPlayer();
        mediaPlayer.reset();
        try {
            mediaPlayer.setDataSource(mVideoPath);
            mediaPlayer.setDisplay(holder);
            mediaPlayer.setLooping(false);
            mediaPlayer.setScreenOnWhilePlaying(true);
            mediaPlayer.prepare();
            ImageLoader.getInstance().displayImage("file://" + mVideoPath, imgThumb);
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // After playback completes the icon returns to play, and the next tap calls
                    // start, which plays from the beginning.
                    btnPlay.setBackgroundResource(R.drawable.icon_video_scan_1);
                }
            });
        } catch (IllegalStateException e) {
            // Setup errors are only printed.
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            // Nulling the field makes onDestroy and play taps skip the released player.
            mediaPlayer = null;
        }
    }
}
