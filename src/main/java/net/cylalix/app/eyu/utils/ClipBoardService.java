package net.cylalix.app.eyu.utils;

import net.cylalix.app.eyu.log.Log;
import android.app.Service;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

/**
 * Watches the clipboard while the app runs.
 */
public class ClipBoardService extends Service {

	private static final String TAG = "ClipBoardService";

	private ClipboardManager mClipboardManager;

	private final ClipboardManager.OnPrimaryClipChangedListener mListener = new ClipboardManager.OnPrimaryClipChangedListener() {
		@Override
		public void onPrimaryClipChanged() {
			Log.d(TAG, "clipboard changed: " + ClipboardHelp.paste(ClipBoardService.this));
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		mClipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
		mClipboardManager.addPrimaryClipChangedListener(mListener);
	}

	@Override
	public void onDestroy() {
		mClipboardManager.removePrimaryClipChangedListener(mListener);
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
