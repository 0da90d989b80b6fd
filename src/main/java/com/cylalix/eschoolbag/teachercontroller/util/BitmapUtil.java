package com.cylalix.eschoolbag.teachercontroller.util;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

public class BitmapUtil {

	/**
	 * The bitmap as JPEG bytes at the given quality (0 to 100).
	 */
	public static byte[] readBitmap2Bytes(Bitmap bitmap, int quality) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// A quality outside 0 to 100 makes compress throw IllegalArgumentException.
		bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
		return out.toByteArray();
	}
}
