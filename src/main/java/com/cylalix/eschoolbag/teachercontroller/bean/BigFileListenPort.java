/*
 * Holds the port used for receiving large files, together with live-stream settings (stream name,
 * server port, application name) and a second "multi" port. Values arrive through a constructor or
 * setters, and none of them are checked.
 */
package com.cylalix.eschoolbag.teachercontroller.bean;

/**
 * 接收大文件的端口类
 */
public class BigFileListenPort {

    /**
     * These four fields are package-private, so classes in the same package can read and write
     * them without the accessors.
     */
    int bigFileListenPort;

    String liveStreamName;

    /**
     * The live server port is kept as a String, unlike the int file ports.
     */
    String liveServerPort;

    String liveApplicationName;

    /**
     * Stays 0 until setMultiBigFileListenPort is called.
     */
    private int multiBigFileListenPort;

    public BigFileListenPort(int bigFileListenPort) {
        this.bigFileListenPort = bigFileListenPort;
    }

    /**
     * Leaves the port at 0 and every string null.
     */
    public BigFileListenPort() {
    }

    public int getBigFileListenPort() {
        return bigFileListenPort;
    }

    public void setLiveStreamName(String liveStreamName) {
        this.liveStreamName = liveStreamName;
    }

    public void setLiveServerPort(String liveServerPort) {
        this.liveServerPort = liveServerPort;
    }

    public void setLiveApplicationName(String liveApplicationName) {
        this.liveApplicationName = liveApplicationName;
    }

    public String getLiveStreamName() {
        return liveStreamName;
    }

    public String getLiveServerPort() {
        return liveServerPort;
    }

    public String getLiveApplicationName() {
        return liveApplicationName;
    }

    public void setBigFileListenPort(int bigFileListenPort) {
        this.bigFileListenPort = bigFileListenPort;
    }

    /**
     * Shows the primary port, the stream name and the server port; the application name and the
     * multi port do not appear.
     */
    @Override
    public String toString() {
        return "BigFileListenPort [bigFileListenPort=" + bigFileListenPort + "] liveStreamName:" + liveStreamName
                + " liveServerPort:" + liveServerPort + " liveServerPort:" + liveServerPort;
    }

    public int getMultiBigFileListenPort() {
        return multiBigFileListenPort;
    }

    public void setMultiBigFileListenPort(int multiBigFileListenPort) {
        this.multiBigFileListenPort = multiBigFileListenPort;
    }

}
