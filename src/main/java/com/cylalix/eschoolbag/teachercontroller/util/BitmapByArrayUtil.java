/*
 * Decodes an image byte array into a Bitmap, asking the decoder to downsample larger inputs so the
 * decoded image needs less memory.
 */
package com.cylalix.eschoolbag.teachercontroller.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.lanterel.analytics.Debug;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;

public class BitmapByArrayUtil {

	/**
	 * byte转bitmap
	 */

	public static Bitmap byteToBitmap(byte[] imgByte) {
		// imgByte must not be null, since its length is read before any decoding.
		Debug.d("拍照图片 = " + imgByte.length);
		// Sample size follows the input length: up to 512 KiB decodes at full size, above that 2,
		// above 1 MiB 3; e.g. 800 KiB gives 2. BitmapFactory rounds the sample size to a power of
		// two, so 3 may act as 2.
		int size = 1;
		if(imgByte.length>512 * 1024){
			size = 2;
		}
		if(imgByte.length>1024 * 1024){
			size = 3;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = size;
		InputStream input = new ByteArrayInputStream(imgByte);
		SoftReference softRef = new SoftReference(BitmapFactory.decodeStream(input, null, options));
		// The result is null when the bytes cannot be decoded, so callers must check it.
		Bitmap bitmap = (Bitmap) softRef.get();
		if (input != null) {
			try {
				input.close();
			} catch (IOException e) {
				e.printStackTrace();
			}

		}
		return bitmap;
	}

}
