package com.cylalix.eschoolbag.teachercontroller.media;

/**
 * Compressed copies of the pictures to send, made as the app makes them.
 */
public class CompressImage {

    public static String newImagesPath(String oldPath) {
        // Delegates wholly to the app's CompressImage and returns its path unchanged.
        return net.cylalix.app.eyu.ui.archives.utils.CompressImage.newImagesPath(oldPath);
    }
}
