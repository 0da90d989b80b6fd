package com.cylalix.eschoolbag.teachercontroller.uploadfile;

import java.io.Serializable;

/**
 * A resource to push to the board: a local path or a web address, with its name and extension.
 */
public class UploadFile implements Serializable {

    /**
     * Holds either a local path or an http(s) address. UploadMainActivity tells them apart by the
     * scheme prefix.
     */
    private String fileUrl;
    private String fileName;
    private String fileExt;

    /**
     * Serializable so it can travel as an intent extra.
     */
    public UploadFile(String fileUrl, String fileName, String fileExt) {
        this.fileUrl = fileUrl;
        this.fileName = fileName;
        this.fileExt = fileExt;
    }

    public String getFileUrl() {
        return fileUrl;
    }

    public String getFileName() {
        return fileName;
    }

    public String getFileExt() {
        return fileExt;
    }

    @Override
    public String toString() {
        return "UploadFile [fileUrl=" + fileUrl + ", fileName=" + fileName + ", fileExt=" + fileExt + "]";
    }
}
