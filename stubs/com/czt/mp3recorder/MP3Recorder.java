/*
 * Stands in for the mp3recorder library's MP3Recorder (not served). No MP3 encoder is served, so it
 * records 16-bit mono PCM from the microphone with android.media.AudioRecord and writes it, as read,
 * into the given file as WAV data (a RIFF header and the samples), whatever the file's name; the
 * platform's players read such a file by its content. Paused stretches are left out of the file.
 * Reads never run ahead of the clock, so a source that answers at once (as under Robolectric) still
 * gives a file as long as the recording.
 */
package com.czt.mp3recorder;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

public class MP3Recorder {

	private static final String TAG = "MP3Recorder";
	private static final int SAMPLE_RATE = 44100;
	private static final int CHANNEL_CONFIG = AudioFormat.CHANNEL_IN_MONO;
	private static final int AUDIO_FORMAT = AudioFormat.ENCODING_PCM_16BIT;
	private static final int HEADER_SIZE = 44;
	private static final int BYTES_PER_SECOND = SAMPLE_RATE * 2;

	private final File mRecordFile;
	private volatile boolean mIsRecording;
	private volatile boolean mPause;
	private OnMp3RecoderStopListener mStopListener;
	private boolean mFinished = true;
	private Thread mThread;

	public MP3Recorder(File recordFile) {
		mRecordFile = recordFile;
	}

	public void start() throws IOException {
		if (mIsRecording) {
			return;
		}
		int minBufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, CHANNEL_CONFIG, AUDIO_FORMAT);
		int bufferSize = Math.max(minBufferSize, SAMPLE_RATE / 10 * 2);
		final AudioRecord audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, CHANNEL_CONFIG,
				AUDIO_FORMAT, bufferSize);
		if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
			audioRecord.release();
			throw new IOException("AudioRecord could not be initialised");
		}
		final RandomAccessFile out = new RandomAccessFile(mRecordFile, "rw");
		out.setLength(0);
		out.write(wavHeader(0));
		audioRecord.startRecording();
		mFinished = false;
		mIsRecording = true;
		mPause = false;
		final byte[] buffer = new byte[bufferSize];
		mThread = new Thread(new Runnable() {
			@Override
			public void run() {
				long dataSize = 0;
				long bytesRead = 0;
				long startMillis = System.currentTimeMillis();
				try {
					while (mIsRecording) {
						int read = audioRecord.read(buffer, 0, buffer.length);
						if (read < 0) {
							Log.w(TAG, "AudioRecord.read failed: " + read);
							break;
						}
						if (read > 0 && !mPause) {
							out.write(buffer, 0, read);
							dataSize += read;
						}
						bytesRead += read;
						// The library's recorder only blocks in read; this one also sleeps until
						// the clock catches up. With 88200 bytes read 200 ms after start, ahead is
						// 1000 - 200 = 800 ms.
						long ahead = bytesRead * 1000L / BYTES_PER_SECOND - (System.currentTimeMillis() - startMillis);
						if (ahead > 0) {
							Thread.sleep(ahead);
						}
					}
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				} catch (IOException e) {
					Log.w(TAG, "Writing " + mRecordFile + " failed", e);
				} finally {
					mIsRecording = false;
					try {
						audioRecord.stop();
					} catch (IllegalStateException e) {
						Log.w(TAG, "AudioRecord.stop failed", e);
					}
					audioRecord.release();
					try {
						out.seek(0);
						out.write(wavHeader(dataSize));
						out.close();
					} catch (IOException e) {
						Log.w(TAG, "Closing " + mRecordFile + " failed", e);
					}
					OnMp3RecoderStopListener listener;
					synchronized (MP3Recorder.this) {
						mFinished = true;
						listener = mStopListener;
						mStopListener = null;
					}
					if (listener != null) {
						listener.onRecoderEnd();
					}
				}
			}
		}, TAG);
		mThread.start();
	}

	/** Stops recording and returns once the file is complete. */
	public void stop() {
		mIsRecording = false;
		Thread thread = mThread;
		if (thread != null && thread != Thread.currentThread()) {
			try {
				thread.join();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
	}

	/** Stops recording; the listener is told on the recording thread once the file is complete. */
	public void stop(OnMp3RecoderStopListener listener) {
		synchronized (this) {
			mIsRecording = false;
			if (!mFinished) {
				mStopListener = listener;
				return;
			}
		}
		listener.onRecoderEnd();
	}

	public boolean isRecording() {
		return mIsRecording;
	}

	public void setPause(boolean pause) {
		mPause = pause;
	}

	private static byte[] wavHeader(long dataSize) {
		int channels = 1;
		int bitsPerSample = 16;
		int byteRate = BYTES_PER_SECOND;
		byte[] header = new byte[HEADER_SIZE];
		putAscii(header, 0, "RIFF");
		putInt(header, 4, (int) (dataSize + HEADER_SIZE - 8));
		putAscii(header, 8, "WAVE");
		putAscii(header, 12, "fmt ");
		putInt(header, 16, 16);
		putShort(header, 20, 1);
		putShort(header, 22, channels);
		putInt(header, 24, SAMPLE_RATE);
		putInt(header, 28, byteRate);
		putShort(header, 32, channels * bitsPerSample / 8);
		putShort(header, 34, bitsPerSample);
		putAscii(header, 36, "data");
		putInt(header, 40, (int) dataSize);
		return header;
	}

	private static void putAscii(byte[] b, int offset, String s) {
		for (int i = 0; i < s.length(); i++) {
			b[offset + i] = (byte) s.charAt(i);
		}
	}

	private static void putInt(byte[] b, int offset, int value) {
		b[offset] = (byte) value;
		b[offset + 1] = (byte) (value >> 8);
		b[offset + 2] = (byte) (value >> 16);
		b[offset + 3] = (byte) (value >> 24);
	}

	private static void putShort(byte[] b, int offset, int value) {
		b[offset] = (byte) value;
		b[offset + 1] = (byte) (value >> 8);
	}
}
