/*
 * Holds a remoteStarted flag and a pulseInfo string, each with a getter and a setter.
 */
package com.cylalix.eschoolbag.service.model;

public class ScanRevData {
    boolean remoteStarted = true;
    String pulseInfo;

    /**
     * Reassigning true repeats the field initializer, so this form yields true with a null
     * pulseInfo. The two-argument form replaces the flag with whatever value is passed.
     */
    public ScanRevData() {
        super();
        remoteStarted = true;
    }

    public ScanRevData(boolean remoteStarted, String pulseInfo) {
        super();
        this.remoteStarted = remoteStarted;
        this.pulseInfo = pulseInfo;
    }

    @Override
    public String toString() {
        return "ScanRevData [remoteStarted=" + remoteStarted + ", pulseInfo=" + pulseInfo + "]";
    }

    public boolean isRemoteStarted() {
        return remoteStarted;
    }

    public void setRemoteStarted(boolean remoteStarted) {
        this.remoteStarted = remoteStarted;
    }

    public String getPulseInfo() {
        return pulseInfo;
    }

    public void setPulseInfo(String pulseInfo) {
        this.pulseInfo = pulseInfo;
    }

}
