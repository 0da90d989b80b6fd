package net.cylalix.app.eyu.widget.videoplayer;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.IOException;
import java.lang.ref.WeakReference;

public class JCVideoPlayer extends FrameLayout implements SurfaceHolder.Callback {

    public static final int CURRENT_STATE_PREPAREING = 0;
    public static final int CURRENT_STATE_PAUSE = 1;
    public static final int CURRENT_STATE_PLAYING = 2;
    public static final int CURRENT_STATE_OVER = 3;
    public static final int CURRENT_STATE_NORMAL = 4;
    public static final int CURRENT_STATE_ERROR = 5;

    public interface OnVideoViewClickListiner {
        void onVideoViewClick();
    }

    private static MediaPlayer sMediaPlayer;
    private static WeakReference<JCVideoPlayer> sCurrentPlayer;

    public final ImageView ivStart;
    private final ImageView mThumb;
    private final TextView mTitle;
    private final ProgressBar mLoading;
    private final SurfaceView mSurfaceView;
    private SurfaceHolder mSurfaceHolder;
    private String mUrl;
    private int mCurrentState = -1;
    private boolean mIsAvi;
    private JCVideoPlayerOnBackListener mOnBackListener;
    private OnVideoViewClickListiner mOnVideoViewClickListiner;

    public JCVideoPlayer(Context context) {
        this(context, null);
    }

    public JCVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
        mSurfaceView = new SurfaceView(context);
        addView(mSurfaceView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
        mSurfaceView.getHolder().addCallback(this);
        mSurfaceView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnVideoViewClickListiner != null) {
                    mOnVideoViewClickListiner.onVideoViewClick();
                }
            }
        });
        mThumb = new ImageView(context);
        mThumb.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(mThumb, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mTitle = new TextView(context);
        mTitle.setTextColor(Color.WHITE);
        mTitle.setSingleLine(true);
        int pad = (int) (10 * getResources().getDisplayMetrics().density);
        mTitle.setPadding(pad, pad, pad, pad);
        mTitle.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnBackListener != null) {
                    mOnBackListener.onBack();
                }
            }
        });
        addView(mTitle, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP));
        mLoading = new ProgressBar(context);
        mLoading.setVisibility(View.GONE);
        addView(mLoading, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        ivStart = new ImageView(context);
        ivStart.setImageResource(android.R.drawable.ic_media_play);
        ivStart.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onStartClicked();
            }
        });
        addView(ivStart, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    public void setUp(String url, String thumb, String title, boolean ifShowTitle, String[] urls) {
        if (isCurrent() && !TextUtils.equals(mUrl, url)) {
            releaseAllVideos();
        }
        mUrl = url;
        mTitle.setText(title);
        mTitle.setVisibility(ifShowTitle ? View.VISIBLE : View.GONE);
        if (!TextUtils.isEmpty(thumb)) {
            ImageLoader.getInstance().displayImage(thumb, mThumb);
        }
        if (!isCurrent() || sMediaPlayer == null) {
            mThumb.setVisibility(View.VISIBLE);
            setState(CURRENT_STATE_NORMAL);
        }
    }

    public String getUrl() {
        return mUrl;
    }

    public void setUrl(String url) {
        mUrl = url;
    }

    public int getCURRENT_STATE() {
        return mCurrentState;
    }

    public void setCURRENT_STATE(int state) {
        mCurrentState = state;
    }

    public void setAviTrue() {
        mIsAvi = true;
    }

    public void setOnBackListener(JCVideoPlayerOnBackListener listener) {
        mOnBackListener = listener;
    }

    public void setOnVideoViewClickListiner(OnVideoViewClickListiner listener) {
        mOnVideoViewClickListiner = listener;
    }

    private boolean isCurrent() {
        return sCurrentPlayer != null && sCurrentPlayer.get() == this;
    }

    private void setState(int state) {
        mCurrentState = state;
        mLoading.setVisibility(state == CURRENT_STATE_PREPAREING ? View.VISIBLE : View.GONE);
        ivStart.setVisibility(state == CURRENT_STATE_PREPAREING ? View.GONE : View.VISIBLE);
        ivStart.setImageResource(state == CURRENT_STATE_PLAYING
                ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
        if (state == CURRENT_STATE_NORMAL || state == CURRENT_STATE_ERROR) {
            mThumb.setVisibility(View.VISIBLE);
        }
    }

    private void onStartClicked() {
        if (TextUtils.isEmpty(mUrl)) {
            Toast.makeText(getContext(), "视频地址为空", Toast.LENGTH_SHORT).show();
            return;
        }
        if (mIsAvi) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(mUrl.contains("://") ? Uri.parse(mUrl) : Uri.parse("file://" + mUrl), "video/*");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                getContext().startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(getContext(), "没有可以播放该视频的应用", Toast.LENGTH_SHORT).show();
            }
            return;
        }
        switch (mCurrentState) {
            case CURRENT_STATE_PLAYING:
                sMediaPlayer.pause();
                setState(CURRENT_STATE_PAUSE);
                break;
            case CURRENT_STATE_PAUSE:
                sMediaPlayer.start();
                setState(CURRENT_STATE_PLAYING);
                break;
            case CURRENT_STATE_NORMAL:
            case CURRENT_STATE_ERROR:
            case CURRENT_STATE_OVER:
                prepare();
                break;
            default:
                break;
        }
    }

    private void prepare() {
        releaseAllVideos();
        sCurrentPlayer = new WeakReference<JCVideoPlayer>(this);
        setState(CURRENT_STATE_PREPAREING);
        MediaPlayer player = new MediaPlayer();
        sMediaPlayer = player;
        player.setAudioStreamType(AudioManager.STREAM_MUSIC);
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                if (mp != sMediaPlayer) {
                    return;
                }
                mThumb.setVisibility(View.GONE);
                mp.start();
                setState(CURRENT_STATE_PLAYING);
            }
        });
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                setState(CURRENT_STATE_OVER);
                if (mOnBackListener != null) {
                    mOnBackListener.onPlayFinish();
                }
            }
        });
        player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                setState(CURRENT_STATE_ERROR);
                Toast.makeText(getContext(), "视频播放失败", Toast.LENGTH_SHORT).show();
                return true;
            }
        });
        try {
            player.setDataSource(getContext(), mUrl.contains("://") ? Uri.parse(mUrl) : Uri.parse("file://" + mUrl));
            if (mSurfaceHolder != null) {
                player.setDisplay(mSurfaceHolder);
            }
            player.prepareAsync();
        } catch (IOException | IllegalArgumentException | IllegalStateException | SecurityException e) {
            setState(CURRENT_STATE_ERROR);
        }
    }

    public static void releaseAllVideos() {
        if (sMediaPlayer != null) {
            sMediaPlayer.release();
            sMediaPlayer = null;
        }
        JCVideoPlayer current = sCurrentPlayer == null ? null : sCurrentPlayer.get();
        if (current != null) {
            current.setState(CURRENT_STATE_NORMAL);
        }
    }

    public static void releaseVideoPlayer() {
        releaseAllVideos();
        sCurrentPlayer = null;
    }

    public void releaseVideoPlayerSurfaceHolder() {
        mSurfaceView.getHolder().removeCallback(this);
        if (isCurrent()) {
            releaseVideoPlayer();
        }
        mSurfaceHolder = null;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        mSurfaceHolder = holder;
        if (isCurrent() && sMediaPlayer != null) {
            sMediaPlayer.setDisplay(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        mSurfaceHolder = null;
        if (isCurrent() && sMediaPlayer != null) {
            sMediaPlayer.setDisplay(null);
        }
    }
}
