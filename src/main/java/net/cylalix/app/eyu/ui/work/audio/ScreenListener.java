package net.cylalix.app.eyu.ui.work.audio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.PowerManager;

/**
 * Tells a listener when the screen turns on or off and when the user unlocks the device.
 */
public class ScreenListener {

	public interface ScreenStateListener {
		void onScreenOn();

		void onScreenOff();

		void onUserPresent();
	}

	private final Context mContext;
	private ScreenStateListener mScreenStateListener;

	/**
	 * Events that arrive while no listener is set are dropped.
	 */
	private final BroadcastReceiver mScreenReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (mScreenStateListener == null) {
				return;
			}
			if (Intent.ACTION_SCREEN_ON.equals(action)) {
				mScreenStateListener.onScreenOn();
			} else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
				mScreenStateListener.onScreenOff();
			} else if (Intent.ACTION_USER_PRESENT.equals(action)) {
				mScreenStateListener.onUserPresent();
			}
		}
	};

	public ScreenListener(Context context) {
		mContext = context;
	}

	/**
	 * Starts listening, and tells the listener at once whether the screen is on.
	 */
	public void begin(ScreenStateListener listener) {
		mScreenStateListener = listener;
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_SCREEN_ON);
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		filter.addAction(Intent.ACTION_USER_PRESENT);
		// Screen on and off broadcasts reach only receivers registered at runtime, as here, not
		// ones declared in the manifest.
		mContext.registerReceiver(mScreenReceiver, filter);
		PowerManager manager = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
		// A missing PowerManager is treated as screen on.
		if (manager == null || manager.isInteractive()) {
			mScreenStateListener.onScreenOn();
		} else {
			mScreenStateListener.onScreenOff();
		}
	}

	/**
	 * Call only after begin, and only once. Unregistering a receiver that is not registered throws
	 * IllegalArgumentException.
	 */
	public void unregisterListener() {
		mContext.unregisterReceiver(mScreenReceiver);
	}
}
