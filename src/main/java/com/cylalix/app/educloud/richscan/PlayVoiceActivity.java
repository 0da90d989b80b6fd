package com.cylalix.app.educloud.richscan;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.cylalix.app.ui.BaseActivity;
import com.cylalix.app.utils.ToastUtil;
import com.cylalix.eduCloud.R;

/**
 * Plays the audio at the "resourceUrl" extra with a play/pause button and a seek bar.
 */
public class PlayVoiceActivity extends BaseActivity implements View.OnClickListener {

	private MediaPlayer mPlayer;
	private ImageButton mPlayBtn;
	private SeekBar mSeekBar;
	/**
	 * Set only in onPrepared and cleared before release. Seeking, play/pause and progress polling
	 * all wait for it, so nothing touches an unprepared player.
	 */
	private boolean mPrepared;
	private final Handler mHandler = new Handler();
	/**
	 * Re-posts itself every 500 ms while prepared. It stops when mPrepared goes false or onDestroy
	 * removes it.
	 */
	private final Runnable mProgress = new Runnable() {
		@Override
		public void run() {
			if (mPlayer != null && mPrepared) {
				mSeekBar.setProgress(mPlayer.getCurrentPosition());
				mHandler.postDelayed(this, 500);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.voice_play);
		((TextView) findViewById(R.id.title)).setText(R.string.voice_play_title);
		findViewById(R.id.leftBtn).setOnClickListener(this);
		mPlayBtn = (ImageButton) findViewById(R.id.playBtn);
		mPlayBtn.setOnClickListener(this);
		mSeekBar = (SeekBar) findViewById(R.id.skbProgress);
		mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Only user drags seek. The progress set by mProgress every 500 ms would otherwise
				// seek the player to its own position.
				if (fromUser && mPrepared) {
					mPlayer.seekTo(progress);
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
		});
		mPlayer = new MediaPlayer();
		mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				mPrepared = true;
				// The maximum is the duration in milliseconds, the same unit as getCurrentPosition
				// and seekTo.
				mSeekBar.setMax(mp.getDuration());
				play();
			}
		});
		mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				mPlayBtn.setImageResource(R.drawable.voice_play);
				mSeekBar.setProgress(0);
			}
		});
		try {
			mPlayer.setDataSource(getIntent().getStringExtra("resourceUrl"));
			mPlayer.prepareAsync();
		} catch (Exception e) {
			ToastUtil.showToast(this, getString(R.string.voice_play_failed));
		}
	}

	private void play() {
		mPlayer.start();
		mPlayBtn.setImageResource(R.drawable.voice_pause);
		mHandler.post(mProgress);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.leftBtn) {
			finish();
		} else if (v.getId() == R.id.playBtn && mPrepared) {
			if (mPlayer.isPlaying()) {
				mPlayer.pause();
				mPlayBtn.setImageResource(R.drawable.voice_play);
			} else {
				play();
			}
		}
	}

	@Override
	protected void onDestroy() {
		// The tick is removed and the flag cleared before release, so a pending tick cannot touch
		// the released player.
		mHandler.removeCallbacks(mProgress);
		mPrepared = false;
		mPlayer.release();
		super.onDestroy();
	}
}
