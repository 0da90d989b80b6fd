/*
 * Plays one audio file, whose path comes from the launching intent, with a countdown timer, and
 * can upload it as a QR-code answer. Playback starts only after asynchronous preparation sets
 * isPrepared. One button then plays, pauses and resumes, using the shared flags isFirstPlay and
 * isPlay and the saved currentPosition. When the countdown completes, it posts to the handler,
 * which resets the timer and button. Uploading takes two requests in sequence. The file POST
 * returns an fid, and only then does commintWork send the answer JSON that references it.
 */
package com.cylalix.app.educloud.qrcodescan;

import android.app.Activity;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.cylalix.app.educloud.entity.QrcodeWork;
import com.cylalix.app.educloud.work.UploadWorkBean;
import com.cylalix.app.educloud.work.audio.Anticlockwise;
import com.cylalix.app.log.LogUtil;
import com.cylalix.app.ui.BaseActivity;
import com.cylalix.app.ui.widget.UploadDialog;
import com.cylalix.app.utils.FileUtil;
import com.cylalix.app.utils.HttpActions;
import com.cylalix.app.utils.ToastUtil;
import com.cylalix.app.utils.UserInfo;
import com.cylalix.eduCloud.R;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class QrcodeAudioPlayActivity extends BaseActivity {
	private ImageButton leftBtn;
	private Button recordBtn;
	private Button uploadBtn;
	private Anticlockwise mTimer;
	private HttpUtils mHttpUtils;
	private MediaPlayer mediaPlayer;
	// 音频播放当前状态
	private boolean isPlay = false;
	/**
	 * True until the first accepted press. That press starts playback from the beginning and
	 * restarts the timer, and every later press toggles pause and resume.
	 */
	private boolean isFirstPlay = true;
	/**
	 * When set, the upload button is hidden at start and pauseAudio does not show it again.
	 */
	private boolean fromLocal = false;
	//是否开始选择录音文件
	private boolean localChoose = false;
	private String fid;
	private String fileName;
	/**
	 * Length in whole seconds as read from the prepared player; the timer uses it for local
	 * playback.
	 */
	private int Duration = 0;
	private UploadDialog mUploadDialog;
	private QrcodeWork mQrcodeWork;
	/**
	 * Playback offset in milliseconds, saved on pause and reset to 0 when the countdown ends, so
	 * the next resume seeks to the start.
	 */
	private int currentPosition = 0;
	/**
	 * Length supplied by the caller; the timer uses it when neither local flag is set.
	 */
	private int MP3Duration = 0;
	private boolean isPrepared = false;

	/**
	 * Runs on the main thread for the timer's completion message, whose what value is ignored.
	 * After it runs isFirstPlay stays false, so the next press goes through goOnAudio with
	 * position 0 and replays from the start.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// 倒计时结束
			super.handleMessage(msg);
			mTimer.stop();
			initTimer();
		    onMeadiaFinished();
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_audio_play);
		initData();
		initUI();
	}

	private void initData() {
		Intent intent = getIntent();
		if (intent != null) {
			fileName = intent.getStringExtra("filePath");
			mQrcodeWork = (QrcodeWork)intent.getSerializableExtra("QrcodeWork");
			MP3Duration = intent.getIntExtra("MP3Duration", 0);
			fromLocal = intent.getBooleanExtra("fromLocal", false);
			localChoose = intent.getBooleanExtra("localChoose", false);
			String action = intent.getAction();
		}
		initMediaPlayer(fileName);
	}

	/**
	 * Runs after initData. initMediaPlayer's onPrepared callback reaches initTimer, which needs
	 * mTimer, and prepareAsync delivers that callback later through the main looper, so mTimer is
	 * assigned by then.
	 */
	void initUI() {
		leftBtn = (ImageButton)findViewById(R.id.leftBtn);
		leftBtn.setVisibility(View.VISIBLE);
		leftBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mediaPlayer != null) {
					mediaPlayer.stop();
				}
				QrcodeAudioPlayActivity.this.finish();
			}
		});
		mTimer = (Anticlockwise) findViewById(R.id.id_timer);
		mTimer.setOnTimeCompleteListener(new Anticlockwise.OnTimeCompleteListener() {
			@Override
			public void onTimeComplete() {
				QrcodeAudioPlayActivity.this.handler.sendEmptyMessage(0);
			}
		});
		recordBtn =  (Button) findViewById(R.id.recordBtn);
		recordBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Presses before onPrepared are dropped, not queued.
				if (!isPrepared) {
					return;
				}
				if (isFirstPlay) {
					playAudio();
					recordBtn.setBackgroundResource(R.drawable.audio_pause_selector);
					isFirstPlay = false;
				} else {
					if (isPlay) {
						pauseAudio();
					} else {
						goOnAudio();
					}
				}
			}
		});
		uploadBtn = (Button) findViewById(R.id.uploadBtn);
		if (fromLocal) {
			uploadBtn.setVisibility(View.GONE);
		}
		uploadBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// isPlay is cleared so a later onPause does not call pauseAudio on the stopped
				// player.
				if (mediaPlayer != null) {
					mediaPlayer.stop();
				}
				isPlay = false;
				upLoadAudio();
			}
		});
		mUploadDialog = new UploadDialog(this, R.style.Loading);
	}
	
	/**
	 * First upload step: a multipart POST of the user id and the audio file, with a two-minute
	 * socket timeout. A JSON reply carrying "fid" triggers commintWork; a parse failure only logs
	 * and closes the progress dialog.
	 */
	private void studentCommitHomework() {
		File file = new File(fileName);

		HttpUtils http = new HttpUtils();
		http.configSoTimeout(120000);
		RequestParams params = new RequestParams();
		params.addBodyParameter("userId", UserInfo.singleInstance().getUserId());
		params.addBodyParameter("fileData", file);
		http.send(HttpRequest.HttpMethod.POST, HttpActions.UPLOAD_RESOURCE_BY_SCAN_QRCODE, params,
		new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				if (responseInfo != null) {
					Log.i("peng", "onSuccess, responseInfo.result="+responseInfo.result);
				}
				try {
					JSONObject mObject = new JSONObject(responseInfo.result);
					fid = mObject.getString("fid");
					System.out.println("fid = " + fid);
					showDialog("正在提交");
					commintWork();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// commintWork only sends its request asynchronously, so the progress dialog closes
				// right after the second request starts.
				mUploadDialog.dismiss();
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				mUploadDialog.dismiss();
				ToastUtil.showToast(
						getApplicationContext(),
						getString(R.string.msg_nonetwork));
			}

			@Override
			public void onStart() {
				mUploadDialog.show();
			}

			@Override
			public void onLoading(long total, long current, boolean isUploading) {
				if (isUploading) {
					// Percentage of bytes sent, for example 512 of 2048 gives 25.
					mUploadDialog.setProgress((int) (current * 100 / total));
				}
			}
		});
	}

	 /**
	  * Second upload step: posts the answer bean as JSON in the "answer" field, with a one-minute
	  * timeout. The bean holds the user, class and QR lesson/page/question ids plus the fid from
	  * the first step. homeworkId is copied only when non-empty. On "000000" it broadcasts a
	  * notification string, returns RESULT_OK and finishes. On "100402" it returns -2 and
	  * finishes. Any other code leaves the screen open for a retry.
	  */
	 void commintWork() {
        HttpUtils http = new HttpUtils();
        http.configSoTimeout(60000);
        RequestParams params = new RequestParams();
        Gson mg = new Gson();
        UploadWorkBean bean = new UploadWorkBean();
		if (!TextUtils.isEmpty(mQrcodeWork.homeworkId)) {
			bean.homeworkId = mQrcodeWork.homeworkId;
        }
        bean.userId = UserInfo.getUserinfo().getUserId();
        bean.lessonId = mQrcodeWork.data.resCodeInfo.lessonId;
        bean.pageId = mQrcodeWork.data.resCodeInfo.pageId;
        bean.queId = mQrcodeWork.data.resCodeInfo.queId;
        bean.userName = UserInfo.getUserinfo().getUserName();
        bean.classId = UserInfo.getUserinfo().getClassId();
        bean.className = UserInfo.getUserinfo().getClassName();
        bean.fileFid = fid;
        String json;
        try {
            json = mg.toJson(bean);
            LogUtil.lsw(json);
            params.addBodyParameter("answer", json);
        } catch (Exception e) {
            e.printStackTrace();
        }
        http.send(HttpRequest.HttpMethod.POST,
                HttpActions.UPLOAD_MY_QRCODE_ANSWER, params,
                new RequestCallBack<String>() {

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        dismissdialog();
                        System.out.println("yes =" + responseInfo.result);
                        try {
                            JSONObject top = new JSONObject(responseInfo.result);
                            String result = top.getString("result");
                            System.out.println("result = " + result);
                            if (result.equals("000000")) {
                            	EventBus.getDefault().post("sumbithomeworknotify");
                            	ToastUtil.showLongToast(getApplicationContext(), "提交录音成功");
                            	setResult(Activity.RESULT_OK);
                            	finish();
                            } else if(result.equals("100402")){
                            	ToastUtil.showLongToast(getApplicationContext(), "该题属于录音题，老师未布置，不需要提交!");
                            	setResult(-2);
                            	finish();
                            } else {
                            	ToastUtil.showLongToast(getApplicationContext(), "提交录音失败,请重新提交!");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            ToastUtil.showToast(QrcodeAudioPlayActivity.this,
									"提交答题失败");
                        }
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        dismissdialog();
                        ToastUtil.showToast(
                                QrcodeAudioPlayActivity.this,
                                getString(R.string.msg_nonetwork));
                    }
                });
    }
	
	/**
	 * If the file is missing or the data source is rejected, this finishes the activity and leaves
	 * mediaPlayer null; play and pause then do nothing to the player.
	 */
	void initMediaPlayer(String fileName) {
		LogUtil.lsw("fileName = " + fileName);
		// finish() does not return from this method, so it returns explicitly instead of creating
		// the player with the missing path.
		if (!FileUtil.checkFileExist(fileName)) {
			ToastUtil.showToast(getApplicationContext(),"获取音频失败");
			finish();
			return;
		}
		mediaPlayer = new MediaPlayer();
		mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		try {
			mediaPlayer.setDataSource(this, Uri.parse(fileName));
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			onDataSourceFailed();
			return;
		} catch (SecurityException e) {
			e.printStackTrace();
			onDataSourceFailed();
			return;
		} catch (IllegalStateException e) {
			e.printStackTrace();
			onDataSourceFailed();
			return;
		} catch (IOException e) {
			e.printStackTrace();
			onDataSourceFailed();
			return;
		}
		mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
			}
		});
		// Preparation is asynchronous, so the duration and timer are only known inside onPrepared;
		// presses on the play button are ignored until then.
		mediaPlayer.prepareAsync();
		mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				LogUtil.lsw("mediaPlayer.getDuration()"+ mediaPlayer.getDuration());
				// getDuration is in milliseconds and the division is integer, so 65400 ms yields
				// 65.
				Duration = (int) Math.ceil((mediaPlayer.getDuration() / 1000));
				initTimer();
				dismissdialog();
				isPrepared = true;
			}
		});
	}

	/**
	 * Releases the half-initialised player and nulls it so onDestroy and the click handlers skip
	 * it.
	 */
	private void onDataSourceFailed() {
		mediaPlayer.release();
		mediaPlayer = null;
		ToastUtil.showToast(getApplicationContext(),"获取音频失败");
		finish();
	}
	
	/**
	 * Restores the play icon and clears playback state so the button's next press resumes from
	 * position 0.
	 */
	private void onMeadiaFinished () {
		if (recordBtn != null) {
			recordBtn.setEnabled(true);
			recordBtn.setBackgroundResource(R.drawable.audio_play_selector);
		}
		currentPosition = 0;
		isPlay = false;
	}

	private void playAudio() {
		if (mediaPlayer != null) {
			mediaPlayer.start();
			isPlay = true;
			mTimer.reStart();
		}
	}

	/**
	 * Saving the position here lets goOnAudio seek back to it. Pausing is also the point where the
	 * upload button appears, unless the audio came from local storage.
	 */
	private void pauseAudio() {
		if (mediaPlayer != null) {
			mediaPlayer.pause();
			currentPosition = mediaPlayer.getCurrentPosition();
			if (uploadBtn != null && !fromLocal) {
				uploadBtn.setVisibility(View.VISIBLE);
			}
			recordBtn.setBackgroundResource(R.drawable.audio_play_selector);
		}
		isPlay = false;
		mTimer.onPause();
	}

	/**
	 * Seeks to the saved offset before starting; after a finished countdown that offset is 0.
	 */
	private void goOnAudio() {
		if (mediaPlayer != null) {
			mediaPlayer.seekTo(currentPosition);
			mediaPlayer.start();
		}
		recordBtn.setBackgroundResource(R.drawable.audio_pause_selector);
		isPlay = true;
		mTimer.onResume();
	}

	private void upLoadAudio() {
		studentCommitHomework();
	}
	
	/**
	 * Chooses the caller's duration for online audio and the player's measured one when either
	 * local flag is set. It runs again after each completed countdown to refill the timer.
	 */
	void initTimer () {
		//在线播放，取真实时长；本地播放，实时取时长
		if (!localChoose && !fromLocal) {
			mTimer.initTime(MP3Duration);
		} else {
			mTimer.initTime(Duration);
		}
	}

	@Override
	public void onBackPressed() {
		if (mediaPlayer != null) {
			mediaPlayer.stop();
		}
		super.onBackPressed();
	}

	/**
	 * Pauses playback and the timer when the screen leaves the foreground; the user resumes
	 * manually.
	 */
	@Override
	protected void onPause() {
		if (isPlay) {
			pauseAudio();
		}
		super.onPause();
	}
	/**
	 * Stops and releases the player so the native resources are freed; the null check covers early
	 * failure paths that already released it.
	 */
	@Override
	protected void onDestroy() {
		if (mediaPlayer != null) {
			mediaPlayer.stop();
			mediaPlayer.release();
			mediaPlayer = null;
		}
		super.onDestroy();
	}
}
