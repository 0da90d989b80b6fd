/*
 * Stand-in for the X5 (TBS) TbsLog (com.tencent.smtt.utils): debug lines go to android.util.Log.
 */
package com.tencent.smtt.utils;

import android.util.Log;

public class TbsLog {

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }
}
