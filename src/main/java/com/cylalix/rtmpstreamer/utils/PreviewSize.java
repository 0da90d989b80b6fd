package com.cylalix.rtmpstreamer.utils;

/**
 * The size of the streamed picture, sent to the classroom PC when streaming starts.
 */
public class PreviewSize {
    private int width;
    private int height;

    /**
     * Fixed once built; there are no setters.
     */
    public PreviewSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
