/*
 * Mutable holder for one integer volume value, set at construction and changeable through its
 * setter.
 */
package com.cylalix.rtmpstreamer;

public class LiveSetting {


    private int volume = 0;

    public LiveSetting(int volume) {
        this.volume = volume;
    }

    public int getVolume() {
        return volume;
    }

    public void setVolume(int volume) {
        this.volume = volume;
    }
}
