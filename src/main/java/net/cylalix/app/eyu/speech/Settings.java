package net.cylalix.app.eyu.speech;

import android.media.AudioFormat;

/**
 * Format of the app's voice recordings: 8 kHz mono 16-bit PCM.
 */
public class Settings {

	public static final int SAMPLE_RATE = 8000;

	public static final int CHANNEL_IN = AudioFormat.CHANNEL_IN_MONO;

	public static final int CHANNEL_OUT = AudioFormat.CHANNEL_OUT_MONO;

	/**
	 * Two bytes per sample, so one second of sound is 8000 × 2 = 16000 bytes. RECORD_BUFFER_SIZE
	 * is 16000 / 4 = 4000, and the record pacing relies on this figure.
	 */
	public static final int ENCODING = AudioFormat.ENCODING_PCM_16BIT;

	/** Bytes of a quarter second of recording. */
	public static final int RECORD_BUFFER_SIZE = SAMPLE_RATE * 2 / 4;
}
