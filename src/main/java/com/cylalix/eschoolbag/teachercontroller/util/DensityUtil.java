/*
 * Static helpers that scale pixel sizes from a 750x1338 design to the current screen, and that
 * convert between px, dp and sp using the display metrics of the given Context.
 */
package com.cylalix.eschoolbag.teachercontroller.util;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.Log;

import com.lanterel.analytics.Debug;

public class DensityUtil {


	private final static String TAG = "DensityUtil";
	/**
	 * These design sizes are the denominators for getScaleW and getScaleH.
	 */
	public final static int designW = 750;//基准
	public final static int designH = 1338;// 基准


	/**
	 * @param value
	 *            原始宽度(px)
	 */
	public static int getScaleW(Context context, int value) {

		// Integer math truncates: 100 on a 1080-pixel-wide screen gives 100*1080/750 = 144. A
		// result below 1 falls back to the unscaled value.
		int result = value*getDisplayMetricsWidth(context) / designW;
		Log.d(TAG, "getScaleW: value = "+value+" result= "+result);
		return result < 1 ? value : result;
	}

	/**
	 * @param value
	 *            原始高度(px)
	 */
	public static int getScaleH(Context context, int value) {

		// On a 2160-pixel-high screen, 100 gives 100*2160/1338 = 161 after truncation.
		int result = value*getDisplayMetricsHeight(context) / designH;
		Log.d(TAG, "getScaleH: value = "+value+" result= "+result);
		return result < 1 ? value : result;
	}

	/**
	 * 根据手机的分辨率从 dp的单位 转成为 px(像素)
	 */
	public static int dip2px(Context context, float dpValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the cast rounds positive values to the nearest pixel: 10dp at density
		// 2.75 gives 28.
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * 根据手机的分辨率从 px(像素) 的单位 转成为 dp
	 */
	public static int px2dip(Context context, float pxValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (pxValue / scale + 0.5f);
	}

	/**
	 * 获取手机的size
	 */
	public static int getDisplayMetricsHeight(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();

		int w_screen = dm.widthPixels;
		return dm.heightPixels;
	}

	/**
	 * 获取手机的size
	 */
	public static int getDisplayMetricsWidth(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();

		int w_screen = dm.widthPixels;
		int h_screen = dm.heightPixels;
		return w_screen;
	}

	/**
	 * px转sp.
	 */
	public static int px2sp(Context context, float pxValue) {
		final float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
		// scaledDensity includes the user's font-size setting, so sp values follow that setting as
		// well as screen density.
		Debug.d("getScaleX fontScale=" + fontScale);
		return (int) (pxValue / fontScale + 0.5f);
	}

	/**
	 * sp转px.
	 */
	public static int sp2px(Context context, float spValue) {
		final float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
		return (int) (spValue * fontScale + 0.5f);
	}

	/**
	 * @param pxValue
	 *            原始size(px)
	 */
	public static float getScaleFont(Context context, int pxValue) {

		// The px value is scaled by screen width over 750 and then converted to sp: 28 on a
		// 1080-wide screen becomes 40. At scaledDensity 3 that gives 14, a whole number returned
		// as a float.
		int scaleValue = (int) (getDisplayMetricsWidth(context) / 750.0f * pxValue);
		float result  = px2sp(context, scaleValue);
		Log.d(TAG, "getScaleFont: pxValue="+pxValue+" scaleValue="+scaleValue+" result="+result);
		return result;
	}
}
