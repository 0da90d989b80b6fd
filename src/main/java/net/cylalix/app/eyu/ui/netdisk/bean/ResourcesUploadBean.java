/*
 * Tracks one file queued for upload together with its status code and the speed and percentage
 * text shown for it. Constants define the notification codes and the status values stored in
 * uploadStatus.
 */
package net.cylalix.app.eyu.ui.netdisk.bean;

import java.io.File;
import java.io.Serializable;

public class ResourcesUploadBean implements Serializable {
    public File file;
    /**
     * Starts at 0, which equals UPLOAD_STATE_WAITING.
     */
    public int uploadStatus = 0;
    public String uploadspeed="0KB/S";
    public String uploadpercent="0";
    
    
    public File getFile() {
        return file;
    }
    public void setFile(File file) {
        this.file = file;
    }
    public int getUploadStatus() {
        return uploadStatus;
    }
    public void setUploadStatus(int uploadStatus) {
        this.uploadStatus = uploadStatus;
    }
    public String getUploadspeed() {
        return uploadspeed;
    }
    public void setUploadspeed(String uploadspeed) {
        this.uploadspeed = uploadspeed;
    }
    public String getUploadpercent() {
        return uploadpercent;
    }
    public void setUploadpercent(String uploadpercent) {
        this.uploadpercent = uploadpercent;
    }
    
    /**
     * Notification codes are chained from 0, giving add 0, delete 1, success 2, failure 3 and
     * pause-all 4.
     */
    public static final int NOTIFY_ADD_FILE = 0;
    public static final int NOTIFY_DEL_FILE = NOTIFY_ADD_FILE+1;
    public static final int NOTIFY_RESULT_SUCCESSS = NOTIFY_DEL_FILE+1;
    public static final int NOTIFY_RESULT_FAILED = NOTIFY_RESULT_SUCCESSS+1;
    public static final int NOTIFY_PAUSE_ALL_UPLOAD = NOTIFY_RESULT_FAILED+1;
    
    /**
     * Upload states are waiting 0, uploading 1, paused 2 and failed 3; waiting is declared last
     * but has the lowest value.
     */
    public static final int UPLOAD_STATE_UPLOADING = 1;
    public static final int UPLOAD_STATE_PAUSE = UPLOAD_STATE_UPLOADING+1;
    public static final int UPLOAD_STATE_FAILED = UPLOAD_STATE_PAUSE+1;
    public static final int UPLOAD_STATE_WAITING = 0;
    
}
