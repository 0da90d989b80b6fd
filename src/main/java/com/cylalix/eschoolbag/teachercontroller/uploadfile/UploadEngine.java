/*
 * Turns an upload request into a launch of UploadLoginActivity with an UploadFile built from the
 * path or URL, name and extension; no class is passed, so that screen finds the target class
 * itself.
 */
package com.cylalix.eschoolbag.teachercontroller.uploadfile;

import android.content.Context;
import android.text.TextUtils;

import com.cylalix.eschoolbag.service.heartbeat.bean.ClassSuperBean;

import java.io.File;

public class UploadEngine {

    public static void uploadLocalFile(Context context, String filePath, String fileName, String fileExt, String md5) {
        File src = new File(filePath);
        String oldFileName = src.getName();
        // Splitting on a literal dot and taking the last part gives "pdf" for "notes.v2.pdf"; a
        // name without a dot yields the whole name, so "readme" becomes its own extension. An
        // empty fileName falls back to the full file name.
        String[] fileNames = oldFileName.split("[.]");
        String oldFileExt;
        try {
            oldFileExt = fileNames[fileNames.length - 1];
        } catch (Exception e) {
            e.printStackTrace();
            oldFileExt = fileNames[1];
        }
        gotoScanLoginActivity(context, filePath, TextUtils.isEmpty(fileName) ? oldFileName : fileName, TextUtils.isEmpty(fileExt) ? oldFileExt : fileExt, md5);
    }

    public static void uploadNetFile(Context context, String fileUrl, String fileName, String fileExt, String md5) {
        gotoScanLoginActivity(context, fileUrl, fileName, fileExt, md5);
    }

    private static void gotoScanLoginActivity(Context context, String fileUrl, String fileName, String fileExt, String md5) {
        UploadFile file = new UploadFile(fileUrl, fileName, fileExt);
        ClassSuperBean info = null;
        UploadLoginActivity.launch(context, file, info);
    }


}
