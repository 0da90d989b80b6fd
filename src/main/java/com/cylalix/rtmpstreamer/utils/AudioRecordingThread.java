/*
 * Records mono 16-bit PCM at 44100 Hz from the microphone on its own thread and passes each chunk
 * it reads to an AudioCallback. The thread starts paused: isPause begins true, so after start()
 * nothing is read until startRecording() clears it, and stopRecording() sets it again.
 * closeRecording() clears isRecording so the loop exits and the AudioRecord is stopped and
 * released. The flags are volatile because other threads write them while the run loop reads them.
 */
package com.cylalix.rtmpstreamer.utils;

import android.annotation.SuppressLint;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.util.Log;

public class AudioRecordingThread extends Thread {
	private static final String TAG = "AudioRecording";
	/**
	 * Platform minimum for this rate and format; it sizes both the AudioRecord's internal buffer
	 * and audioBuffer.
	 */
	private int bufferSize; // in bytes
	public static final int SAMPLING_RATE = 44100;
	volatile boolean isRecording = true;
	volatile boolean isPause = true;
	private byte[] audioBuffer;
	private AudioCallback audiocallback = null;

	int tempCount = 0;
	long tempTimestamp = 0;
	/**
	 * Upper limit on bytes per read: 2048 bytes, which is 1024 16-bit samples.
	 */
	private static final int SAMPLEBUFFERSIZE = 1024*2;

	public AudioRecordingThread(AudioCallback callback) {
		audiocallback = callback;
		bufferSize = AudioRecord.getMinBufferSize(SAMPLING_RATE,
				AudioFormat.CHANNEL_IN_MONO,
				AudioFormat.ENCODING_PCM_16BIT);
		audioBuffer = new byte[bufferSize];
		Log.i(TAG, "size:" + bufferSize);
	}

	public void setPauseStatus(boolean event) {
		this.isPause = event;
	}

	public boolean getPauseStatus() {
		return this.isPause;
	}

	@SuppressLint("NewApi")
	@Override
	public void run() {
		AudioRecord record = new AudioRecord(
				MediaRecorder.AudioSource.MIC,
				SAMPLING_RATE,
				AudioFormat.CHANNEL_IN_MONO,
				AudioFormat.ENCODING_PCM_16BIT,
				bufferSize);
		try {
			record.startRecording();
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}

		// Each read asks for the smaller of the minimum buffer size and 2048 bytes; a minimum of
		// 3584 gives 2048-byte reads, and a minimum of 1792 gives 1792-byte reads.
		int sendbufflen = bufferSize;
		if (bufferSize > SAMPLEBUFFERSIZE) {
			sendbufflen = SAMPLEBUFFERSIZE;
		}
		while (isRecording) {
			if (isPause) {
				continue;
			} else {
				int nRet = record.read(audioBuffer, 0, sendbufflen);
				if (nRet == AudioRecord.ERROR_INVALID_OPERATION
						|| nRet == AudioRecord.ERROR_BAD_VALUE) {
					continue;
				}
				// The same audioBuffer is refilled on every read, so the callback must use or copy
				// the first size bytes before it returns.
				if (nRet > 0 && audiocallback != null) {
					audiocallback.onAudioCallback(audioBuffer, nRet);
				}
			}
		}
		// Reached only after closeRecording() has cleared isRecording.
		record.stop();
		record.release();
	}

	public synchronized void startRecording() {
		this.isPause = false;
	}
	
	public synchronized void stopRecording() {
		this.isPause = true;
	}
	
	public synchronized void closeRecording() {
		this.isRecording = false;
	}

	public synchronized void destoryRecording() {
		this.interrupt();
	}

	/**
	 * Every tenth call logs 10000 divided by the milliseconds since the previous tenth call; ten
	 * calls in 250 ms log 40. At count 0 it only stores the timestamp.
	 */
	public void statistics() {
		if (tempCount % 10 == 0) {
			int times = tempCount / 10;
			if (times != 0) {
				String str = null;
				int fps = (int) (10000.0 / (System.currentTimeMillis() - tempTimestamp));
				str = String.format("a:fps:%d", fps);
				Log.i(TAG, str);
			}
			tempTimestamp = System.currentTimeMillis();
		}
		tempCount++;
	}

}
