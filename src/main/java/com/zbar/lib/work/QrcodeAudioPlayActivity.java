/*
 * Plays one audio file with a countdown timer and can upload it as a question answer. initData
 * reads the intent extras and either plays the given path directly or, in preview mode, first
 * downloads the source into a cache file named by its MD5. initMediaPlayer prepares
 * asynchronously, and onPrepared sizes the timer. The play button moves between playAudio,
 * pauseAudio and goOnAudio through the shared flags isFirstPlay and isPlay and the field
 * currentPosition. The timer's completion goes through handler to reset the UI. Uploading runs
 * studentCommitHomework and then commintWork, which finishes the activity with RESULT_OK when the
 * answer is accepted.
 */
package com.zbar.lib.work;

import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.cylalix.apigateway.security.login.MD5Util;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.IOException;

import net.cylalix.app.eyu.EyuApplication;
import net.cylalix.app.eyu.R;
import net.cylalix.app.eyu.entity.JyUser;
import net.cylalix.app.eyu.entity.QrcodeWork;
import net.cylalix.app.eyu.manager.CommintQrcodeWorkManager;
import net.cylalix.app.eyu.manager.UploadFileManager;
import net.cylalix.app.eyu.ui.BaseActivity;
import net.cylalix.app.eyu.ui.work.UploadDialog;
import net.cylalix.app.eyu.ui.work.WorkUtil;
import net.cylalix.app.eyu.ui.work.audio.Anticlockwise;
import net.cylalix.app.eyu.utils.FileUtil;
import net.cylalix.app.eyu.utils.HttpActions;
import net.cylalix.app.eyu.utils.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 音频播放
 */
public class QrcodeAudioPlayActivity extends BaseActivity{

    /**
     * Intent action that switches on preview mode, in which the audio is downloaded and the upload
     * button stays hidden.
     */
    private String ACTION_PREVIEW = "action_preview"; // 预览
    private ImageButton leftBtn;
    private Button recordBtn;
    private Anticlockwise mTimer;
    private Button uploadBtn;
    /**
     * True only while the player is started; the play button, onPause and the upload button read
     * it.
     */
    private boolean isPlay = false;
    private boolean isPreview = false;
    /**
     * Stays true until the first click, so only that click goes through playAudio; later clicks
     * pause or resume.
     */
    private boolean isFirstPlay = true;
    /**
     * Local recording and preview both hide the upload button and size the timer from the measured
     * duration instead of MP3Duration.
     */
    private boolean fromLocal = false;// 是否来自于本地录制
    private boolean localChoose = false;// 是否来自于本地选择
    private String fileName;//播放的文件路径
    /**
     * File id taken from the upload response; commintWork submits it.
     */
    private String fid;

    private MediaPlayer mediaPlayer;
    /**
     * Measured length in whole seconds, set in onPrepared.
     */
    private int Duration = 0; //录音时长
    /**
     * Playback position in milliseconds saved by pauseAudio; goOnAudio seeks to it, and
     * onMeadiaFinished resets it to 0.
     */
    private int currentPosition=0;
    /**
     * Length passed by the caller in the intent, 0 if missing; initTimer uses it only when the
     * audio is neither previewed nor local.
     */
    private int MP3Duration = 0;
    private HttpUtils mHttpUtils;

    /**
     * Intent action; "STUDENT_COMMIT_HOMEWORK_AGAIN" is the only action that lets upLoadAudio send
     * anything.
     */
    private String mAction = "";
    private String mUserId;
    private QrcodeWork mQrcodeWork;
    private String mHwId;
    private UploadDialog mUploadDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_play_activity);
        // initData runs before initUI, yet mTimer is still set in time: the player's prepared
        // callback is posted to the main looper, so it cannot run before onCreate returns.
        initData();
        initUI();
    }

    private void initData() {
        Intent intent = getIntent();
        if (intent != null) {
            mUserId = intent.getStringExtra("UserId");
            fileName = intent.getStringExtra("filePath");
            mQrcodeWork = (QrcodeWork)intent.getSerializableExtra("QrcodeWork");
            MP3Duration = intent.getIntExtra("MP3Duration", 0);
            fromLocal = intent.getBooleanExtra("fromLocal", false);
            localChoose = intent.getBooleanExtra("localChoose", false);

            mAction = intent.getAction();
            if (!TextUtils.isEmpty(mAction)) {
                if (mAction.equals("STUDENT_COMMIT_HOMEWORK_AGAIN")) {
                    mHwId = intent.getStringExtra("HwId");
                } else if (mAction.equals(ACTION_PREVIEW)) {
                    isPreview = true;
                }
            }
        }

        // Preview sources are remote, so they go through downLoadMp3; any other path is played as
        // it is.
        if (isPreview){
            downLoadMp3();
        }else{
            initMediaPlayer(fileName);
        }
    }

    void initUI() {

        leftBtn = findViewById(R.id.leftBtn);
        leftBtn.setVisibility(View.VISIBLE);
        leftBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (mediaPlayer != null){
                    mediaPlayer.stop();
                }
                finish();
            }
        });

        mTimer = findViewById(R.id.id_timer);
        mTimer.setOnTimeCompleteListener(new Anticlockwise.OnTimeCompleteListener() {

            @Override
            public void onTimeComplete() {
                handler.sendEmptyMessage(0);
            }
        });

        recordBtn = findViewById(R.id.recordBtn);
        recordBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // After the timer finishes, isPlay is false and currentPosition is 0, so the next
                // click goes through goOnAudio and playback restarts from the start.
                if (isFirstPlay) {
                    playAudio();
                    recordBtn.setBackgroundResource(R.drawable.audio_pause_selector);
                    isFirstPlay = false;
                } else {
                    if (isPlay) {
                        pauseAudio();
                    } else {
                        goOnAudio();
                    }
                }
            }
        });

        uploadBtn = findViewById(R.id.uploadBtn);
        // Only the re-commit flow should show the upload button; pauseAudio follows the same rule
        // when it shows the button again.
        if (isPreview || fromLocal)
            uploadBtn.setVisibility(View.GONE);

        uploadBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Playback is paused before uploading. isPlay is cleared so the play button logic
                // treats the audio as not playing.
                if (isPlay){
                    pauseAudio();
                }
                isPlay = false;
                upLoadAudio();
            }
        });
    }

    /**
     * Uploads the audio file, then hands the returned file id to commintWork. Both steps are
     * asynchronous and chained inside this callback.
     */
    private void studentCommitHomework() {
        UploadFileManager manager = new UploadFileManager();
        manager.setUploadUrl(HttpActions.UPLOAD_PIC_BY_SCAN_QRCODE);
        File file = new File(fileName);
        manager.upload(file, mUserId, new RequestCallBack<String>() {

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                Log.e("peng", "onSuccess, responseInfo=" + responseInfo);
                if (responseInfo != null) {
                    Log.e("peng", "onSuccess, responseInfo.result=" + responseInfo.result);
                }

                Bundle bundle = new Bundle();
                bundle.putBoolean("SubmitSuccess", true);
                // The Bundle tells EventBus subscribers that the upload succeeded and carries the
                // resource id parsed from the response.
                String resId = WorkUtil.getResourceId(responseInfo.result);
                bundle.putString("ResId", resId);
                EventBus.getDefault().post(bundle);

                // The dialog total is 1 (see upLoadAudio), so setting current to 1 marks the only
                // file as done.
                mUploadDialog.setCurrent(1);
                mUploadDialog.dismiss();
                try {
                    // If the response has no "fid", fid keeps its previous value and commintWork
                    // still runs with it.
                    JSONObject mObject = new JSONObject(responseInfo.result);
                    fid = mObject.getString("fid");
                    System.out.println("sid = " + fid);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                try{
                    // Any exception thrown while building the submission is caught here, so it
                    // does not escape the HTTP callback.
                    commintWork();
                }catch(Exception e){

                }


            }

            @Override
            public void onFailure(HttpException error, String msg) {
                Log.e("peng", "onFailure, error=" + msg);
                if (!isFinishing()) {
                    Toast.makeText(QrcodeAudioPlayActivity.this, "上传失败", Toast.LENGTH_SHORT).show();
                }

                mUploadDialog.dismiss();
            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {
                // Percent is computed with long arithmetic before the cast, e.g. current 500 of
                // total 2000 gives 100*500/2000 = 25.
                if (isUploading) {
                    net.cylalix.app.eyu.log.Log.d("progress=" + (100 * current / total) + "%");
                    mUploadDialog.setProgress((int) (100 * current / total));
                    Log.e("peng", "onLoading, progress=" + (100 * current / total) + "%");
                }

                super.onLoading(total, current, isUploading);
            }
        });
    }

    /**
     * Sends the answer record: the cached user object under "eyu.user" supplies identity and
     * class, mQrcodeWork supplies lesson, page and question ids, and fid names the uploaded audio.
     * mQrcodeWork and fid must be set before it is called.
     */
    void commintWork() {

        JyUser jyUser = (JyUser) EyuApplication.I.readObject("eyu.user");
        CommintQrcodeWorkManager mCommintQrcodeWorkManager = new CommintQrcodeWorkManager();
        mCommintQrcodeWorkManager.uploadAudioWork(jyUser.getPersonid(), jyUser.getName(),
                jyUser.getPlatformCode(), mQrcodeWork.data.resCodeInfo.lessonId, mQrcodeWork.data.resCodeInfo.pageId,
                mQrcodeWork.data.resCodeInfo.queId, jyUser.getClassid(), jyUser.getClassname(),
                 fid, new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {

                        System.out.println("yes =" + responseInfo.result);
                        String result;
                        try {
                            result = new JSONObject(responseInfo.result).getString("result");
                            System.out.println("result = " + result);

                            // "000000" is the success code; the activity then returns RESULT_OK to
                            // its caller and closes.
                            if (result.equals("000000")) {
                                ToastUtil.showToast(QrcodeAudioPlayActivity.this, "提交答题成功");
                                setResult(RESULT_OK);
                                finish();
                            } else {
                                ToastUtil.showToast(QrcodeAudioPlayActivity.this, "提交答题失败");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        ToastUtil.showToast(QrcodeAudioPlayActivity.this, "提交答题失败");
                    }
                });
    }

    /**
     * Returns the "resourceId" field of a JSON string, e.g. {"resourceId":"a1"} gives "a1". It
     * returns "" for empty input, invalid JSON or a missing field.
     */
    private String getResourceId(String data) {
        String id = "";
        if (TextUtils.isEmpty(data)) {
            id = "";
        } else {
            try {
                JSONObject jObject = new JSONObject(data);
                id = jObject.getString("resourceId");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return id;
    }

    void downLoadMp3() {

        mHttpUtils = new HttpUtils();
        // Names the cache file after the MD5 of the source string, so the same source is
        // downloaded once and reused later.
        String mp3Path = FileUtil.getAudioCacheFilePath()+File.separator+ MD5Util.getMD5(fileName)+".mp3";
        File mp3File = new File(mp3Path);
        if (mp3File.exists()){
            initMediaPlayer(mp3Path);
        }else{
            mHttpUtils.download(fileName, mp3Path,
                    new RequestCallBack<File>() {

                        @Override
                        public void onStart() {
                            showDialog("正在加载");
                            super.onStart();
                        }

                        @Override
                        public void onSuccess(ResponseInfo<File> responseInfo) {
                            dismissdialog();
                            File mFile = responseInfo.result;
                            if (mFile != null)
                                initMediaPlayer(mp3Path);
                        }

                        @Override
                        public void onFailure(HttpException error, String msg) {
                            // Code 500 is taken to mean the server is still transcoding the audio,
                            // so the activity closes; other failures only dismiss the loading
                            // dialog.
                            if (error != null && error.getExceptionCode() == 500) {
                                ToastUtil.showToast(QrcodeAudioPlayActivity.this, "服务器正在转码");
                                finish();
                            }
                            dismissdialog();
                        }
                    });
        }
    }

    void initMediaPlayer(String fileName) {

        // A missing file ends the activity at once, so the player is never built for it.
        if (!FileUtil.checkFileExist(fileName)) {
            ToastUtil.showToast(QrcodeAudioPlayActivity.this, "获取音频失败");
            finish();
            return;
        }

        mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        try {
            mediaPlayer.setDataSource(QrcodeAudioPlayActivity.this,
                    Uri.parse(fileName));
        } catch (IllegalArgumentException e2) {
            // On every setDataSource failure the player is released and nulled, so playAudio and
            // goOnAudio later skip the player.
            e2.printStackTrace();
            mediaPlayer.release();
            mediaPlayer = null;
            return;
        } catch (SecurityException e2) {
            e2.printStackTrace();
            mediaPlayer.release();
            mediaPlayer = null;
            return;
        } catch (IllegalStateException e2) {
            e2.printStackTrace();
            mediaPlayer.release();
            mediaPlayer = null;
            return;
        } catch (IOException e2) {
            e2.printStackTrace();
            mediaPlayer.release();
            mediaPlayer = null;
            return;
        }

        // The completion callback does nothing; the end of playback reaches the UI only through
        // the countdown timer and handler.
        mediaPlayer
                .setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                    @Override
                    public void onCompletion(MediaPlayer arg0) {

                    }
                });

        // The prepared listener is attached after prepareAsync, but its callback goes through this
        // thread's looper, so it cannot arrive before this method returns.
        mediaPlayer.prepareAsync();
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

            @Override
            public void onPrepared(MediaPlayer mp) {

                // duration in whole seconds, rounded up
                Duration = (int) (Math.ceil(mediaPlayer.getDuration() / 1000.0));
                initTimer();
                dismissdialog();
            }
        });
    }

    /**
     * Puts the screen back to its idle state: play icon, position 0 and not playing, ready for a
     * restart from the beginning.
     */
    private void onMeadiaFinished() {
        if (recordBtn != null) {
            recordBtn.setEnabled(true);
            recordBtn.setBackgroundResource(R.drawable.audio_play_selector);
        }
        if (isPreview) {
            uploadBtn.setVisibility(View.GONE);
        }
        currentPosition = 0;
        isPlay = false;
    }

    /**
     * Receives the timer's completion message and ignores the message code. It stops the timer,
     * loads the full duration again and resets the controls.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            mTimer.stop();
            initTimer();
            onMeadiaFinished();
        }

    };

    /**
     * Starts from the player's current position and restarts the countdown; does nothing while the
     * player is null.
     */
    private void playAudio() {
        if (mediaPlayer != null) {
            mediaPlayer.start();
            isPlay = true;
            mTimer.reStart();
        }
    }

    private void pauseAudio() {
        if (mediaPlayer != null) {
            mediaPlayer.pause();
            // Saves the position so goOnAudio can resume from the same point.
            currentPosition = mediaPlayer.getCurrentPosition();
            if (uploadBtn != null && !isPreview && !fromLocal)
                uploadBtn.setVisibility(View.VISIBLE);
            recordBtn.setBackgroundResource(R.drawable.audio_play_selector);
        }
        isPlay = false;
        // The timer is paused even when the player is null, so timer and isPlay stay in step.
        mTimer.onPause();
    }

    private void goOnAudio() {
        if (mediaPlayer != null) {
            // Seeking before start lets playback continue from the saved position, or from 0 after
            // the timer has finished.
            mediaPlayer.seekTo(currentPosition);
            mediaPlayer.start();
        }
        recordBtn.setBackgroundResource(R.drawable.audio_pause_selector);
        isPlay = true;
        mTimer.onResume();
    }

    /**
     * Always shows the progress dialog, but starts an upload only for the re-commit action;
     * studentCommitHomework closes the dialog when it ends.
     */
    private void upLoadAudio(){
        mUploadDialog = new UploadDialog(this, R.style.NewLoading);
        mUploadDialog.show();
        mUploadDialog.setTotal(1);
        if ("STUDENT_COMMIT_HOMEWORK_AGAIN".equals(mAction)) {
            studentCommitHomework();
        }
    }

    void initTimer() {
        // Uses the length measured by the player for previewed and local audio, and the caller's
        // MP3Duration for anything else.
        if (isPreview || localChoose || fromLocal)
            mTimer.initTime(Duration);
        else {
            mTimer.initTime(MP3Duration);
        }
    }

    @Override
    public void onBackPressed() {
        // Stops playback before the default back behaviour closes the activity.
        if (mediaPlayer != null){
            mediaPlayer.stop();
        }
        super.onBackPressed();
    }

    @Override
    protected void onPause() {
        // Pausing saves the position for resume; it is skipped while the activity is finishing,
        // since stopping is handled on exit.
        if (isPlay && !isFinishing()) {
            pauseAudio();
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Stops any playback still running when the activity is destroyed.
        if (mediaPlayer != null){
            mediaPlayer.stop();
        }
        super.onDestroy();
    }
}
