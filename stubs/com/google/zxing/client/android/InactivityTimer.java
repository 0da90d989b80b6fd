/*
 * Stands in for the ZXing Android app's InactivityTimer (never published): finishes the scanning
 * activity after five minutes without a scan while it is resumed.
 */
package com.google.zxing.client.android;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public final class InactivityTimer {

	private static final long INACTIVITY_DELAY_MS = 5 * 60 * 1000L;

	private final Activity activity;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Runnable finisher = new Runnable() {
		@Override
		public void run() {
			activity.finish();
		}
	};
	private boolean running;

	public InactivityTimer(Activity activity) {
		this.activity = activity;
		onActivity();
	}

	public synchronized void onActivity() {
		handler.removeCallbacks(finisher);
		handler.postDelayed(finisher, INACTIVITY_DELAY_MS);
		running = true;
	}

	public synchronized void onPause() {
		handler.removeCallbacks(finisher);
		running = false;
	}

	public synchronized void onResume() {
		if (!running) {
			onActivity();
		}
	}

	public synchronized void shutdown() {
		handler.removeCallbacks(finisher);
		running = false;
	}
}
