package net.cylalix.app.eyu.widget;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;

/**
 * Platform VideoView that records the video's size, reports size changes and can force a fixed
 * measured size.
 */
public class VideoView extends android.widget.VideoView {

    public interface MySizeChangeLinstener {
        void doMyThings();
    }

    private int mVideoWidth;
    private int mVideoHeight;
    private int mScaleWidth;
    private int mScaleHeight;
    private MySizeChangeLinstener mMySizeChangeLinstener;
    private MediaPlayer.OnPreparedListener mOnPreparedListener;

    public VideoView(Context context) {
        this(context, null);
    }

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // This listener goes to super once; the overridden setter only stores the caller's
        // listener, which runs here after the size is recorded.
        super.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mVideoWidth = mp.getVideoWidth();
                mVideoHeight = mp.getVideoHeight();
                // Registered on each prepare; the fields are updated before doMyThings runs.
                mp.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
                    @Override
                    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
                        mVideoWidth = width;
                        mVideoHeight = height;
                        if (mMySizeChangeLinstener != null) {
                            mMySizeChangeLinstener.doMyThings();
                        }
                    }
                });
                if (mOnPreparedListener != null) {
                    mOnPreparedListener.onPrepared(mp);
                }
            }
        });
    }

    @Override
    public void setOnPreparedListener(MediaPlayer.OnPreparedListener listener) {
        mOnPreparedListener = listener;
    }

    public void setMySizeChangeLinstener(MySizeChangeLinstener listener) {
        mMySizeChangeLinstener = listener;
    }

    /**
     * 0 until the first prepare.
     */
    public int getVideoWidth() {
        return mVideoWidth;
    }

    public int getVideoHeight() {
        return mVideoHeight;
    }

    /**
     * Sets both the surface buffer size and the measured size. A width or height of 0 or less
     * makes onMeasure fall back to the default.
     */
    public void setVideoScale(int width, int height) {
        mScaleWidth = width;
        mScaleHeight = height;
        getHolder().setFixedSize(width, height);
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (mScaleWidth > 0 && mScaleHeight > 0) {
            setMeasuredDimension(mScaleWidth, mScaleHeight);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
