/*
 * Runs the live-streaming screen. It builds the publish URL from stored connection data, shows the
 * camera preview, and starts or stops the Streamer from one button. While the stream is live, two
 * Timers run off the main thread and post to Handlers, which update the bitrate label and the
 * elapsed-time label. Start and stop are reported over MainSocket as JSON CommandData messages,
 * and the quality tier can only change while nothing is streaming.
 */
package com.cylalix.rtmpstreamer;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.cylalix.eschoolbag.service.mainsocket.MainSocket;
import com.cylalix.eschoolbag.service.model.CommandData;
import com.cylalix.eschoolbag.teachercontroller.GlobalApplication;
import com.cylalix.eschoolbag.teachercontroller.R;
import com.cylalix.eschoolbag.teachercontroller.activity.BaseActivity;
import com.cylalix.eschoolbag.teachercontroller.bean.BigFileListenPort;
import com.cylalix.eschoolbag.teachercontroller.globle.TeacherControlData;
import com.cylalix.rtmpstreamer.utils.PreviewSize;
import com.cylalix.rtmpstreamer.utils.UncaughtExceptionUtil;

import java.util.Timer;
import java.util.TimerTask;

public class StreamerActivity extends BaseActivity {
	private static final String TAG = "StreamerActivity";
	private CameraPreview mPreview;
	TextView tvTime;
	private Streamer mStreamer;
	private TextView mTextView;
	Timer timer;
	private Timer mLiveTimer;
	private String pubUrl = "";
	/**
	 * Elapsed live seconds. It is static, so its value outlives this Activity instance; it is
	 * reset on create and on each start.
	 */
	public static int mLiveTime = 0;
	private BitrateTimerTask timetask;
	Button muteButton;
	TextView HighButton;
	TextView MiddleButton;
	TextView LowButton;
	TextView quality_text;
	/**
	 * Runs on the main thread. Message 1 comes from BitrateTimerTask, and the native bit rate is
	 * read here and shown as "N kbps".
	 */
	Handler handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			if (msg.what == 1) {
				String text = String.format("%d kbps",mStreamer.getBitrate());
				mTextView.setText(text);
			}
			return true;
		}
	});

	
	/**
	 * Cancels any earlier timer first so two tasks never both count. The first tick fires at once
	 * with 0, because mLiveTime is increased only after the message is sent.
	 */
	private void startTimer() {
		if (mLiveTimer != null) {
			mLiveTimer.cancel();
			mLiveTimer = null;
		}
		mLiveTimer = new Timer();
		mLiveTimer.schedule(new TimerTask() {
			@Override
			public void run() {

				Message msg = new Message();
				msg.what = 12288;
				msg.arg1 = mLiveTime;
				mTimeHandler.sendMessage(msg);
				mLiveTime++;
			}
		}, 0, 1000); // 延时0ms后执行，1000ms执行一次

	}

	private void stopTimer() {
		if (mLiveTimer != null) {
			mLiveTimer.cancel();
			mLiveTimer = null;
		}
		if (tvTime != null) {
			tvTime.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * The no-argument Handler binds to the thread that creates the Activity, so the time label is
	 * updated on the UI thread even though Timer ticks run on a background thread.
	 */
	private Handler mTimeHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			if (msg.what == 12288) {
				tvTime.setVisibility(View.VISIBLE);
				int time = msg.arg1;
				Log.i(TAG, "handleMessage: time=" + time);

				// Splits the seconds into hours, minutes and seconds. For example, 3725 gives 62
				// minutes and 5 seconds, then 1 hour and 2 minutes, shown as "01:02:05"; under an
				// hour only mm:ss is shown.
				int hour = 0;
				int minutes = time / 60;
				int seconds = time % 60;
				if (minutes > 59) {
					hour = minutes / 60;
					minutes = minutes - (hour * 60);
				}
				Log.i(TAG, "handleMessage: time=" + time + " hour=" + hour
						+ " minutes = " + minutes + " seconds = " + seconds);

				if (hour > 0) {
					tvTime.setText(String.format("%1$02d:%2$02d:%3$02d", hour,
							minutes, seconds));
				} else {
					tvTime.setText(String.format("%1$02d:%2$02d", minutes,
							seconds));
				}

				// Once the count passes 86399, one full day, the screen shows a notice and
				// finishes itself.
				if (time > (24 * 60 * 60 - 1)) {
					toast("歇一会吧，都直播一天了0_0|||");
					StreamerActivity.this.finish();
				}
			}
		}
	};

	private class BitrateTimerTask extends TimerTask {
		@Override
		public void run() {
			handler.sendEmptyMessage(1);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.d(TAG, "onCreate()");
		super.onCreate(savedInstanceState);
		// Installs a process-wide handler for uncaught exceptions on every thread.
		Thread.setDefaultUncaughtExceptionHandler(new UncaughtExceptionUtil(
				getApplicationContext()));

		// 保持屏幕常亮
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		setContentView(R.layout.activity_streamer);

		// The Streamer constructor already starts the audio thread. If the early finish below
		// happens, onDestroy still calls close on it.
		mStreamer = new Streamer();
		mLiveTime = 0;

		BigFileListenPort bigFileListenPort = TeacherControlData.getData()
				.getBigFileListenPort();
		if (bigFileListenPort == null) {
			toast("随堂直播打开失败，请重新连接移动讲台再试");
			finish();
			return;
		}

		String liveStreamName = bigFileListenPort.getLiveStreamName();
		String liveServerPort = bigFileListenPort.getLiveServerPort();
		String liveApplicationName = bigFileListenPort.getLiveApplicationName();

		// URL built from the shared IP and the port, application and stream names; a saved URL
		// from preferences replaces it at the end of onCreate.
		pubUrl = "rtmp://" + GlobalApplication.ip + ":" + liveServerPort + "/"
				+ liveApplicationName + "/" + liveStreamName;
		Log.d(TAG, "onCreate: pubUrl=" + pubUrl);
		mStreamer.setUrl(pubUrl);

		mPreview = new CameraPreview(this, mStreamer);

		FrameLayout preview = (FrameLayout) findViewById(R.id.camera_preview);

		preview.addView(mPreview);

		preview.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {

			@Override
			public void onSystemUiVisibilityChange(int visibility) {
				int h = preview.getMeasuredHeight();
				int w = preview.getMeasuredWidth();
				Log.d(TAG, "onSystemUiVisibilityChange: h=" + h + " w=" + w);
			}
		});

		mTextView = (TextView) findViewById(R.id.bitrate);

		Button captureButton = (Button) findViewById(R.id.record);
		captureButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!mStreamer.isStarted()) {
					mLiveTime = 0;
					// A second Timer polls the bit rate every second, starting one second after
					// launch. Command 700 then sends the preview size from getWidth and getHeight,
					// and command 702 sends a LiveSetting.
					if (mStreamer.start() == 0) {
						((Button) v).setText("停止");
						timer = new Timer();
						timetask = new BitrateTimerTask();
						timer.schedule(timetask, 1000, 1000);
						StreamerActivity.this.startTimer();

						MainSocket
								.getSocket()
								.sendData(
										new Gson()
												.toJson(new CommandData(
														700,
														new PreviewSize(
																mStreamer
																		.getWidth(),
																mStreamer
																		.getHeight())))
												.getBytes());

                        MainSocket
								.getSocket()
								.sendData(
										new Gson()
												.toJson(new CommandData(
														702, new LiveSetting(0)))
												.getBytes());

					} else {
						Toast.makeText(StreamerActivity.this,
								"服务器开启失败!!!", Toast.LENGTH_LONG).show();
					}
				} else {

					// Both the Timer and its task are cancelled and set to null before the
					// Streamer stops, so no bitrate poll reads a closed native session; command
					// 701 reports the stop.
					if (timer != null) {
						timer.cancel();
						timer = null;
					}

					if (timetask != null) {
						timetask.cancel();
						timetask = null;
					}

					mStreamer.stop();
					((Button) v).setText("开始");
					mTextView.setText("");

					MainSocket
							.getSocket()
							.sendData(
									new Gson()
											.toJson(new CommandData(
													701,
													null)).getBytes());
					StreamerActivity.this.stopTimer();

				}

			}

		});

		Button closeButton = (Button) findViewById(R.id.close);
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				StreamerActivity.this.finish();
			}
		});

		HighButton = (TextView) findViewById(R.id.high);
		HighButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The tier can change only while idle, because start() reads mIsHigh when the
				// session opens. The preview is stopped and restarted after the change.
				if (!mStreamer.isStarted()) {
					mStreamer.mIsHigh = 1;
					InitQualityText();
					mPreview.stopPreview();
					mPreview.startPreview();
					anim();
				}
				else {
					Toast.makeText(StreamerActivity.this,"正在直播，先停止!!!",Toast.LENGTH_LONG).show();
				}
			}
		});

		MiddleButton = (TextView) findViewById(R.id.middle);
		MiddleButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!mStreamer.isStarted()) {
					mStreamer.mIsHigh = 2;
					InitQualityText();
					mPreview.stopPreview();
					mPreview.startPreview();
					anim();
				}
				else {
					Toast.makeText(StreamerActivity.this,"正在直播，先停止!!!",Toast.LENGTH_LONG).show();
				}
			}
		});

		LowButton = (TextView) findViewById(R.id.low);
		LowButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!mStreamer.isStarted()) {
					mStreamer.mIsHigh = 3;
					InitQualityText();
					mPreview.stopPreview();
					mPreview.startPreview();
					anim();
				}
				else {
					Toast.makeText(StreamerActivity.this,"正在直播，先停止!!!",Toast.LENGTH_LONG).show();
				}
			}
		});

		quality_text = (TextView) findViewById(R.id.quality_text);
		quality_text.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				anim();
			}
		});

		tvTime = (TextView) findViewById(R.id.tv_live_time);

		// Middle is the default tier each time the screen is created.
		mStreamer.mIsHigh = 2;
		InitQualityText();

		
		muteButton = (Button) findViewById(R.id.mute);
		muteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Streamer.mIsMute = !Streamer.mIsMute;
				if (Streamer.mIsMute) {
					muteButton.setBackgroundResource(R.drawable.sound_close_bg);
				} else {
					muteButton.setBackgroundResource(R.drawable.sound_open_bg);
				}

			}
		});

		// The mute flag is static, so it is reset here. The button is hidden, which leaves audio
		// unmuted.
		Streamer.mIsMute = false;
		muteButton.setBackgroundResource(R.drawable.sound_close_bg);

		muteButton.setVisibility(View.INVISIBLE);
		String url =getConfigUrl();
		if (!url.isEmpty()) {
			mStreamer.setUrl(url); 
		} 
	}
	
	/**
	 * Three-tier layout: each button gets its own label, and the highlight is refreshed.
	 */
	public void IniScreenSize(String high,String middle,String low) {
		HighButton.setText(high);
		MiddleButton.setText(middle);
		LowButton.setText(low);
		LowButton.setVisibility(View.VISIBLE);
		InitQualityText(); 
	}
	/**
	 * Two-tier layout: the middle button takes the low label and the low button is hidden. The low
	 * tier (mIsHigh 3) is then only reachable if it was already selected.
	 */
	public void IniScreenSize(String high,String low) {
		HighButton.setText(high);
		MiddleButton.setText(low);
		LowButton.setText(low);
		LowButton.setVisibility(View.GONE);
		InitQualityText(); 
	}
	
	/**
	 * Clears all highlights, then marks the button for mIsHigh in green and copies its label to
	 * quality_text; any value other than 1 or 2 counts as low.
	 */
	private void InitQualityText() { 
		HighButton.setBackgroundColor(Color.TRANSPARENT);
		MiddleButton.setBackgroundColor(Color.TRANSPARENT);
		LowButton.setBackgroundColor(Color.TRANSPARENT);
		if (mStreamer.mIsHigh == 1) {
			HighButton.setBackgroundColor(Color.GREEN);
			quality_text.setText(HighButton.getText().toString());
		} else if (mStreamer.mIsHigh == 2) {
			MiddleButton.setBackgroundColor(Color.GREEN);
			quality_text.setText(MiddleButton.getText().toString());
		} else {
			LowButton.setBackgroundColor(Color.GREEN);
			quality_text.setText(LowButton.getText().toString());
		}
	}

	@Override
	protected void onDestroy() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}

		if (timetask != null) {
			timetask.cancel();
			timetask = null;
		}

		stopTimer();

		// If the screen closes while still live, the session is stopped and 701 is sent, so the
		// peer sees the same end as with the stop button. close() then releases the audio recorder
		// in every case.
		if (mStreamer != null) {
			// 奔溃情况下Timer存在\停止直播
			if (mStreamer.isStarted()) {
				mStreamer.stop();
				MainSocket
						.getSocket()
						.sendData(
								new Gson().toJson(
										new CommandData(
												701,
												null)).getBytes());
			}
			mStreamer.close();
		}

		Log.d(TAG, "onDestroy()");
		super.onDestroy();
	}

	@Override
	protected void onResume() {

		super.onResume();

	}

	@Override
	protected void onPause() {

		super.onPause();

	}

	@Override
	protected void initView() {
		
	}
	
	@Override
	protected void resetViewSize() {
		
	}
	
	@Override
	protected void initParams() {
		
	}


	/**
	 * Pre-fills the field with the saved URL, or with the Streamer's current URL if none is saved.
	 * Confirming applies the entry at once and saves it for later launches.
	 */
	private void inputTitleDialog() {
		final EditText inputServer = new EditText(this);

		inputServer.setFocusable(true);
		 
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("设置RTMP地址").setView(inputServer).setNegativeButton(
				"取消", null);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
				String inputName = inputServer.getText().toString();

				mStreamer.setUrl(inputName);
				setConfigUrl(inputName);
			}
		});

		String url =getConfigUrl();
		if (!url.isEmpty()) {
			inputServer.setText(url);
		} else {
			inputServer.setText(mStreamer.getUrl());
		}

		builder.show();
	}

	/**
	 * Stores the URL under "rtmp" in the private "settings" file; commit() writes it
	 * synchronously.
	 */
	private void setConfigUrl(String url) {
		SharedPreferences mySharedPreferences = getSharedPreferences("settings", Activity.MODE_PRIVATE);
		// 设置编辑模式
		SharedPreferences.Editor editor = mySharedPreferences.edit();
		// 上传一个字符串键值对
		editor.putString("rtmp", url);
		// 提交更改
		editor.commit();
	}

	private String getConfigUrl() {
		// 和存入数据的配置文件名一样
		SharedPreferences mySharedPreferences = getSharedPreferences("settings", Activity.MODE_PRIVATE);
		// Returns an empty string when nothing is saved, which is what callers check with isEmpty.
		return mySharedPreferences.getString("rtmp", "");
	}
	
	

	/**
	 * Toggles the operation panel by sliding it along y in portrait or x in landscape over 500 ms.
	 * When hidden, it slides in from its own height or width to 0 and is made visible at once.
	 * When shown, it slides out and is set invisible only when the animation ends.
	 */
	public void anim() {
		AnimatorSet anim = new AnimatorSet();
		if (!findViewById(R.id.operation_layout).isShown()) {
			if (isScreenOriatationPortrait(this)) {
				anim.play(ObjectAnimator.ofFloat(
						findViewById(R.id.operation_layout), "y",
						new float[] { findViewById(R.id.operation_layout)
								.getHeight(), 0 }));
			} else {
				anim.play(ObjectAnimator.ofFloat(
						findViewById(R.id.operation_layout), "x",
						new float[] { findViewById(R.id.operation_layout)
								.getWidth(), 0 }));
			}

			anim.setDuration(500);
			anim.start();
			findViewById(R.id.operation_layout).setVisibility(View.VISIBLE);
			anim.addListener(new Animator.AnimatorListener() {

				@Override
				public void onAnimationStart(Animator arg0) {

				}

				@Override
				public void onAnimationRepeat(Animator arg0) {
				}

				@Override
				public void onAnimationEnd(Animator arg0) {
				}

				@Override
				public void onAnimationCancel(Animator arg0) {
				}
			});
		} else {
			if (isScreenOriatationPortrait(this)) {
				anim.play(ObjectAnimator.ofFloat(
						findViewById(R.id.operation_layout), "y",
						new float[] { 0, findViewById(R.id.operation_layout)
								.getHeight() }));
			} else {
				anim.play(ObjectAnimator.ofFloat(
						findViewById(R.id.operation_layout), "x",
						new float[] { 0, findViewById(R.id.operation_layout)
								.getWidth() }));
			}
			anim.setDuration(500);
			anim.start();
			anim.addListener(new Animator.AnimatorListener() {

				@Override
				public void onAnimationStart(Animator arg0) {

				}

				@Override
				public void onAnimationRepeat(Animator arg0) {
				}

				@Override
				public void onAnimationEnd(Animator arg0) {
					findViewById(R.id.operation_layout).setVisibility(
							View.INVISIBLE);
				}

				@Override
				public void onAnimationCancel(Animator arg0) {
				}
			});
		}
	}

	public static boolean isScreenOriatationPortrait(Context context) {
		return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
	}

	/**
	 * API 12 to 18 passes View.GONE as the visibility value. API 19 and later hide the navigation
	 * and status bars with sticky immersive mode, so they return only briefly after a swipe.
	 */
	protected void hideBottomUIMenu() {

		// 隐藏状态栏和虚拟按键
		if (Build.VERSION.SDK_INT > 11 && Build.VERSION.SDK_INT < 19) { // lower api
			View v = this.getWindow().getDecorView();
			v.setSystemUiVisibility(View.GONE);
		} else if (Build.VERSION.SDK_INT >= 19) {
			// for new api versions.
			View decorView = getWindow().getDecorView();
			int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
					| View.SYSTEM_UI_FLAG_FULLSCREEN
					| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
			decorView.setSystemUiVisibility(uiOptions);
		}

	}
}
