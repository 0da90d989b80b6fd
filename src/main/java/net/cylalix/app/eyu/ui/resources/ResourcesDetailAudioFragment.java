/*
 * A fragment that plays the audio of one ResInfo passed in through its arguments, paired with a
 * countdown view. onActivityCreated wires the views and then starts asynchronous preparation of a
 * MediaPlayer, whose prepared callback loads the countdown with the clip length in seconds. One
 * button first starts playback and afterwards toggles between pause and resume, keeping the
 * player, the countdown and the saved position in step. End of playback is driven by the countdown
 * finishing, which posts to a handler that resets the timer, the button and the position.
 */
package net.cylalix.app.eyu.ui.resources;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import java.io.File;

import net.cylalix.app.eyu.R;
import net.cylalix.app.eyu.entity.ResInfo;
import net.cylalix.app.eyu.log.Log;
import net.cylalix.app.eyu.ui.BaseActivity;
import net.cylalix.app.eyu.ui.work.audio.Anticlockwise;
import net.cylalix.app.eyu.utils.ToastUtil;

/**
 * Plays one resource's audio with a countdown timer. It uses the downloaded file if it exists,
 * otherwise streams it from its download URL.
 */
public class ResourcesDetailAudioFragment extends Fragment {

    private BaseActivity mActivity;
    private View mParentView;

    private ResInfo resourceInfo;
    private MediaPlayer mediaPlayer;

    private Anticlockwise mTimer;
    private Button recordBtn;

    /**
     * Runs the end-of-playback reset when the countdown reports completion: the countdown is
     * stopped, reloaded with the full Duration, and the button and position are reset. The message
     * content is ignored.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            mTimer.stop();
            initTimer();
            onMeadiaFinished();
        }
    };

    /**
     * isFirstPlay is never set back to true, so after playback ends the next click goes to
     * goOnAudio with currentPosition 0, which restarts from the beginning.
     */
    private boolean isPlay = false;
    private boolean isFirstPlay = true;

    /**
     * currentPosition is in milliseconds and is saved on pause; Duration is in whole seconds and
     * is set once the player is prepared.
     */
    private int currentPosition = 0;
    private int Duration = 0;

    /**
     * The key "resourceInfo" must match the one onCreate reads back.
     */
    public static ResourcesDetailAudioFragment newInstance(ResInfo resourceInfo) {
        ResourcesDetailAudioFragment fragment = new ResourcesDetailAudioFragment();
        Bundle args = new Bundle();
        args.putSerializable("resourceInfo", resourceInfo);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            resourceInfo = (ResInfo) getArguments().getSerializable("resourceInfo");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.resources_detail_audio_fragment, null);
    }

    /**
     * initUI must run before initMediaPlayer, because the prepared callback calls initTimer, which
     * needs mTimer.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mParentView = getView();
        mActivity = (BaseActivity) getActivity();
        initUI();
        initMediaPlayer();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Pausing when the fragment leaves the screen saves the position, so the next click resumes
     * from there.
     */
    @Override
    public void onPause() {
        pauseAudio();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        if (mediaPlayer != null) mediaPlayer.release();
        super.onDestroy();
    }

    void initUI() {
        mTimer = (Anticlockwise) mParentView.findViewById(R.id.id_timer);
        mTimer.setOnTimeCompleteListener(new Anticlockwise.OnTimeCompleteListener() {

            @Override
            public void onTimeComplete() {
                handler.sendEmptyMessage(0);
            }
        });

        recordBtn = (Button) mParentView.findViewById(R.id.recordBtn);
        recordBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The first click starts the player from its prepared state; every later click
                // toggles on isPlay.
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
    }

    private void playAudio() {
        if (mediaPlayer != null) {
            mediaPlayer.start();
            isPlay = true;
            mTimer.reStart();
        }
    }

    private void pauseAudio() {
        if (mediaPlayer != null) {
            mediaPlayer.pause();
            // The position is read after pausing, so goOnAudio can seek back to the same point.
            currentPosition = mediaPlayer.getCurrentPosition();
            recordBtn.setBackgroundResource(R.drawable.audio_play_selector);
        }
        isPlay = false;
        mTimer.onPause();
    }

    private void goOnAudio() {
        if (mediaPlayer != null) {
            // After playback finishes, currentPosition is 0, so this seek restarts the clip.
            mediaPlayer.seekTo(currentPosition);
            mediaPlayer.start();
        }
        recordBtn.setBackgroundResource(R.drawable.audio_pause_selector);
        isPlay = true;
        mTimer.onResume();
    }

    void initTimer() {
        mTimer.initTime(Duration);
    }

    /**
     * Called from the handler once the countdown reaches zero; recordBtn may be null if the views
     * were never set up.
     */
    private void onMeadiaFinished() {
        if (recordBtn != null) {
            recordBtn.setEnabled(true);
            recordBtn.setBackgroundResource(R.drawable.audio_play_selector);
        }
        currentPosition = 0;
        isPlay = false;
    }

    void initMediaPlayer() {
        // The dialog is dismissed in onPrepared, or when the audio cannot be read or prepared.
        mActivity.showDialog("请稍后");
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        try {
            // The path is tried as a local file first. If no file is there, the download URL is
            // streamed.
            File file = new File(resourceInfo.getDownLoadFilePath());
            if (file.exists()) {
                mediaPlayer.setDataSource(mActivity, Uri.parse(resourceInfo.getDownLoadFilePath()));
            } else {
                mediaPlayer.setDataSource(mActivity, Uri.parse(resourceInfo.downUrl));
            }
        } catch (Exception e) {
            ToastUtil.showToast(mActivity, "获取音频失败");
            mActivity.dismissdialog();
            return;
        }
        // Left empty, so the end of playback is signalled by the countdown rather than by the
        // player.
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                                @Override
                                                public void onCompletion(MediaPlayer arg0) {

                                                }
                                            }
        );
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

            @Override
            public void onPrepared(MediaPlayer mp) {
                // Milliseconds are rounded up to whole seconds, e.g. 61500 ms gives 61.5, which
                // becomes 62, so the countdown never ends before the audio.
                Duration = (int) Math.ceil(mediaPlayer.getDuration() / 1000.0);
                initTimer();
                mActivity.dismissdialog();
            }
        });
        // Returning false makes MediaPlayer call the completion listener, which does nothing here.
        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                Log.d("AudioPlayActivity setOnErrorListener:" + what);
                Log.d("AudioPlayActivity setOnErrorListener:" + extra);
                //-38 不提示错误
                if (what == -38) return false;

                ToastUtil.showToast(mActivity, "获取音频失败,请重试");
                mActivity.dismissdialog();
                return false;
            }
        });
        // Returns at once; onPrepared or onError follows later on the player's callback path, and
        // either one dismisses the dialog.
        mediaPlayer.prepareAsync();
    }
}
