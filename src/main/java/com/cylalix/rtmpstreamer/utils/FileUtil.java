package com.cylalix.rtmpstreamer.utils;

import android.os.Environment;

import java.io.File;

public class FileUtil {

    /**
     * The streamer's folder on external storage, made if missing.
     */
    public static String getBasePath() {
        File dir = new File(Environment.getExternalStorageDirectory(), "rtmpstreamer");
        // The result of mkdirs is not checked, so the path is returned even if the folder was not
        // made.
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }
}
