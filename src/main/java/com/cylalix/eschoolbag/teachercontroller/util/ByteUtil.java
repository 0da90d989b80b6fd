/*
 * Two byte helpers: one packs an int into four bytes, the other decodes an image from a byte
 * array.
 */
package com.cylalix.eschoolbag.teachercontroller.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class ByteUtil {

	public static byte[] int2byte(int res) {
		// Bytes are written low byte first; e.g. 0x12345678 gives {0x78, 0x56, 0x34, 0x12}.
		byte[] targets = new byte[4];

		targets[0] = (byte) (res & 0xff);// 最低位
		targets[1] = (byte) ((res >> 8) & 0xff);// 次低位
		targets[2] = (byte) ((res >> 16) & 0xff);// 次高位
		targets[3] = (byte) (res >>> 24);// 最高位,无符号右移。
		return targets;
	}

	/**
	 * 把字节数组转换成Bitmap
	 * @param b 字节数组
	 * @return Bitmap 图片
	 */
	public static Bitmap Bytes2Bimap(byte[] b) {
		Bitmap bitmap = null;
		// An empty array returns null without decoding, and a decode failure also gives null; a
		// null array throws.
		if (b.length != 0) {
			BitmapFactory.Options mOptions = new BitmapFactory.Options();
			mOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
			bitmap = BitmapFactory.decodeByteArray(b, 0, b.length, mOptions);
		}
		return bitmap;
	}
}
