/*
 * Stands in for the ZXing Android app's BeepManager (never published): after a scan it beeps with
 * a ToneGenerator when the ringer is in normal mode and vibrates briefly.
 */
package com.google.zxing.client.android;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Vibrator;
import android.util.Log;

public final class BeepManager {

	private static final String TAG = "BeepManager";
	private static final long VIBRATE_DURATION = 200L;
	private static final int BEEP_DURATION = 150;

	private final Activity activity;
	private ToneGenerator toneGenerator;
	private boolean playBeep;

	public BeepManager(Activity activity) {
		this.activity = activity;
		updatePrefs();
	}

	public synchronized void updatePrefs() {
		AudioManager audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
		// Reads no preferences, unlike ZXing, whose beep and vibration also follow the user's
		// settings.
		playBeep = audioManager == null || audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL;
		activity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
		if (playBeep && toneGenerator == null) {
			try {
				toneGenerator = new ToneGenerator(AudioManager.STREAM_MUSIC, ToneGenerator.MAX_VOLUME / 2);
			} catch (RuntimeException e) {
				Log.w(TAG, "No tone generator", e);
			}
		}
	}

	public synchronized void playBeepSoundAndVibrate() {
		if (playBeep && toneGenerator != null) {
			toneGenerator.startTone(ToneGenerator.TONE_PROP_BEEP, BEEP_DURATION);
		}
		Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
		if (vibrator != null) {
			try {
				vibrator.vibrate(VIBRATE_DURATION);
			} catch (SecurityException e) {
				Log.w(TAG, "No permission to vibrate", e);
			}
		}
	}

	public synchronized void close() {
		if (toneGenerator != null) {
			toneGenerator.release();
			toneGenerator = null;
		}
	}
}
