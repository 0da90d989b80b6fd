/*
 * Records microphone audio into an MP3 file with start, pause, resume and finish controls, then
 * hands the file to a playback screen chosen by the intent action. onCreate reads the intent
 * extras, wires the buttons and a screen-off listener, and fixes the output path. The first record
 * tap creates the file and starts the MP3Recorder and the chronometer, and later taps toggle pause
 * and resume. The flags isFirstFlag, isRecording, isSaveFlag and isCustomFinished together decide
 * what the record, finish and back buttons do. Finishing stops the recorder, measures the file
 * with MediaPlayer, and either opens the next activity for a result or deletes a clip of one
 * second or less.
 */
package com.zbar.lib.work;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.ImageButton;
import android.widget.TextView;

import com.czt.mp3recorder.MP3Recorder;

import java.io.File;
import java.io.IOException;

import net.cylalix.app.eyu.R;
import net.cylalix.app.eyu.entity.QrcodeWork;
import net.cylalix.app.eyu.ui.BaseActivity;
import net.cylalix.app.eyu.ui.dialog.lib.NiftyDialogBuilder;
import net.cylalix.app.eyu.ui.loacl.media.audio.AudioPlayActivity;
import net.cylalix.app.eyu.ui.work.audio.ScreenListener;
import net.cylalix.app.eyu.utils.DateUtil;
import net.cylalix.app.eyu.utils.FileUtil;
import net.cylalix.app.eyu.utils.ToastUtil;

public class QrcodeAudioRecordActivity extends BaseActivity implements OnClickListener {
    
    private ImageButton leftBtn;
    private Button recordBtn;
    private Button finishBtn;
    private TextView text_status;
    
    private Chronometer chronometer;
    
    /**
     * True until a take starts, and set back to true by setAudioFinish, so the next record tap
     * starts a new take instead of toggling pause.
     */
    private boolean isFirstFlag = true;
    private boolean isRecording = false;
    
    /**
     * While true, recordStop only stops the recorder and skips the length check and the move to
     * the next screen.
     */
    private boolean isCustomFinished = false;
    /**
     * Set once setAudioFinish has run, so a later back press closes without asking to save.
     */
    private boolean isSaveFlag = false;
    /**
     * Only read in recordStop, where it gates the too-short toast.
     */
    private boolean isShowTag = true;
    
    private MP3Recorder mRecorder;
    private File mp3File;
    private String fileName;
    
    private String mUserId;
    private String HwId;
    
    private String action;
    private QrcodeWork mQrcodeWork;
    
    private ScreenListener mScreenListener;
    
    private MediaPlayer mediaPlayer;
    /**
     * Length of the take in whole seconds, parsed from the chronometer text in setAudioFinish and
     * sent on as the MP3Duration extra.
     */
    private int MP3Duration = 0;
    
    public static void launchToPublish(Context context, String userId) {
        Intent mIntent = new Intent(context, QrcodeAudioRecordActivity.class);
        mIntent.setAction("TEACHER_PUBLISH_HOMEWORK");
        mIntent.putExtra("UserId", userId);
        context.startActivity(mIntent);
    }
    
    /**
     * Only the QrcodeWork extra is added here, so initData leaves mUserId and HwId null for this
     * launch.
     */
    public static void launchToCommit(Context context, String userId, String hwID, QrcodeWork qrcodeWork) {
        Intent mIntent = new Intent(context, QrcodeAudioRecordActivity.class);
        mIntent.setAction("STUDENT_COMMIT_HOMEWORK_AGAIN");
        mIntent.putExtra("QrcodeWork", qrcodeWork);
        context.startActivity(mIntent);
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_rec);
        initData();
        initUI();
        intiMp3();
    }
    
    private void intiMp3() {
        // The path is fixed once per activity instance, so every take in it writes to this same
        // name.
        fileName = FileUtil.getAudioFilePath() + File.separator + DateUtil.getCurDateString2() + ".mp3";
    }
    
    private void initUI() {
        text_status = (TextView)findViewById(R.id.text_status);
        chronometer = (Chronometer)findViewById(R.id.audio_chronometer);
        
        leftBtn = (ImageButton)findViewById(R.id.leftBtn);// 返回键，结束录音
        leftBtn.setOnClickListener(this);
        
        recordBtn = (Button)findViewById(R.id.recordBtn);// 开始录音/暂停录音
        recordBtn.setOnClickListener(this);
        
        finishBtn = (Button)findViewById(R.id.finishBtn);// 录音结束
        finishBtn.setOnClickListener(this);
        
        mScreenListener = new ScreenListener(this);
        mScreenListener.begin(new ScreenListener.ScreenStateListener() {
            
            @Override
            public void onUserPresent() {
                
            }
            
            @Override
            public void onScreenOn() {
                
            }
            
            @Override
            public void onScreenOff() {
                // Turning the screen off ends the take just as the finish button does.
                setAudioFinish();
            }
        });
    }
    
    private void initData() {
        Intent mIntent = getIntent();
        if (mIntent != null) {
            mUserId = mIntent.getStringExtra("UserId");
            HwId = mIntent.getStringExtra("HwId");
            action = mIntent.getAction();
            mQrcodeWork = (QrcodeWork)mIntent.getSerializableExtra("QrcodeWork");
        }
    }
    
    /**
     * 开始录音
     */
    private void recordStart() {
        isRecording = true;
        text_status.setText(R.string.mic_recording);
        recordBtn.setBackgroundResource(R.drawable.audio_pause_selector);// 设置后台为暂停图片
        isFirstFlag = false;// 将是否为第一次的标志置为false
        // 设置结束录音按钮的点击背景为可点击的样式于可点击状态的字体颜色
        finishBtn.setBackgroundResource(R.drawable.audio_finish_selector);
        finishBtn.setTextColor(Color.parseColor("#f3f3f3"));
        mp3File = new File(fileName);
        try {
            mp3File.createNewFile();
        } catch (IOException e1) {
            e1.printStackTrace();
            
            ToastUtil.showLongToast(this, "创建录音文件失败,请检查存储卡是否挂载");
            finish();
            releaseRecource();
        }
        // Start failures are caught below, where a toast is shown and the screen is closed.
        mRecorder = new MP3Recorder(mp3File);
        try {
            mRecorder.start();
            // 点击开始录音后，执行录音操作就应该启动录音计时器
            chronometer.setBase(SystemClock.elapsedRealtime()); // 计时从当前时刻开始
            chronometer.start();
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtil.showLongToast(this, "录音失败,请检查相关权限");
            finish();
            releaseRecource();
        }
    }
    
    /**
     * Stops the recorder and, unless isCustomFinished is set, keeps the file only when MediaPlayer
     * reports more than 1000 ms; a 1500 ms take goes to ToNextActivity, while an 800 ms take is
     * deleted and the too-short toast is shown.
     */
    private void recordStop() {
        if (mRecorder != null)
            mRecorder.stop();
        // Closes the dialog that setAudioFinish opened just before calling this.
        dismissdialog();
        if (!isCustomFinished) {
           
            if (getAudioDuration(fileName) > 1000) {
                ToNextActivity();
            }else {
                File mf = new File(fileName);
                if (mf != null) {
                    mf.delete();
                }
                if(isShowTag) {
                    ToastUtil.showToast(this, R.string.mic_time_short);
                }
            }
        }
    }
    
    /**
     * 暂停
     */
    void RecoderPause() {
        // The null check makes this a no-op before the first take. Stopping the chronometer
        // freezes its text at the elapsed time, which RecoderGoOn reads back; onPause also calls
        // this, so leaving the screen pauses a running take.
        if (mRecorder != null) {
            chronometer.stop();
            mRecorder.setPause(true);
            isRecording = false;
            text_status.setText(R.string.mic_record_pause);
            recordBtn.setBackgroundResource(R.drawable.audio_record_selector);// 设置后台为开始图片
            mRecorder.setPause(true);
        }
    }
    
    /**
     * 暂停后继续录音
     */
    void RecoderGoOn() {
        if (mRecorder != null) {
            isRecording = true;
            mRecorder.setPause(false);
            // setBase expects an elapsedRealtime start point, so convertStrTimeToLong subtracts
            // the shown time from now; with 01:30 shown, the base lands 90000 ms in the past and
            // counting resumes at 01:30.
            chronometer.setBase(convertStrTimeToLong(chronometer.getText().toString())); // 将时间置为暂停前的录音时间
            chronometer.start();
            text_status.setText(R.string.mic_recording);
            recordBtn.setBackgroundResource(R.drawable.audio_pause_selector);// 设置后台为暂停图片
            mRecorder.setPause(false);
        }
    }
    
    /**
     * 获取音频时长（毫秒）
     */
    @TargetApi(10)
    private long getAudioDuration(String path) {
        // Prepares a MediaPlayer on fileName and returns getDuration in milliseconds; exceptions
        // are only printed, so a failed setDataSource or prepare still reaches getDuration. The
        // player stays in mediaPlayer and is released in onDestroy.
        mediaPlayer = new MediaPlayer();
        try {
            mediaPlayer.setDataSource(fileName);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            mediaPlayer.prepare();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return mediaPlayer.getDuration();
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any RESULT_OK from the next screen, whatever the request code, closes this one and stops
        // the recorder.
        if (resultCode == RESULT_OK) {
            finish();
            releaseRecource();
        }
    }
    
    private void releaseRecource() {
        if (mRecorder != null)
            mRecorder.stop();
    }
    
    /**
     * 当界面暂停的时候，录音暂停
     */
    @Override
    protected void onPause() {
        super.onPause();
        RecoderPause();
    }
    
    @Override
    protected void onDestroy() {
        if (mScreenListener != null) {
            mScreenListener.unregisterListener();
        }
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        super.onDestroy();
    }
    
    @Override
    public void onBackPressed() {
        // With nothing recorded yet or the take already finished, the screen closes at once;
        // otherwise the save dialog asks first.
        if (isFirstFlag) {
            finish();
            releaseRecource();
        }else if (isSaveFlag) {
            finish();
            releaseRecource();
        }else {
            showSaveDialog();
        }
    }
    
    private void showSaveDialog() {
        // Stays true if the user cancels; the save button clears it before setAudioFinish, so
        // recordStop then checks the length and opens the next screen.
        isCustomFinished = true;
        // 正在录音时按返回键，先暂停录音
        if (isRecording && mRecorder != null) {
            text_status.setText(R.string.mic_record_pause);
            recordBtn.setBackgroundResource(R.drawable.audio_record_selector);// 设置开始录音的图标
            mRecorder.setPause(true);
            isRecording = false;
        }
        // The dialog cannot be dismissed by touching outside, so the user must pick cancel or
        // save.
        final NiftyDialogBuilder dialogBuilder = NiftyDialogBuilder.getInstance(this);
        dialogBuilder.isCancelableOnTouchOutside(false);
        dialogBuilder.withTitle(getString(R.string.mic_save_tip)).withMessage(null)// .withMessage(null)没有Message
                .withDividerColor(null).withButtonLeftText(getString(R.string.cancel))
                .withButtonRightText(getString(R.string.save)).setButtonLeftClick(new OnClickListener() {
                    
                    @Override
                    public void onClick(View v) {
                        // Cancel closes the screen and stops the recorder without measuring the
                        // take or opening the next screen.
                        dialogBuilder.dismiss();
                        finish();
                        releaseRecource();
                    }
                }).setButtonRightClick(new OnClickListener() {
                    
                    @Override
                    public void onClick(View v) {
                        dialogBuilder.dismiss();
                        isCustomFinished = false;
                        setAudioFinish();
                        finish();
                        releaseRecource();
                    }
                }).show();
    }
    
    /**
     * 将String类型转成long类型 用于改变chronometer的时间
     * 
     * @param strTime
     * @return
     */
    protected long convertStrTimeToLong(String strTime) {
        // Accepts MM:SS or H:MM:SS chronometer text. Any other shape leaves 0 ms, so the base
        // becomes now, and Integer.parseInt throws on parts that are not digits.
        String[] timeArry = strTime.split(":");
        long longTime = 0;
        if (timeArry.length == 2) {// 只设置分和秒
            longTime = Integer.parseInt(timeArry[0]) * 1000 * 60 + Integer.parseInt(timeArry[1]) * 1000;
        }else if (timeArry.length == 3) {// 设置时分秒
            longTime = Integer.parseInt(timeArry[0]) * 1000 * 60 * 60 + Integer.parseInt(timeArry[1]) * 1000 * 60
                    + Integer.parseInt(timeArry[2]) * 1000;
        }
        return SystemClock.elapsedRealtime() - longTime;
    }
    
    /**
     * 将String类型转成秒数
     * 
     * @param strTime
     * @return
     */
    protected int convertStrTimeToSeconds(String strTime) {
        // Same parsing as convertStrTimeToLong, but it returns plain seconds: "02:05" gives 125
        // and "1:00:10" gives 3610.
        String[] timeArry = strTime.split(":");
        int longTime = 0;
        if (timeArry.length == 2) {// 只设置分和秒
            longTime = Integer.parseInt(timeArry[0]) * 60 + Integer.parseInt(timeArry[1]);
        }else if (timeArry.length == 3) {// 设置时分秒
            longTime = Integer.parseInt(timeArry[0]) * 60 * 60 + Integer.parseInt(timeArry[1]) * 60
                    + Integer.parseInt(timeArry[2]);
        }
        return longTime;
    }
    
    @Override
    public void onClick(View arg0) {
        switch (arg0.getId()) {
            case R.id.leftBtn:
                onBackPressed();
                break;
            case R.id.recordBtn:
                // The first tap starts a take; after that, isRecording picks between pause and
                // resume.
                if (isFirstFlag){
                    recordStart();
				} else {
                    if (isRecording){
                        RecoderPause();
					} else {
                        RecoderGoOn();
					}
				}
                break;
            case R.id.finishBtn:
                setAudioFinish();
                break;
            
            default:
                break;
        }
    }
    
    /**
     * Ends the take by resetting the flags, so the next record tap starts fresh and a back press
     * closes without asking, and by storing the length in MP3Duration. That must happen before
     * recordStop, because ToNextActivity sends the value on.
     */
    void setAudioFinish() {
        // 如果是第一次录音则给出相应的提示
        if (isFirstFlag) {
            ToastUtil.showToast(this, R.string.mic_no_record);
        }else {
            recordBtn.setBackgroundResource(R.drawable.audio_record_selector);// 设置开始录音的图标
            isRecording = false;
            isFirstFlag = true;
            isSaveFlag = true;
            if (chronometer != null) {
                chronometer.stop();
                // Read after chronometer.stop so the text holds the final length; 00:42 gives 42.
                MP3Duration = convertStrTimeToSeconds(chronometer.getText().toString());
                
            }
            text_status.setText(R.string.mic_record);
            finishBtn.setBackgroundResource(R.drawable.audio_finish_unclick);
            finishBtn.setTextColor(Color.parseColor("#7ed3be"));
            // 显示对话框
            showDialog(R.string.mic_tip);
            // 与录音相关的逻辑关闭
            recordStop();
        }
    }
    
    /**
     * 跳转到下一个界面
     */
    private void ToNextActivity() {
        // Needs a non-null action; both launch helpers set one. Every branch uses request code
        // 120, and the result is handled in onActivityResult.
        if (action.equals("TEACHER_PUBLISH_HOMEWORK")) {
            Intent intent = new Intent(this, AudioPlayActivity.class);
            intent.setAction("TEACHER_PUBLISH_HOMEWORK");// 老师发布作业
            intent.putExtra("UserId", mUserId);
            intent.putExtra("filePath", fileName);
            intent.putExtra("MP3Duration", MP3Duration);
            startActivityForResult(intent, 120);
        }else if (action.equals("STUDENT_COMMIT_HOMEWORK_AGAIN")) {
            Intent intent = new Intent(this, QrcodeAudioPlayActivity.class);
            intent.setAction("STUDENT_COMMIT_HOMEWORK_AGAIN");// 学生提交作业
            intent.putExtra("UserId", mUserId);
            intent.putExtra("QrcodeWork", mQrcodeWork);
            intent.putExtra("filePath", fileName);
            intent.putExtra("MP3Duration", MP3Duration);
            startActivityForResult(intent, 120);
        }else if (action.equals("STUDENT_COMMIT_GUIDANCE_AGAIN")) {// 学生提交指导
            // The guidance branch copies UserName and Pid from this activity's own intent.
            Intent i = getIntent();
            if (i != null) {
                Intent intent = new Intent(this, AudioPlayActivity.class);
                intent.setAction("STUDENT_COMMIT_GUIDANCE_AGAIN");// 学生提交指导
                intent.putExtra("UserId", mUserId);
                intent.putExtra("UserName", i.getStringExtra("UserName"));
                intent.putExtra("Pid", i.getStringExtra("Pid"));
                intent.putExtra("filePath", fileName);
                intent.putExtra("MP3Duration", MP3Duration);
                startActivityForResult(intent, 120);
            }
        }
    }
}
