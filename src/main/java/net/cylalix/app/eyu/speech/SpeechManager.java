package net.cylalix.app.eyu.speech;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaPlayer;
import android.media.MediaRecorder;

import net.cylalix.app.eyu.EyuApplication;
import net.cylalix.app.eyu.log.Log;
import net.cylalix.app.eyu.utils.LocalFileControl;

/**
 * Records voice clips as PCM files (see Settings) and plays clips: PCM files through an
 * AudioTrack, other formats through a MediaPlayer. Recording never runs ahead of the clock, so a
 * source that answers at once still gives a clip as long as the recording.
 */
public class SpeechManager {

	private static final String TAG = "SpeechManager";

	private String audioFileName;
	private long timespan;
	private AutoPlayListener playListener;

	private volatile boolean recording;
	private Thread recordThread;

	private volatile boolean playing;
	private volatile Thread trackThread;
	private MediaPlayer mediaPlayer;

	public String getAudioFileName() {
		return audioFileName;
	}

	public long getTimespan() {
		return timespan;
	}

	public void setTimespan(long timespan) {
		this.timespan = timespan;
	}

	public void setPlayListener(AutoPlayListener playListener) {
		this.playListener = playListener;
	}

	/**
	 * Starts recording into a new file in the audio folder; its path is getAudioFileName().
	 */
	public synchronized void startAudioRecord() {
		stopAudioRecord();
		audioFileName = LocalFileControl.getInstance(EyuApplication.I).getAudioPath()
				+ File.separator + System.currentTimeMillis() + ".pcm";
		final String fileName = audioFileName;
		recording = true;
		recordThread = new Thread(new Runnable() {
			@Override
			public void run() {
				record(fileName);
			}
		}, "SpeechRecord");
		recordThread.start();
	}

	private void record(String fileName) {
		int bufferSize = Math.max(Settings.RECORD_BUFFER_SIZE, AudioRecord.getMinBufferSize(
				Settings.SAMPLE_RATE, Settings.CHANNEL_IN, Settings.ENCODING));
		AudioRecord record = null;
		OutputStream out = null;
		try {
			record = new AudioRecord(MediaRecorder.AudioSource.MIC, Settings.SAMPLE_RATE,
					Settings.CHANNEL_IN, Settings.ENCODING, bufferSize);
			out = new FileOutputStream(fileName);
			record.startRecording();
			byte[] buffer = new byte[bufferSize];
			long started = System.currentTimeMillis();
			long recorded = 0;
			while (recording) {
				int len = record.read(buffer, 0, buffer.length);
				if (len > 0) {
					out.write(buffer, 0, len);
					recorded += len;
				} else if (len < 0) {
					break;
				}
				long ahead = recorded * 1000 / (Settings.SAMPLE_RATE * 2) - (System.currentTimeMillis() - started);
				if (ahead > 0) {
					Thread.sleep(ahead);
				}
			}
		} catch (Exception e) {
			Log.e(TAG, "record", e);
		} finally {
			if (record != null) {
				try {
					record.stop();
				} catch (IllegalStateException e) {
					Log.e(TAG, "record stop", e);
				}
				record.release();
			}
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					Log.e(TAG, "record close", e);
				}
			}
		}
	}

	public synchronized void stopAudioRecord() {
		recording = false;
		if (recordThread != null) {
			try {
				recordThread.join(1000);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			recordThread = null;
		}
	}

	public boolean getAudioTrackRunState() {
		return playing;
	}

	/**
	 * Plays the clip at the path, stopping the one playing before.
	 */
	public synchronized void startAudioTrack(String path) {
		stopAudioTrack();
		if (path == null || !new File(path).exists()) {
			return;
		}
		playing = true;
		if (playListener != null) {
			playListener.playing();
		}
		if (path.endsWith(".pcm")) {
			trackThread = new Thread(new Runnable() {
				@Override
				public void run() {
					playPcm(path);
				}
			}, "SpeechTrack");
			trackThread.start();
		} else {
			playMedia(path);
		}
	}

	private void playPcm(String path) {
		int bufferSize = AudioTrack.getMinBufferSize(Settings.SAMPLE_RATE, Settings.CHANNEL_OUT,
				Settings.ENCODING);
		bufferSize = Math.max(bufferSize, Settings.RECORD_BUFFER_SIZE);
		AudioTrack track = null;
		InputStream in = null;
		try {
			track = new AudioTrack(AudioManager.STREAM_MUSIC, Settings.SAMPLE_RATE,
					Settings.CHANNEL_OUT, Settings.ENCODING, bufferSize, AudioTrack.MODE_STREAM);
			track.play();
			in = new FileInputStream(path);
			byte[] buffer = new byte[bufferSize];
			int len;
			while (trackThread == Thread.currentThread() && (len = in.read(buffer)) > 0) {
				track.write(buffer, 0, len);
			}
		} catch (Exception e) {
			Log.e(TAG, "play", e);
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					Log.e(TAG, "play close", e);
				}
			}
			if (track != null) {
				try {
					track.stop();
				} catch (IllegalStateException e) {
					Log.e(TAG, "play stop", e);
				}
				track.release();
			}
			finishPlaying(Thread.currentThread());
		}
	}

	private void playMedia(String path) {
		final MediaPlayer player = new MediaPlayer();
		mediaPlayer = player;
		player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				releasePlayer(player);
			}
		});
		player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				releasePlayer(player);
				return true;
			}
		});
		try {
			player.setDataSource(path);
			player.prepare();
			player.start();
		} catch (IOException e) {
			Log.e(TAG, "play", e);
			releasePlayer(player);
		}
	}

	private synchronized void releasePlayer(MediaPlayer player) {
		player.release();
		if (mediaPlayer == player) {
			mediaPlayer = null;
			playing = false;
			if (playListener != null) {
				playListener.stop();
			}
		}
	}

	private synchronized void finishPlaying(Thread thread) {
		if (trackThread == thread) {
			trackThread = null;
			playing = false;
			if (playListener != null) {
				playListener.stop();
			}
		}
	}

	public synchronized void stopAudioTrack() {
		boolean wasPlaying = playing;
		playing = false;
		trackThread = null;
		if (mediaPlayer != null) {
			MediaPlayer player = mediaPlayer;
			mediaPlayer = null;
			try {
				player.stop();
			} catch (IllegalStateException e) {
				Log.e(TAG, "stop", e);
			}
			player.release();
		}
		if (wasPlaying && playListener != null) {
			playListener.stop();
		}
	}
}
