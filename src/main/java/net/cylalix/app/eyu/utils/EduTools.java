package net.cylalix.app.eyu.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;

public class EduTools {

	/** Width in dip of a voice attachment bubble. */
	public static final int APP_ITEM_UNIT = 80;

	/** Screens of the phone binding flow, finished together when it ends. */
	public static List<Activity> bindActivitys = new ArrayList<Activity>();

	/** Screens of the phone unbinding flow, finished together when it ends. */
	public static List<Activity> unBindActivitys = new ArrayList<Activity>();

	public static int getVersionCode(Context context) {
		PackageInfo info = getPackageInfo(context);
		return info == null ? 0 : info.versionCode;
	}

	public static String getVersionName(Context context) {
		PackageInfo info = getPackageInfo(context);
		return info == null ? "" : info.versionName;
	}

	private static PackageInfo getPackageInfo(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Length of a text where every character outside ASCII counts twice.
	 */
	public static int getCharacterNum(String content) {
		if (content == null) {
			return 0;
		}
		int num = 0;
		for (int i = 0; i < content.length(); i++) {
			num += content.charAt(i) < 128 ? 1 : 2;
		}
		return num;
	}

	/**
	 * Whole seconds of a recording of the given milliseconds, counting a started second.
	 */
	public static long getVoicetimeLen(long millis) {
		return (millis + 999) / 1000;
	}

	/**
	 * Display text of a recording length in milliseconds, e.g. 5" or 1'05".
	 */
	public static String getVoicetimeDesc(long millis) {
		long seconds = getVoicetimeLen(millis);
		if (seconds < 60) {
			return seconds + "\"";
		}
		return seconds / 60 + "'" + String.format("%02d", seconds % 60) + "\"";
	}

	public static byte[] bitmap2Bytes(Bitmap bm) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
		return baos.toByteArray();
	}

	public static Bitmap bytes2Bimap(byte[] b) {
		if (b == null || b.length == 0) {
			return null;
		}
		return BitmapFactory.decodeByteArray(b, 0, b.length);
	}

	/**
	 * Degrees the picture at the path is rotated by, read from its EXIF data.
	 */
	public static int readPictureDegree(String path) {
		int degree = 0;
		try {
			ExifInterface exifInterface = new ExifInterface(path);
			int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				degree = 90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				degree = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				degree = 270;
				break;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return degree;
	}
}
