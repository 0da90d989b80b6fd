/*
 * Wraps a native RTMP encoder and publisher: the caller sets the URL and the static size fields,
 * then start() picks a width and height for the quality tier in mIsHigh, derives a bit rate from
 * them and opens the native session. The constructor starts an audio recording thread, and after
 * start() succeeds, video frames given to push() and recorded audio from onAudioCallback() go to
 * the native side. stop() ends the session, and close() releases the recorder.
 */
package com.cylalix.rtmpstreamer;

import android.os.Build;

import com.cylalix.rtmpstreamer.utils.AudioCallback;
import com.cylalix.rtmpstreamer.utils.AudioRecordingThread;

public class Streamer implements AudioCallback {

	private static final String TAG = "Streamer";
	/**
	 * Sizes for the three tiers. They are static, so every Streamer shares them, and they stay 0
	 * until other code sets them.
	 */
	public static int HIGH_WIDTH = 0;
	public static int HIGH_HEIGHT = 0;
	
	public static int MIDDLE_WIDTH = 0;
	public static int MIDDLE_HEIGHT = 0;
	
	public static int LOW_WIDTH = 0;
	public static int LOW_HEIGHT = 0;

	public static int FRAME_RATE = 10; //帧率
	public static int BIT_RATE = 1000000;
	public static double BIT_TIMES = 4.0;
	/**
	 * Tier selector shared by all instances: 1 is high, 2 is middle, and any other value is low.
	 */
	public static int mIsHigh = 2;
	public static boolean mIsMute = false; 

	static {
		System.loadLibrary("streamer");
	}
	
	AudioRecordingThread mRecordThread;
	private boolean mIsStarted;

	private String rtmpUrl = "rtmp://10.5.8.28/live/stream";

	public Streamer() {
		startaudiothread();
	}
	
	/**
	 * Clears only the high and low sizes; the middle size is left as it is.
	 */
	public  void IniSize(){
		HIGH_WIDTH = 0;
		HIGH_HEIGHT = 0;
		LOW_WIDTH = 0;
		LOW_HEIGHT = 0;
	}
	
	/**
	 * Scales the chosen tier's width to HIGH_HEIGHT while keeping that tier's aspect ratio, so the
	 * result matches getHeight(). For example, middle 640x360 with HIGH_HEIGHT 720 gives
	 * 640*720/360 = 1280.
	 */
	public int getWidth(){
		int width = HIGH_WIDTH;
		switch (mIsHigh) { 
		case 1:
			width = (HIGH_WIDTH *HIGH_HEIGHT)/HIGH_HEIGHT; //根据比例进行舍弃
			break;
		case 2: 
			width =(MIDDLE_WIDTH *HIGH_HEIGHT)/MIDDLE_HEIGHT;
			break;
			
		default:
			width =(LOW_WIDTH *HIGH_HEIGHT)/LOW_HEIGHT;
			break;
		}   
		return width;
	}
	public int getHeight(){
		return HIGH_HEIGHT;
	}
	
	public void setUrl(String url) {
		rtmpUrl = url;
	}
	
	public String getUrl() {
		return rtmpUrl;
	}

	/**
	 * The bit rate is the pixel count times BIT_TIMES, halved for the low tier. For example,
	 * 640x360 gives 921600, and a low tier of 320x240 gives 153600.
	 */
	public int start() {
		int width = HIGH_WIDTH;
		int height = HIGH_HEIGHT;
		switch (mIsHigh) {
		case 1:
			width = HIGH_WIDTH;
			height = HIGH_HEIGHT;
			BIT_RATE = (int) (width *height *BIT_TIMES);
			break;
		case 2: 
			width = MIDDLE_WIDTH;
			height = MIDDLE_HEIGHT;
			BIT_RATE = (int) (width *height *BIT_TIMES);
			break;
		default:
			width = LOW_WIDTH;
			height = LOW_HEIGHT;
			BIT_RATE = (int) (width *height *BIT_TIMES/2);
			break;
		} 
		try {
			// One device model gets double the bit rate.
			if("Le X620".equals(Build.MODEL)) 
				BIT_RATE += BIT_RATE;
		} catch (Exception e) {
		} 
		// Audio is fixed at 44100 Hz. Recording starts and mIsStarted is set only once native init
		// returns 0, so push() and the audio callback drop data before that point.
		if (init(rtmpUrl, width, height, FRAME_RATE, BIT_RATE,44100) == 0) { 
			mRecordThread.startRecording();
			mIsStarted = true;
			loop();
			return 0;
		}
		else {
			return -1;
		}
	}

	private int startaudiothread() {

		mRecordThread = new AudioRecordingThread(this);
		mRecordThread.start();
		return 0;
	}

	public void stop() {
		mIsStarted = false;
		mRecordThread.stopRecording();
		deinit();
	}
	
	public void close() {
		if(mRecordThread!=null){
			mRecordThread.closeRecording();
		}
	}

	public void push(byte[] data) {
		if(mIsStarted) {
			pushvideo(data);
		}
	}
	
	public boolean isStarted() {
		return mIsStarted;
	}
	
	@Override
	public void onAudioCallback(byte[] data, int len) {
		// Audio is dropped while the shared mute flag is set, even during a live session.
		if(mIsStarted && !mIsMute) {
			pushaudio(data, len);
		}
	}	
	
	private native int init(String rtmpUrl,
			int width, int height, int frame_rate, int bit_rate,int sampleRate);
	private native void deinit();
	private native void loop();
	private native void pushvideo(byte[] data);
	private native void pushaudio(byte[] data, int len);
	public native int getBitrate();

}
