/*
 * Stands in for ShareSDK's cn.sharesdk.framework.Platform (not served). A plain stand-in: the
 * sharing service cannot be reached, so no platform is ever authorised, and authorize and share
 * report an error to the platform's listener (posted on the main thread).
 */
package cn.sharesdk.framework;

import android.os.Handler;
import android.os.Looper;

public abstract class Platform {

	private static final int ACTION_AUTHORIZING = 1;
	private static final int ACTION_SHARE = 9;

	public static class ShareParams {
		public String imageUrl;
		private String text;

		public void setText(String text) {
			this.text = text;
		}
	}

	private final String name;
	private PlatformActionListener listener;

	protected Platform(String name) {
		this.name = name;
	}

	public void setPlatformActionListener(PlatformActionListener listener) {
		this.listener = listener;
	}

	public boolean isValid() {
		return false;
	}

	/**
	 * Only reports an error, unlike ShareSDK, which starts the platform's authorisation.
	 */
	public void authorize() {
		fail(ACTION_AUTHORIZING);
	}

	public void share(ShareParams params) {
		fail(ACTION_SHARE);
	}

	private void fail(final int action) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onError(Platform.this, action, new IllegalStateException(name + " cannot be reached"));
				}
			}
		});
	}
}
