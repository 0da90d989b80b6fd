package net.cylalix.app.eyu.ui.work.audio;

import java.util.Locale;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Countdown shown as mm:ss, one step a second, from the time given to initTime down to 00:00.
 */
public class Anticlockwise extends TextView {

	public interface OnTimeCompleteListener {
		void onTimeComplete();
	}

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private OnTimeCompleteListener mListener;
	private long mInitSeconds;
	private long mRemainSeconds;
	private boolean mRunning;

	/**
	 * Runs on the main looper once a second. It decrements before checking, so the listener fires
	 * on the tick that reaches zero and nothing is posted after that.
	 */
	private final Runnable mTick = new Runnable() {
		@Override
		public void run() {
			if (!mRunning) {
				return;
			}
			if (mRemainSeconds > 0) {
				mRemainSeconds--;
				updateText();
			}
			if (mRemainSeconds <= 0) {
				mRunning = false;
				if (mListener != null) {
					mListener.onTimeComplete();
				}
			} else {
				mHandler.postDelayed(this, 1000);
			}
		}
	};

	public Anticlockwise(Context context) {
		super(context);
	}

	public Anticlockwise(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public Anticlockwise(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setOnTimeCompleteListener(OnTimeCompleteListener listener) {
		mListener = listener;
	}

	/**
	 * Sets the countdown to the given seconds and shows it, without starting.
	 */
	public void initTime(long seconds) {
		stop();
		// Negative seconds count as zero.
		mInitSeconds = Math.max(0, seconds);
		mRemainSeconds = mInitSeconds;
		updateText();
	}

	/**
	 * Starts the countdown again from the time given to initTime.
	 */
	public void reStart() {
		// With zero seconds, completion still fires one second after reStart.
		stop();
		mRemainSeconds = mInitSeconds;
		updateText();
		start();
	}

	/**
	 * Same as stop. The remaining time is kept for onResume.
	 */
	public void onPause() {
		mRunning = false;
		mHandler.removeCallbacks(mTick);
	}

	public void onResume() {
		// This also starts a countdown that was only initialised and never started, as long as
		// time remains.
		if (!mRunning && mRemainSeconds > 0) {
			start();
		}
	}

	public void stop() {
		mRunning = false;
		mHandler.removeCallbacks(mTick);
	}

	private void start() {
		mRunning = true;
		// Removing first keeps repeated starts from running two ticks a second.
		mHandler.removeCallbacks(mTick);
		mHandler.postDelayed(mTick, 1000);
	}

	private void updateText() {
		// Minutes are not wrapped into hours: 125 s shows "02:05" and 3600 s shows "60:00".
		setText(String.format(Locale.US, "%02d:%02d", mRemainSeconds / 60, mRemainSeconds % 60));
	}

	@Override
	protected void onDetachedFromWindow() {
		stop();
		super.onDetachedFromWindow();
	}
}
