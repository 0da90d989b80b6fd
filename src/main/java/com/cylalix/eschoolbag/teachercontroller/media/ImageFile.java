package com.cylalix.eschoolbag.teachercontroller.media;

/**
 * A picture file to send, as the app's ImageFile.
 */
public class ImageFile extends net.cylalix.app.eyu.utils.ImageFile {

    /**
     * Adds nothing to the app's ImageFile.
     */
    public ImageFile(String path) {
        super(path);
    }
}
