package com.cylalix.app.educloud.qrcodescan;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.ImageButton;
import android.widget.TextView;

import com.czt.mp3recorder.MP3Recorder;
import com.cylalix.app.educloud.entity.QrcodeWork;
import com.cylalix.app.ui.BaseActivity;
import com.cylalix.app.utils.FileUtil;
import com.cylalix.app.utils.ToastUtil;
import com.cylalix.eduCloud.R;

import java.io.File;
import java.io.IOException;

/**
 * Records the spoken answer to a scanned homework code as an MP3, with pause and resume, then
 * hands it to the playback screen that uploads it.
 */
public class QrcodeAudioRecordActivity extends BaseActivity implements View.OnClickListener {

	private QrcodeWork mQrcodeWork;
	private String fileName;
	private MP3Recorder mRecorder;
	private Chronometer chronometer;
	private TextView textStatus;
	private Button recordBtn;
	private boolean isRecording;
	private long pausedAt;

	public static void launchToCommit(Context context, QrcodeWork qrcodeWork) {
		Intent intent = new Intent(context, QrcodeAudioRecordActivity.class);
		intent.putExtra("QrcodeWork", qrcodeWork);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_audio_rec);
		mQrcodeWork = (QrcodeWork) getIntent().getSerializableExtra("QrcodeWork");
		// The name is fixed now, but the file is only created when recording starts.
		fileName = FileUtil.getHomeworkPath() + File.separator + System.currentTimeMillis() + ".mp3";

		ImageButton leftBtn = (ImageButton) findViewById(R.id.leftBtn);
		leftBtn.setVisibility(View.VISIBLE);
		leftBtn.setOnClickListener(this);
		textStatus = (TextView) findViewById(R.id.text_status);
		chronometer = (Chronometer) findViewById(R.id.audio_chronometer);
		recordBtn = (Button) findViewById(R.id.recordBtn);
		recordBtn.setOnClickListener(this);
		findViewById(R.id.finishBtn).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.leftBtn) {
			stopRecorder();
			// Leaving with the back button discards what was recorded.
			new File(fileName).delete();
			finish();
		} else if (id == R.id.recordBtn) {
			// A null recorder means not started. Otherwise the button toggles pause and resume.
			if (mRecorder == null) {
				recordStart();
			} else if (isRecording) {
				recordPause();
			} else {
				recordGoOn();
			}
		} else if (id == R.id.finishBtn) {
			recordFinish();
		}
	}

	private void recordStart() {
		File mp3File = new File(fileName);
		try {
			mp3File.createNewFile();
			mRecorder = new MP3Recorder(mp3File);
			mRecorder.start();
		} catch (IOException e) {
			// Left null so the next tap tries a fresh start.
			mRecorder = null;
			ToastUtil.showLongToast(this, "录音失败,请检查相关权限");
			return;
		}
		isRecording = true;
		textStatus.setText("正在录音");
		recordBtn.setBackgroundResource(R.drawable.audio_pause_selector);
		chronometer.setBase(SystemClock.elapsedRealtime());
		chronometer.start();
	}

	private void recordPause() {
		mRecorder.setPause(true);
		isRecording = false;
		// pausedAt is recorded time, not a clock time: base 10000 and now 13500 give 3500 ms.
		pausedAt = SystemClock.elapsedRealtime() - chronometer.getBase();
		chronometer.stop();
		textStatus.setText("暂停录音");
		recordBtn.setBackgroundResource(R.drawable.audio_record_selector);
	}

	private void recordGoOn() {
		mRecorder.setPause(false);
		isRecording = true;
		// Moving the base back by pausedAt makes the counter resume at 3500 ms, not at zero.
		chronometer.setBase(SystemClock.elapsedRealtime() - pausedAt);
		chronometer.start();
		textStatus.setText("正在录音");
		recordBtn.setBackgroundResource(R.drawable.audio_pause_selector);
	}

	private void recordFinish() {
		if (mRecorder == null) {
			return;
		}
		// Paused spans are not counted.
		long recorded = isRecording ? SystemClock.elapsedRealtime() - chronometer.getBase() : pausedAt;
		stopRecorder();
		// One second or less is thrown away. The recorder is already null, so the next tap starts
		// a new recording in the same file.
		if (recorded <= 1000) {
			new File(fileName).delete();
			ToastUtil.showToast(this, "录音时间太短");
			textStatus.setText("");
			recordBtn.setBackgroundResource(R.drawable.audio_record_selector);
			return;
		}
		Intent intent = new Intent(this, QrcodeAudioPlayActivity.class);
		intent.putExtra("QrcodeWork", mQrcodeWork);
		intent.putExtra("filePath", fileName);
		// Whole seconds rounded up: 3500 ms gives 4.
		intent.putExtra("MP3Duration", (int) Math.ceil(recorded / 1000.0));
		startActivity(intent);
		finish();
	}

	private void stopRecorder() {
		if (mRecorder != null) {
			mRecorder.stop();
			// Null afterwards, so onClick and recordFinish treat it as not started.
			mRecorder = null;
		}
		isRecording = false;
		chronometer.stop();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Leaving the screen pauses instead of stopping, so the user can resume.
		if (isRecording) {
			recordPause();
		}
	}

	@Override
	protected void onDestroy() {
		// Stopped before super so the file is closed while the activity still exists.
		stopRecorder();
		super.onDestroy();
	}
}
