/*
 * Plays the video whose address comes from the ResourceEntity passed in the "res" intent extra,
 * with a seek bar, elapsed and total time labels, a play/pause button and a full-screen toggle.
 * onCreate wires the views and listeners. Once the media is prepared, the prepared listener sizes
 * the view, sets the seek bar range to the duration, starts playback and starts the
 * PROGRESS_CHANGED loop on myHandler, which keeps the bar and the elapsed label current. Full
 * screen is entered by switching orientation in onClick; onConfigurationChanged then rescales the
 * video and calls changeState, which in full screen hides the title and controls after 1.5 s and
 * shows them again on touch. The position is saved in onPause and restored in onResume, and
 * reaching the end finishes the activity.
 */
package net.cylalix.app.eyu.ui.app;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import net.cylalix.app.eyu.EyuApplication;
import net.cylalix.app.eyu.R;
import net.cylalix.app.eyu.entity.JyUser;
import net.cylalix.app.eyu.entity.ResourceEntity;
import net.cylalix.app.eyu.widget.VideoView;

/**
 * 播放本地or网络视频
 */
public class EduPlayer extends Activity implements View.OnClickListener, ViewTreeObserver.OnPreDrawListener {

    /**
     * Screen size in pixels, static and so shared by all instances. getScreenSize refreshes it on
     * create and on each configuration change, and setVideoScale reads it.
     */
    private static int screenWidth = 0;
    private static int screenHeight = 0;
    /**
     * Modes for setVideoScale: SCREEN_FULL stretches to the whole screen, SCREEN_DEFAULT fits the
     * video's aspect ratio.
     */
    private final static int SCREEN_FULL = 0;
    private final static int SCREEN_DEFAULT = 1;
    /**
     * Delay in milliseconds before HIDE_CONTROLER is sent after the user releases the seek bar.
     */
    private static final int TIME = 6868;
    private AnimationDrawable animDrawable;
    /**
     * Message codes for myHandler; only PROGRESS_CHANGED has a case in handleMessage.
     */
    private static final int PROGRESS_CHANGED = 0;
    private static final int HIDE_CONTROLER = 1;

    private VideoView vv;
    private SeekBar seekBar;
    private TextView playedTextView;
    private TextView durationTextView;
    private ImageButton btnPlayPause;
    /**
     * State of the play/pause toggle, flipped only by the play/pause button and not by onPause or
     * onResume.
     */
    private boolean isPaused = false;
    private ImageButton btnFullScreen;
    private boolean isFullScreen = false;
    /**
     * Position in milliseconds, saved in onPause and sought back to in onResume.
     */
    private int playedTime;
    /**
     * Lets onPreDraw start the loading animation only on the first draw pass.
     */
    private boolean isFirst = true;

    Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case PROGRESS_CHANGED:
                    // The position is in milliseconds, the same scale as the seek bar, because
                    // onPrepared sets the bar's max to the duration in milliseconds. Example:
                    // 3725000 ms becomes 3725 s, then minute 62, hour 1, second 5 and minute 2,
                    // shown as 01:02:05.
                    int i = vv.getCurrentPosition();
                    seekBar.setProgress(i);
                    i /= 1000;
                    int minute = i / 60;
                    int hour = minute / 60;
                    int second = i % 60;
                    minute %= 60;
                    playedTextView.setText(String.format("%02d:%02d:%02d", hour, minute, second));
                    // Posts the next update at once, so the loop keeps running until onDestroy
                    // removes the pending PROGRESS_CHANGED messages.
                    sendEmptyMessage(PROGRESS_CHANGED);
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };
    private View controlView;
    private View titleView;
    private ImageView anim_iv;
    private ResourceEntity mResourceEntity;
    private TextView tv_name;
    private Button btn_back;
    private View des_layout;

    /**
     * getWidth and getHeight report the size for the current orientation, so the two values swap
     * after a rotation.
     */
    private void getScreenSize() {
        Display display = getWindowManager().getDefaultDisplay();
        screenHeight = display.getHeight();
        screenWidth = display.getWidth();
    }

    @Override
    protected void onPause() {
        // Saved before pausing so onResume can seek back to the same spot.
        playedTime = vv.getCurrentPosition();
        vv.pause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Stops the self-reposting progress loop so it no longer touches views after the activity
        // is destroyed.
        myHandler.removeMessages(PROGRESS_CHANGED);
        myHandler.removeMessages(HIDE_CONTROLER);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        // On the first resume playedTime is still 0.
        vv.seekTo(playedTime);
        vv.start();
        // The video height stays 0 until the media size is known, so the icon is left unchanged
        // before that.
        if (vv.getVideoHeight() != 0) {
            btnPlayPause.setBackgroundResource(R.drawable.icon_pause);
        }
        super.onResume();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_ed_player);
        // Must run before setFlag and initView, which both read mResourceEntity.
        mResourceEntity = (ResourceEntity) getIntent().getSerializableExtra("res");
        setFlag();
        initView();
        // In landscape the description layout is hidden and the title gets a dark background; in
        // portrait the title is green and the description is shown.
        if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            //横屏状态
            des_layout.setVisibility(View.GONE);
            titleView.setBackgroundColor(Color.parseColor("#474747"));
        } else {
            titleView.setBackgroundColor(getResources().getColor(R.color.green));
            des_layout.setVisibility(View.VISIBLE);
        }
        getScreenSize();
        vv.setVideoPath(mResourceEntity.getResourceAddr());
        // Refits the video in aspect-fit mode whenever the view reports a size change.
        vv.setMySizeChangeLinstener(new VideoView.MySizeChangeLinstener() {

            @Override
            public void doMyThings() {
                setVideoScale(SCREEN_DEFAULT);
            }
        });
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            /*
			 * 当进度条停止修改的时候触发
			 */
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Queues HIDE_CONTROLER once the user lets go; onStartTrackingTouch cancels it if
                // they touch the bar again first.
                myHandler.sendEmptyMessageDelayed(HIDE_CONTROLER,
                        TIME);
            }

            /*
			 * 若进度条开始有变化时触发
			 */
            public void onStartTrackingTouch(SeekBar seekBar) {
                myHandler.removeMessages(HIDE_CONTROLER);
            }

            /*
			 * 当进度条的值改变时，在这里动态改变开始播放的时间
			 */
            public void onProgressChanged(SeekBar seekbar, int progress,
                                          boolean fromUser) {
                // Only user drags seek. The setProgress calls from the handler loop also arrive
                // here, but with fromUser false.
                if (fromUser)
                    vv.seekTo(progress);
            }
        });
        vv.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer arg0) {
                // The video dimensions are known now, so the aspect-fit size can be computed, and
                // the loading animation is hidden.
                setVideoScale(SCREEN_DEFAULT);
                anim_iv.setVisibility(View.GONE);
                // The duration in milliseconds becomes the seek bar's max and is formatted the
                // same way as the elapsed time.
                int i = vv.getDuration();
                seekBar.setMax(i);
                i /= 1000;
                int minute = i / 60;
                int hour = minute / 60;
                int second = i % 60;
                minute %= 60;
                durationTextView.setText(String.format("%02d:%02d:%02d", hour, minute,
                        second));
                vv.start();
                // Starts the progress loop that handleMessage keeps re-posting.
                myHandler.sendEmptyMessage(PROGRESS_CHANGED);
            }
        });
        vv.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer arg0) {
                // Playing to the end closes the player.
                finish();
            }
        });
        btnPlayPause.setBackgroundResource(R.drawable.icon_pause);
        btnFullScreen.setBackgroundResource(R.drawable.icon_full);
        // isFullScreen is still false here, so this clears any touch listener and shows the title
        // and controls.
        changeState();
    }

    /**
     * Called from onCreate and after every configuration change. It reads isFullScreen, which
     * onClick sets when it requests an orientation.
     */
    private void changeState() {
        if (isFullScreen) {
            // Hides the title and controls 1.5 s after entering full screen.
            vv.postDelayed(hideRunnable, 1500);
            // Each call replaces the touch listener. Outside full screen it is removed and the
            // chrome stays visible.
            vv.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Returning false leaves the touch free for other handlers; showRunnable shows
                    // the chrome again and schedules the next hide.
                    vv.post(showRunnable);
                    return false;
                }
            });
        } else {
            vv.setOnTouchListener(null);
            // Removes pending show and hide posts so they cannot hide the chrome after leaving
            // full screen.
            vv.removeCallbacks(showRunnable);
            vv.removeCallbacks(hideRunnable);
            titleView.setVisibility(View.VISIBLE);
            controlView.setVisibility(View.VISIBLE);
        }
    }


    private void setFlag() {
        JyUser jyUser = (JyUser) EyuApplication.I.readObject("eyu.user");
        if (jyUser.getUsertype().equals("1")) {
            if (mResourceEntity.getIsView() != 1) {
            }
        }
    }

    /**
     * Rescales for the new orientation: landscape fills the screen and hides the description,
     * portrait aspect-fits and shows it. getScreenSize runs first so that setVideoScale sees the
     * rotated size.
     */
    public void onConfigurationChanged(Configuration newConfig) {

        getScreenSize();
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            titleView.setBackgroundColor(Color.parseColor("#474747"));
            des_layout.setVisibility(View.GONE);
            setVideoScale(SCREEN_FULL);
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            titleView.setBackgroundColor(getResources().getColor(R.color.green));
            des_layout.setVisibility(View.VISIBLE);
            setVideoScale(SCREEN_DEFAULT);
        }
        // Reapplies auto-hide or shows the chrome, depending on isFullScreen.
        changeState();
        super.onConfigurationChanged(newConfig);
    }

    /**
     * 设置视频显示尺寸
     *
     * @param flag 0 全屏 ; 1 默认
     */
    private void setVideoScale(int flag) {
        switch (flag) {
            case SCREEN_FULL:
                // 全屏
                vv.setVideoScale(screenWidth, screenHeight);
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                break;
            case SCREEN_DEFAULT:
                // 默认
                int videoWidth = vv.getVideoWidth();
                int videoHeight = vv.getVideoHeight();
                int mWidth = screenWidth;
                // 25 pixels are taken off the height before fitting.
                int mHeight = screenHeight - 25;

                // While the video size is unknown (0 x 0), the view gets the whole area unchanged.
                if (videoWidth > 0 && videoHeight > 0) {
                    // Cross-multiplying compares the aspect ratios without division. Example: a
                    // 1080 x 1920 screen gives 1080 x 1895. For a 1280 x 720 video, 1280*1895 >
                    // 1080*720, so the height becomes 1080*720/1280 = 607 and the view is 1080 x
                    // 607. Equal ratios keep the full area.
                    if (videoWidth * mHeight > mWidth * videoHeight) {
                        mHeight = mWidth * videoHeight / videoWidth;
                    } else if (videoWidth * mHeight < mWidth * videoHeight) {
                        mWidth = mHeight * videoWidth / videoHeight;
                    }
                }

                vv.setVideoScale(mWidth, mHeight);
                // Brings back the status bar that SCREEN_FULL hid.
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                break;
            default:
                break;
        }
    }


    private void initView() {
        titleView = findViewById(R.id.title_layout);
        // 添加title
        tv_name = (TextView) findViewById(R.id.tv_name);
        btn_back = (Button) findViewById(R.id.btn_back);
        anim_iv = (ImageView) findViewById(R.id.anim_iv);
        // The ImageView's drawable from the layout must be an AnimationDrawable, or this cast
        // throws.
        animDrawable = (AnimationDrawable) anim_iv.getDrawable();
        // The animation is started in onPreDraw, when the view is about to draw.
        anim_iv.getViewTreeObserver().addOnPreDrawListener(this);
        // mResourceEntity is null when no "res" extra was given, and the title then falls back to
        // the app name.
        if (mResourceEntity != null) {
            tv_name.setText(mResourceEntity.getResourceName());
        } else {
            tv_name.setText(R.string.app_name);
        }
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In landscape, back leaves full screen through the full-screen button instead of
                // closing the activity.
                if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                    btnFullScreen.performClick();
                } else {
                    finish();
                }
            }
        });
        vv = (VideoView) findViewById(R.id.surfaceView);
        controlView = findViewById(R.id.control_layout);
        seekBar = (SeekBar) findViewById(R.id.sb_seek);
        playedTextView = (TextView) findViewById(R.id.tv_cur_time);
        durationTextView = (TextView) findViewById(R.id.tv_total_time);
        btnPlayPause = (ImageButton) findViewById(R.id.btn_play_pause);
        btnFullScreen = (ImageButton) findViewById(R.id.btn_full);
        btnPlayPause.setOnClickListener(this);
        btnFullScreen.setOnClickListener(this);
        des_layout = findViewById(R.id.des_layout);
    }

    @Override
    public void onClick(View v) {
        // Each button flips its boolean and swaps its icon to match the new state.
        switch (v.getId()) {
            case R.id.btn_play_pause:
                if (isPaused) {
                    vv.start();
                    isPaused = false;
                    btnPlayPause.setBackgroundResource(R.drawable.icon_pause);
                } else {
                    vv.pause();
                    isPaused = true;
                    btnPlayPause.setBackgroundResource(R.drawable.icon_play);
                }
                break;
            case R.id.btn_full:
                if (isFullScreen) {
                    // Full screen is driven by orientation: the resulting configuration change
                    // rescales the video and calls changeState.
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    isFullScreen = false;
                    btnFullScreen.setBackgroundResource(R.drawable.icon_full);
                } else {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    isFullScreen = true;
                    btnFullScreen.setBackgroundResource(R.drawable.icon_cancel_full);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onPreDraw() {

        // Starts the loading animation once, on the first pre-draw pass, and returns true so
        // drawing goes ahead. The listener stays registered, so isFirst guards every later pass.
        if (isFirst) {
            animDrawable.start();
            isFirst = false;
        }
        return true;
    }


    /**
     * Hides the title and controls; changeState and showRunnable post it.
     */
    private Runnable hideRunnable = new Runnable() {

        @Override
        public void run() {
            titleView.setVisibility(View.GONE);
            controlView.setVisibility(View.GONE);
        }
    };

    /**
     * In full screen, a touch shows the title and controls again and schedules a hide 1.5 s later.
     * Earlier pending hides are not removed.
     */
    private Runnable showRunnable = new Runnable() {

        @Override
        public void run() {
            titleView.setVisibility(View.VISIBLE);
            controlView.setVisibility(View.VISIBLE);

            vv.postDelayed(hideRunnable, 1500);
        }
    };
}
