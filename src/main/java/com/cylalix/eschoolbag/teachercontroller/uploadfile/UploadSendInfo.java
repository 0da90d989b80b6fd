/*
 * Holds details of a file being sent; the first constructor leaves fileSize at 0 and md5 null, the
 * second leaves url null, so which fields are set depends on the constructor used.
 */
package com.cylalix.eschoolbag.teachercontroller.uploadfile;

public class UploadSendInfo {
    private String fileName;
    private String fileExt;
    private String url;
    private int fileSize;
    private String md5;

    public UploadSendInfo(String fileUrl, String fileName, String fileExt) {
        this.url = fileUrl;
        this.fileName = fileName;
        this.fileExt = fileExt;
    }

    public UploadSendInfo(String fileName, String fileExt, int totalByteCount, String md5) {
        this.fileName = fileName;
        this.fileExt = fileExt;
        fileSize = totalByteCount;
        this.md5 = md5;
    }
}
