package com.cylalix.app.utils;

import android.content.Context;

/**
 * Converts between dp, sp and pixels for the screen the context shows on.
 */
public class DisplayUtil {

    public static int dip2px(Context context, float dipValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 rounds non-negative results to the nearest pixel: 3 dp at density 1.5 gives
        // 4.5 + 0.5, so 5 px.
        return (int) (dipValue * scale + 0.5f);
    }

    public static int px2dip(Context context, float pxValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }

    public static int sp2px(Context context, float spValue) {
        // scaledDensity also includes the user's font size setting.
        float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
        return (int) (spValue * fontScale + 0.5f);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
