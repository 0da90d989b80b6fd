/*
 * Records an MP3 with start, pause, resume, re-record and finish controls, then passes the file to
 * AudioPlayActivity using the intent action this screen was launched with. The static launchers
 * set that action and the user and homework or guidance ids. onCreate either reuses a path saved
 * earlier in EyuPreference under a per-user, per-id key and goes straight to the player, or
 * prepares a new timestamped path and requests the audio permission. The flags isFirstFlag,
 * isRecording and isSaveFlag decide what the record button, the back key and finishing do.
 * Stopping the recorder can finish later through a listener, so end handling is posted to
 * mHandler, and the measured file length decides whether to go on to the player or discard the
 * take.
 */
package net.cylalix.app.eyu.ui.loacl.media.audio;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.ImageButton;
import android.widget.TextView;

import com.czt.mp3recorder.MP3Recorder;
import com.czt.mp3recorder.OnMp3RecoderStopListener;

import java.io.File;
import java.io.IOException;

import net.cylalix.app.eyu.EyuPreference;
import net.cylalix.app.eyu.R;
import net.cylalix.app.eyu.ui.BaseActivity;
import net.cylalix.app.eyu.ui.dialog.lib.NiftyDialogBuilder;
import net.cylalix.app.eyu.ui.work.audio.ScreenListener;
import net.cylalix.app.eyu.ui.work.audio.ScreenListener.ScreenStateListener;
import net.cylalix.app.eyu.util.PermissionsUtil;
import net.cylalix.app.eyu.utils.DateUtil;
import net.cylalix.app.eyu.utils.FileUtil;
import net.cylalix.app.eyu.utils.ToastUtil;

public class AudioRecordActivity extends BaseActivity implements OnClickListener {

	private TextView text_status;
	private boolean isFirstFlag = true;// 判断当前录音时是否为“第一次录音”和“继续录音”
	private boolean isRecording = false;// 是否正在录音,第一次录音isRecording也为false
	/**
	 * When true, onRecoderEndDeal skips the duration check and the move to the player.
	 * showSaveDialog sets it, and only the finish button clears it, so a screen-off finish after
	 * that dialog stops recording without opening the player.
	 */
	private boolean isCustomFinished = false;
	private boolean isSaveFlag = false;// 如果isSaveFlag=true,就代表这个会话已经录音保存过了
	private Chronometer chronometer;// 计时器
	private ImageButton leftBtn;
	private Button recordBtn;// 开始录音和暂停
	private Button finishBtn;// 完成按钮
	private Button rerecordingBtn;// 重新录制按钮
	private boolean isShowTag = true;
	/**
	 * Length in whole seconds that is sent to the player. It is taken from the chronometer text in
	 * setAudioFinish, then replaced by the measured file duration in onRecoderEndDeal or onCreate.
	 */
	private int MP3Duration = 0;
	private boolean isLoadLastMP3 = false;

	private String fileName;
	private File mp3File;

	/**
	 * Used only by getAudioDuration to measure files. Each call releases the previous instance,
	 * and onDestroy releases the last one.
	 */
	private MediaPlayer mediaPlayer;

	private String action;
	private String HwId;
	private String mUserId;

	private MP3Recorder mRecorder;
	private ScreenListener mScreenListener;
	/**
	 * Built while the activity is constructed, so it posts to the main thread. The recorder's stop
	 * listener uses it to get back to the UI.
	 */
	Handler mHandler = new Handler();

	
	/**
	 * Each launcher sets an action string and extras. ToNextActivity compares the action with the
	 * same literals to choose what to forward, so a launcher whose action matches none of them
	 * never reaches the player.
	 */
	public static void launch(Context context,String userId){
		Intent intent = new Intent(context, AudioRecordActivity.class);
		intent.setAction("ACIONT_DEFAULT");
		intent.putExtra("UserId",userId);
		context.startActivity(intent);
	}

	public static void launch2AMS(Context context,String userId){
		Intent intent = new Intent(context, AudioRecordActivity.class);
		intent.setAction("ACTION_UPLOAD_AMS");
		intent.putExtra("UserId",userId);
		context.startActivity(intent);
	}

	public static void launchToPublish(Context context,String userId){
		Intent intent = new Intent(context, AudioRecordActivity.class);
		intent.setAction("TEACHER_PUBLISH_HOMEWORK");
		intent.putExtra("UserId",userId);
		context.startActivity(intent);
	}

	public static void launchToPublishGuidance(Context context,String userId){
		Intent intent = new Intent(context, AudioRecordActivity.class);
		intent.setAction("TEACHER_PUBLISH_GUIDANCE");
		intent.putExtra("UserId",userId);
		context.startActivity(intent);
	}

	public static void launchToStudentCommitWorkAnswer(Context context,String userId,String hwId){
		Intent intent = new Intent(context, AudioRecordActivity.class);
		intent.setAction("STUDENT_COMMIT_WORK_ANSWER");
		intent.putExtra("UserId",userId);
		intent.putExtra("HwId",hwId);
		context.startActivity(intent);
	}

	/**
	 * HwId is forwarded unchanged to the player, and UserName is read back from the launching
	 * intent in ToNextActivity.
	 */
	public static void launchToStudentCommitHomeworkAgain(Context context,String userId,String userName,String hwId){
		Intent intent = new Intent(context, AudioRecordActivity.class);
		intent.setAction("STUDENT_COMMIT_HOMEWORK_AGAIN");
		intent.putExtra("UserId",userId);
		intent.putExtra("UserName",userName);
		intent.putExtra("HwId",hwId);
		context.startActivity(intent);
	}

	/**
	 * The guidance id is sent as "Pid". initData falls back to it when HwId is absent, so it also
	 * becomes part of the saved-recording key.
	 */
	public static void launchToStudentCommitGuidanceAgain(Context context,String userId,String userName,String guidanceId){
		Intent intent = new Intent(context, AudioRecordActivity.class);
		intent.setAction("STUDENT_COMMIT_GUIDANCE_AGAIN");
		intent.putExtra("UserId",userId);
		intent.putExtra("UserName",userName);
		intent.putExtra("Pid",guidanceId);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_rec);
		initData();
		initUI();
		// A stored path is used only if its file still exists. If the key is present but the file
		// is gone, intiMp3 gets that stale path, finds nothing to delete, and replaces it with a
		// new one.
		fileName = EyuPreference.I().getString(getRecordingMP3SaveKey(mUserId, HwId), null);
		if(!TextUtils.isEmpty(fileName) && new File(fileName).exists()){
			MP3Duration = (int) (getAudioDuration(fileName) / 1000);
			isLoadLastMP3 = true;
			ToNextActivity();
		}
		else{
			intiMp3();
			// Request code 99 only asks for the permission up front. Recording itself starts
			// through request code 100 from the record button.
			checkPermissions(99, PermissionsUtil.PEIMISSIONS_RECORD_AUDIO);
		}
	}
	/**
	 * Deletes whatever file fileName currently names, then points fileName at a new file under
	 * FileUtil.getAudioFilePath() named from the current date string. The file itself is created
	 * later, in recordStart.
	 */
	private void intiMp3(){
		if(!TextUtils.isEmpty(fileName)){
			File lastfile = new File(fileName);
			if(lastfile.exists()){
				Log.d("ARA", "intiMp3 lastfile delete:"+fileName);
				lastfile.delete();
			}
		}
		fileName = FileUtil.getAudioFilePath() + File.separator
				+ DateUtil.getCurDateString2() + ".mp3";
		Log.d("ARA", "intiMp3 fileName:"+fileName);
		
	}

	private void initUI() {
		text_status = (TextView) findViewById(R.id.text_status);
		chronometer = (Chronometer) findViewById(R.id.audio_chronometer);
		leftBtn = (ImageButton) findViewById(R.id.leftBtn);
		leftBtn.setOnClickListener(this);
		recordBtn = (Button) findViewById(R.id.recordBtn);
		recordBtn.setOnClickListener(this);
		finishBtn = (Button) findViewById(R.id.finishBtn);
		finishBtn.setOnClickListener(this);
		rerecordingBtn = (Button) findViewById(R.id.rerecordingBtn);
		rerecordingBtn.setOnClickListener(this);
		mScreenListener = new ScreenListener(this);
		mScreenListener.begin(new ScreenStateListener() {
			
			@Override
			public void onUserPresent() {
			}
			
			@Override
			public void onScreenOn() {
			}
			
			@Override
			public void onScreenOff() {
				// Turning the screen off ends the take in the same way as the finish button,
				// except that isCustomFinished is not reset first.
				setAudioFinish();
			}
		});
	}

	private void initData() {
		Intent intent = getIntent();
		if (intent != null) {
			mUserId = intent.getStringExtra("UserId");
			// The guidance flows send "Pid" instead of "HwId", so this field holds whichever id
			// was given and is used in the preference key and the forwarded extras.
			HwId = intent.getStringExtra("HwId");// 作业的id,没有时取导学的id
			if(TextUtils.isEmpty(HwId)){
				HwId = intent.getStringExtra("Pid");
			}
			action = intent.getAction();
		}
	}

	// 开始录音
	private void recordStart() {
		isRecording = true;
		text_status.setText(R.string.mic_recording);// 正在录音
		recordBtn.setBackgroundResource(R.drawable.audio_pause_selector);
		rerecordingBtn.setVisibility(View.GONE);
		isFirstFlag = false;
		isSaveFlag = false;

		finishBtn.setBackgroundResource(R.drawable.audio_finish_selector);
		finishBtn.setTextColor(Color.parseColor("#f3f3f3"));
		// createNewFile returns false when the file already exists, which is only logged. The
		// recorder then writes to the same path.
		mp3File = new File(fileName);
		try {
			Log.d("ARA", "recordStart mp3File.createNewFile():"+mp3File.createNewFile());// 如果当地址名不存在，则创建
		} catch (IOException e) {
			e.printStackTrace();
			ToastUtil.showLongToast(this, "创建录音文件失败,请检查存储卡是否挂载");
			finish();
			releaseRecource();
		}

		// A recorder that is still running is stopped synchronously before a new one replaces it,
		// so two recorders never hold the microphone at once.
		if(mRecorder != null && mRecorder.isRecording()){
			mRecorder.stop();
		}
		mRecorder = new MP3Recorder(mp3File);
		try {
			mRecorder.start();
			// The base is set to now, so the display starts at 00:00 for a new take.
			chronometer.setBase(SystemClock.elapsedRealtime());
			chronometer.start();
			chronometer.setKeepScreenOn(true);
		} catch (Exception e) {
			e.printStackTrace();
			ToastUtil.showLongToast(this, "录音失败,请检查相关权限");
			finish();
			releaseRecource();
		}
	}

	private void recordStop() {
		chronometer.stop();
		chronometer.setKeepScreenOn(false);
		isRecording = false;
		text_status.setText(R.string.mic_record);
		if(mRecorder != null && mRecorder.isRecording()){
			// This stop call reports through a listener. Wrapping onRecoderEndDeal in
			// mHandler.post keeps the view changes and the activity start on the UI thread.
			mRecorder.stop(new OnMp3RecoderStopListener() {
				
				@Override
				public void onRecoderEnd() {
					mHandler.post(new Runnable() {
						
						@Override
						public void run() {
							Log.d("ARA", "onRecoderEnd");
							onRecoderEndDeal();
						}
					});
				}
			});
		}else{
			// When no recorder is running, end handling runs at once, so the "please wait" dialog
			// from setAudioFinish is still dismissed.
			onRecoderEndDeal();
		}
	}
	/**
	 * Dismisses the dialog shown by setAudioFinish. Unless isCustomFinished is set, it measures
	 * the file. For example, 800 ms divides to 0 seconds, so the file is deleted, isFirstFlag is
	 * reset so the next tap starts a new take, and a too-short toast is shown. Any length of 1000
	 * ms or more opens the player.
	 */
	private void onRecoderEndDeal(){
		dismissdialog();
		if(!isCustomFinished){
			MP3Duration = (int) (getAudioDuration(fileName) / 1000);
			if (MP3Duration > 0) {
				rerecordingBtn.setVisibility(View.GONE);
				ToNextActivity();
			} else {
				rerecordingBtn.setVisibility(View.GONE);
				File mf = new File(fileName);
				if (mf != null) {
					mf.delete();
				}
				isFirstFlag = true;
				// Re-anchoring to the shown time keeps the display frozen at the value it had when
				// stopped, instead of counting on from the old base.
				chronometer.setBase(convertStrTimeToLong(chronometer.getText()
						.toString()));
				if (isShowTag) {
					ToastUtil.showToast(this, R.string.mic_time_short);
				}
			}
		
		}
	}

	/**
	 * Pausing keeps the same recorder and file, so a later RecoderGoOn appends to them. The
	 * re-record button is shown only while paused.
	 */
	void RecoderPause() {
		try {
			if (mRecorder != null) {
				chronometer.stop();
				chronometer.setKeepScreenOn(false);
				mRecorder.setPause(true);
				isRecording = false;
				text_status.setText(R.string.mic_record_pause);
				recordBtn.setBackgroundResource(R.drawable.audio_record_selector);
				mRecorder.setPause(true);
				rerecordingBtn.setVisibility(View.VISIBLE);
			}
		} catch (Exception e) {
			e.printStackTrace();
			ToastUtil.showLongToast(this, "录音失败,请检查相关权限");
			finish();
			releaseRecource();
		}
	}

	void RecoderGoOn() {
		if (mRecorder != null) {
			isRecording = true;
			mRecorder.setPause(false);
			// Rebuilds the base from the displayed text so the count resumes where it stopped.
			// "01:05" becomes 65000 ms, so the base is now minus 65000 and the display goes on
			// from 01:05.
			chronometer.setBase(convertStrTimeToLong(chronometer.getText().toString()));
			chronometer.start();
			text_status.setText(R.string.mic_recording);
			recordBtn.setBackgroundResource(R.drawable.audio_pause_selector);
			mRecorder.setPause(false);
			chronometer.setKeepScreenOn(true);
			rerecordingBtn.setVisibility(View.GONE);
		}
	}

	@TargetApi(Build.VERSION_CODES.GINGERBREAD_MR1)
	private long getAudioDuration(String path) {
		if (mediaPlayer != null) {
			mediaPlayer.release();
		}
		mediaPlayer = new MediaPlayer();
		long dur = 0;
		try {
			mediaPlayer.setDataSource(path);
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mediaPlayer.prepare();
			dur = mediaPlayer.getDuration();
		} catch (Exception e) {
			Log.d("ARA", "setDataSource Exception:"+fileName+"==="+new File(fileName).exists());
			e.printStackTrace();
		}
		try {
			mediaPlayer.stop();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return dur;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			finish();
			releaseRecource();
		} else {
			chronometer.setBase(SystemClock.elapsedRealtime());// 计时器清零
			// 重新开始录音
			isFirstFlag = true;
			intiMp3();
		}
	}

	private void releaseRecource() {
		if (mRecorder != null) {
			mRecorder.stop();
			mRecorder = null;
		}
	}

	@Override
	protected void onPause() {
		if (isRecording) {
			RecoderPause();
		}

		super.onPause();
	}

	@Override
	protected void onDestroy() {
		chronometer.setKeepScreenOn(false);
		if(mScreenListener != null){
			mScreenListener.unregisterListener();
		}
		if (mediaPlayer != null) {
			mediaPlayer.release();
		}
		releaseRecource();
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// 1,当isFirstFlag为true，代表没有开始录音或录音已完成，直接退出
		// 2,当isSaveFlag为true，代表这个会话已经录音保存过了，直接退出
		// 3,当isRecording为true，代表正在录音，弹窗提示用户是否确定退出
		// 4,否则录音处于暂停状态，弹窗提示用户是否保存
		if (isFirstFlag) {
			finish();
			releaseRecource();
		} else {
			if (isSaveFlag) {
				finish();
				releaseRecource();
			} else {
				if (isRecording) {
					showExitDialog();
				} else {
					showSaveDialog();
				}

			}
		}

	}

	/**
	 * Confirming stops the recorder and closes the screen without storing the path, so the partial
	 * file is not offered again on the next visit.
	 */
	private void showExitDialog() {
		// custom dialog
		final NiftyDialogBuilder dialogBuilder = NiftyDialogBuilder
				.getInstance(this);
		dialogBuilder.isCancelableOnTouchOutside(false);
		dialogBuilder.withTitle("正在录制音频，确定退出吗？").withMessage(null)
				.withDividerColor(null).withButtonLeftText("取消")
				.withButtonRightText("确定")
				.setButtonLeftClick(new OnClickListener() {

					@Override
					public void onClick(View v) {
						dialogBuilder.dismiss();
					}
				}).setButtonRightClick(new OnClickListener() {

					@Override
					public void onClick(View v) {
						dialogBuilder.dismiss();
						text_status.setText(R.string.mic_record_pause);// 录音暂停
						recordBtn
								.setBackgroundResource(R.drawable.audio_record_selector);
						isRecording = false;
						chronometer.stop();
						mRecorder.stop();
						finish();
					}
				}).show();
	}

	/**
	 * Reached from the back key only while a take is paused. Cancel removes any stored path for
	 * this user and id. Save stops the recorder and stores the path through saveCurMP3 before
	 * closing.
	 */
	private void showSaveDialog() {
		isCustomFinished = true;
		// custom dialog
		final NiftyDialogBuilder dialogBuilder = NiftyDialogBuilder
				.getInstance(this);
		dialogBuilder.isCancelableOnTouchOutside(false);
		dialogBuilder.withTitle(getString(R.string.mic_save_tip))
				.withMessage(null).withDividerColor(null)
				.withButtonLeftText(getString(R.string.cancel))
				.withButtonRightText(getString(R.string.save))
				.setButtonLeftClick(new OnClickListener() {

					@Override
					public void onClick(View v) {
						dialogBuilder.dismiss();
						EyuPreference.I().removeKey(getRecordingMP3SaveKey(mUserId, HwId));
						finish();
						releaseRecource();
					}
				}).setButtonRightClick(new OnClickListener() {

					@Override
					public void onClick(View v) {
						dialogBuilder.dismiss();
						mRecorder.stop();
						saveCurMP3();
						finish();
						releaseRecource();
						
						
					}
				}).show();
	}
	/**
	 * Stores the path only when the file exists and is longer than 1000 ms. The next onCreate with
	 * the same user and id then opens the player with it instead of recording.
	 */
	private void saveCurMP3(){
		if(new File(fileName).exists() && getAudioDuration(fileName) > 1000){
			EyuPreference.I().putString(getRecordingMP3SaveKey(mUserId, HwId), fileName);
			ToastUtil.showToast(this, "已保存，下次录音时可以直接使用");
		}
	}


	/**
	 * A null hwId becomes "", and userId is appended as it is (Java string concatenation writes a
	 * null as "null"). For example, "u1" and "h9" give "lastRecordingMP3_u1h9".
	 */
	public static String getRecordingMP3SaveKey(String userId,String hwId){
		hwId = (hwId == null)? "":hwId;
		Log.d("getRecordingMP3SaveKey", "hwId:"+hwId);
		return "lastRecordingMP3_"+userId+hwId;
	}


	/**
	 * Parses "MM:SS" or "H:MM:SS" chronometer text into milliseconds and subtracts that from
	 * elapsedRealtime, which gives a value usable as a chronometer base. "02:30" gives now minus
	 * 150000. Any other number of parts gives 0, which makes the base now.
	 */
	protected long convertStrTimeToLong(String strTime) {
		String[] timeArry = strTime.split(":");
		long longTime = 0;
		if (timeArry.length == 2) {
			longTime = 1000 * 60 * Integer.parseInt(timeArry[0]) + 1000
					* Integer.parseInt(timeArry[1]);
		} else if (timeArry.length == 3) {
			longTime = 1000 * 60 * 60 * Integer.parseInt(timeArry[0]) + 1000
					* 60 * Integer.parseInt(timeArry[1]) + 1000
					* Integer.parseInt(timeArry[2]);
		}
		return SystemClock.elapsedRealtime() - longTime;
	}

	/**
	 * Same parsing, but it returns plain seconds. "1:02:03" gives 3600 + 120 + 3 = 3723, and any
	 * other shape gives 0.
	 */
	protected int convertStrTimeToSeconds(String strTime) {
		String[] timeArry = strTime.split(":");
		int longTime = 0;
		if (timeArry.length == 2) {
			longTime = 60 * Integer.parseInt(timeArry[0])
					+ Integer.parseInt(timeArry[1]);
		} else if (timeArry.length == 3) {
			longTime = 60 * 60 * Integer.parseInt(timeArry[0]) + 60
					* Integer.parseInt(timeArry[1])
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
			// The record button does not act directly. The permission callback with request code
			// 100 runs recordAudio, which chooses between start, pause and resume.
			checkPermissions(100, PermissionsUtil.PEIMISSIONS_RECORD_AUDIO);
			break;
		case R.id.finishBtn:
			isCustomFinished = false;
			setAudioFinish();
			break;

		case R.id.rerecordingBtn:
			// If the recorder reports it is still running, its stop finishes through the listener.
			// A wait dialog covers the gap, and the old file is deleted and a new take started
			// only after the stop completes.
			if(mRecorder != null && mRecorder.isRecording()){
				showDialog("请稍候");
				mRecorder.stop(new OnMp3RecoderStopListener() {
					
					@Override
					public void onRecoderEnd() {
						mHandler.post(new Runnable() {
							
							@Override
							public void run() {
								dismissdialog();
								intiMp3();
								recordStart();
							}
						});
					}
				});
			}else{
				intiMp3();
				recordStart();
			}
			break;
		}

	}

	/**
	 * isFirstFlag means no take is in progress. Otherwise isRecording toggles between pause and
	 * resume on the same recorder.
	 */
	private void recordAudio() {
		if (isFirstFlag) {
			// 第一次录音
			recordStart();
		} else {
			if (isRecording) {
				// 正在录音
				RecoderPause();
			} else {
				// 暂停状态,可以继续录音
				RecoderGoOn();
			}
		}
	}

	@Override
	protected void onRequestPermissionsSuccess(boolean request, int requestCode) {
		// When code 100 comes back with request false, recording proceeds at once. A true request
		// only shows a grant toast, so the user taps record again to start.
		if(requestCode == 100 && !request){
			recordAudio();
			return;
		}
		if(request){
			ToastUtil.showToast(this, "授权成功");
		}
	}

	@Override
	protected void onRequestPermissionsFailed(int requestCode, int[] grantResults) {
		ToastUtil.showToast(this, "录音功能需要获取相关权限才能正常使用");
	}
	
	/**
	 * Setting isSaveFlag and isFirstFlag first lets the back key exit directly from now on. The
	 * dialog shown here stays up until onRecoderEndDeal, after the recorder has fully stopped.
	 */
	void setAudioFinish(){
		if (isFirstFlag) {// 代表全过程没有录过一次音，但是点击了“完成”按钮。给出提示，录音为空
			ToastUtil.showToast(this, R.string.mic_no_record);
		} else {
			recordBtn.setBackgroundResource(R.drawable.audio_record_selector);
			isRecording = false;
			isFirstFlag = true;
			isSaveFlag = true;
			if (chronometer != null) {
				chronometer.stop();
				MP3Duration = convertStrTimeToSeconds(chronometer.getText().toString());
			}
			text_status.setText(R.string.mic_record);
			finishBtn.setBackgroundResource(R.drawable.audio_finish_unclick);
			finishBtn.setTextColor(Color.parseColor("#7ed3be"));
			showDialog(getString(R.string.mic_tip));
			recordStop();

		}
	}



	/**
	 * Each known action opens AudioPlayActivity with request code 120, carrying the file path,
	 * MP3Duration and the ids that flow needs. The result is handled in onActivityResult. An
	 * action matching none of the branches opens nothing.
	 */
	private void ToNextActivity() {
		if (action.equals("ACIONT_DEFAULT")) {
			Intent intent = new Intent(this, AudioPlayActivity.class);
			intent.setAction("ACIONT_DEFAULT");
			intent.putExtra("UserId", mUserId);
			intent.putExtra("filePath", fileName);
			intent.putExtra("MP3Duration", MP3Duration);
			startActivityForResult(intent, 120);
		} else if(action.equals("ACTION_UPLOAD_AMS")){
			Intent intent = new Intent(this, AudioPlayActivity.class);
			intent.setAction("ACTION_UPLOAD_AMS");
			intent.putExtra("UserId", mUserId);
			intent.putExtra("filePath", fileName);
			intent.putExtra("MP3Duration", MP3Duration);
			startActivityForResult(intent, 120);
		}else if (action.equals("TEACHER_PUBLISH_HOMEWORK")) {
			Intent intent = new Intent(this, AudioPlayActivity.class);
			intent.setAction("TEACHER_PUBLISH_HOMEWORK");
			intent.putExtra("UserId", mUserId);
			intent.putExtra("filePath", fileName);
			intent.putExtra("MP3Duration", MP3Duration);
			startActivityForResult(intent, 120);
		}else if(action.equals("TEACHER_PUBLISH_GUIDANCE")){
			Intent intent = new Intent(this, AudioPlayActivity.class);
			intent.setAction("TEACHER_PUBLISH_GUIDANCE");
			intent.putExtra("UserId", mUserId);
			intent.putExtra("filePath", fileName);
			intent.putExtra("MP3Duration", MP3Duration);
			startActivityForResult(intent, 120);
		}
		  else if (action.equals("STUDENT_COMMIT_HOMEWORK_AGAIN")) {
			Intent intent = new Intent(this, AudioPlayActivity.class);
			intent.setAction("STUDENT_COMMIT_HOMEWORK_AGAIN");
			intent.putExtra("UserId", mUserId);
			intent.putExtra("UserName", getIntent().getStringExtra("UserName"));
			intent.putExtra("HwId", HwId);
			intent.putExtra("filePath", fileName);
			intent.putExtra("MP3Duration", MP3Duration);
			startActivityForResult(intent, 120);
		  }else if(action.equals("STUDENT_COMMIT_GUIDANCE_AGAIN")){
			// The guidance branch reads UserId, UserName and Pid again from the launching intent
			// instead of using the fields set in initData.
			Intent i = getIntent();
			if(i!=null){
				String userId = i.getStringExtra("UserId");
				String userName = i.getStringExtra("UserName");
				String guidanceId = i.getStringExtra("Pid");
				Intent intent = new Intent(this, AudioPlayActivity.class);
				intent.setAction("STUDENT_COMMIT_GUIDANCE_AGAIN");
				intent.putExtra("UserId", userId);
				intent.putExtra("UserName", userName);
				intent.putExtra("Pid", guidanceId);
				intent.putExtra("filePath", fileName);
				intent.putExtra("MP3Duration", MP3Duration);
				startActivityForResult(intent, 120);
			}
		}else if(action.equals("STUDENT_COMMIT_WORK_ANSWER")){
			Intent i = getIntent();
			if(i!=null){
				Intent intent = new Intent(this, AudioPlayActivity.class);
				intent.setAction("STUDENT_COMMIT_WORK_ANSWER");
				intent.putExtra("UserId", mUserId);
				intent.putExtra("filePath", fileName);
				intent.putExtra("MP3Duration", MP3Duration);
				intent.putExtra("HwId", HwId);
				startActivityForResult(intent, 120);
			}
		}
	}
}
