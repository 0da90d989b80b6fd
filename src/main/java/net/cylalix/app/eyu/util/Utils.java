package net.cylalix.app.eyu.util;

import java.util.HashMap;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

public class Utils {

	/**
	 * A representative frame of the video at the URL or path, scaled to the given size; null when it
	 * cannot be read.
	 */
	public static Bitmap createVideoThumbnail(String url, int width, int height) {
		Bitmap bitmap = null;
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try {
			if (url.startsWith("http://") || url.startsWith("https://")) {
				retriever.setDataSource(url, new HashMap<String, String>());
			} else {
				retriever.setDataSource(url);
			}
			bitmap = retriever.getFrameAtTime();
		} catch (RuntimeException e) {
			e.printStackTrace();
		} finally {
			try {
				retriever.release();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (bitmap != null && width > 0 && height > 0) {
			bitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
		}
		return bitmap;
	}
}
