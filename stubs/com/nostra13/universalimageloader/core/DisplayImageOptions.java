/*
 * Shadows universal-image-loader 1.9.5's DisplayImageOptions (served, in the pom): the code uses a
 * modified fork whose Builder also carries webVideo(boolean) and webp(boolean). This class keeps
 * the members the jar's other classes and the project call, plus those two options.
 */
package com.nostra13.universalimageloader.core;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Handler;

import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.core.process.BitmapProcessor;

public final class DisplayImageOptions {

    private final int imageResOnLoading;
    private final int imageResForEmptyUri;
    private final int imageResOnFail;
    private final boolean resetViewBeforeLoading;
    private final boolean cacheInMemory;
    private final boolean cacheOnDisk;
    private final ImageScaleType imageScaleType;
    private final BitmapFactory.Options decodingOptions;
    private final int delayBeforeLoading;
    private final boolean considerExifParams;
    private final BitmapDisplayer displayer;
    private final boolean isSyncLoading;
    private final boolean webVideo;
    private final boolean webp;

    private DisplayImageOptions(Builder builder) {
        imageResOnLoading = builder.imageResOnLoading;
        imageResForEmptyUri = builder.imageResForEmptyUri;
        imageResOnFail = builder.imageResOnFail;
        resetViewBeforeLoading = builder.resetViewBeforeLoading;
        cacheInMemory = builder.cacheInMemory;
        cacheOnDisk = builder.cacheOnDisk;
        imageScaleType = builder.imageScaleType;
        decodingOptions = builder.decodingOptions;
        delayBeforeLoading = builder.delayBeforeLoading;
        considerExifParams = builder.considerExifParams;
        displayer = builder.displayer;
        isSyncLoading = builder.isSyncLoading;
        webVideo = builder.webVideo;
        webp = builder.webp;
    }

    /**
     * Only a resource id counts here; in universal-image-loader a Drawable given to the Builder
     * also counts.
     */
    public boolean shouldShowImageOnLoading() {
        return imageResOnLoading != 0;
    }

    public boolean shouldShowImageForEmptyUri() {
        return imageResForEmptyUri != 0;
    }

    public boolean shouldShowImageOnFail() {
        return imageResOnFail != 0;
    }

    /**
     * Always false here because this Builder cannot set a pre-processor; in universal-image-loader
     * it is true once one is set.
     */
    public boolean shouldPreProcess() {
        return false;
    }

    /**
     * Always false for the same reason; universal-image-loader gives true once a post-processor is
     * set.
     */
    public boolean shouldPostProcess() {
        return false;
    }

    public boolean shouldDelayBeforeLoading() {
        return delayBeforeLoading > 0;
    }

    public Drawable getImageOnLoading(Resources res) {
        return imageResOnLoading != 0 ? res.getDrawable(imageResOnLoading) : null;
    }

    public Drawable getImageForEmptyUri(Resources res) {
        return imageResForEmptyUri != 0 ? res.getDrawable(imageResForEmptyUri) : null;
    }

    public Drawable getImageOnFail(Resources res) {
        return imageResOnFail != 0 ? res.getDrawable(imageResOnFail) : null;
    }

    public boolean isResetViewBeforeLoading() {
        return resetViewBeforeLoading;
    }

    public boolean isCacheInMemory() {
        return cacheInMemory;
    }

    public boolean isCacheOnDisk() {
        return cacheOnDisk;
    }

    public ImageScaleType getImageScaleType() {
        return imageScaleType;
    }

    public BitmapFactory.Options getDecodingOptions() {
        return decodingOptions;
    }

    public int getDelayBeforeLoading() {
        return delayBeforeLoading;
    }

    public boolean isConsiderExifParams() {
        return considerExifParams;
    }

    /**
     * Always null here because this Builder cannot set an extra; universal-image-loader returns
     * the one given to its Builder.
     */
    public Object getExtraForDownloader() {
        return null;
    }

    public BitmapProcessor getPreProcessor() {
        return null;
    }

    public BitmapProcessor getPostProcessor() {
        return null;
    }

    public BitmapDisplayer getDisplayer() {
        return displayer;
    }

    public Handler getHandler() {
        return null;
    }

    boolean isSyncLoading() {
        return isSyncLoading;
    }

    public boolean isWebVideo() {
        return webVideo;
    }

    public boolean isWebp() {
        return webp;
    }

    public static DisplayImageOptions createSimple() {
        return new Builder().build();
    }

    public static class Builder {
        private int imageResOnLoading;
        private int imageResForEmptyUri;
        private int imageResOnFail;
        private boolean resetViewBeforeLoading;
        private boolean cacheInMemory;
        private boolean cacheOnDisk;
        private ImageScaleType imageScaleType = ImageScaleType.IN_SAMPLE_POWER_OF_2;
        private BitmapFactory.Options decodingOptions = new BitmapFactory.Options();
        private int delayBeforeLoading;
        private boolean considerExifParams;
        private BitmapDisplayer displayer = DefaultConfigurationFactory.createBitmapDisplayer();
        private boolean isSyncLoading;
        private boolean webVideo;
        private boolean webp;

        public Builder showImageOnLoading(int imageRes) {
            imageResOnLoading = imageRes;
            return this;
        }

        public Builder showImageForEmptyUri(int imageRes) {
            imageResForEmptyUri = imageRes;
            return this;
        }

        public Builder showImageOnFail(int imageRes) {
            imageResOnFail = imageRes;
            return this;
        }

        public Builder resetViewBeforeLoading(boolean resetViewBeforeLoading) {
            this.resetViewBeforeLoading = resetViewBeforeLoading;
            return this;
        }

        public Builder cacheInMemory(boolean cacheInMemory) {
            this.cacheInMemory = cacheInMemory;
            return this;
        }

        @Deprecated
        public Builder cacheOnDisc(boolean cacheOnDisc) {
            return cacheOnDisk(cacheOnDisc);
        }

        public Builder cacheOnDisk(boolean cacheOnDisk) {
            this.cacheOnDisk = cacheOnDisk;
            return this;
        }

        public Builder imageScaleType(ImageScaleType imageScaleType) {
            this.imageScaleType = imageScaleType;
            return this;
        }

        /**
         * Null is taken here and left in the decoding options, whereas universal-image-loader
         * throws IllegalArgumentException on a null config.
         */
        public Builder bitmapConfig(Bitmap.Config bitmapConfig) {
            decodingOptions.inPreferredConfig = bitmapConfig;
            return this;
        }

        public Builder delayBeforeLoading(int delayInMillis) {
            delayBeforeLoading = delayInMillis;
            return this;
        }

        public Builder considerExifParams(boolean considerExifParams) {
            this.considerExifParams = considerExifParams;
            return this;
        }

        Builder syncLoading(boolean isSyncLoading) {
            this.isSyncLoading = isSyncLoading;
            return this;
        }

        public Builder webVideo(boolean webVideo) {
            this.webVideo = webVideo;
            return this;
        }

        public Builder webp(boolean webp) {
            this.webp = webp;
            return this;
        }

        public Builder cloneFrom(DisplayImageOptions options) {
            imageResOnLoading = options.imageResOnLoading;
            imageResForEmptyUri = options.imageResForEmptyUri;
            imageResOnFail = options.imageResOnFail;
            resetViewBeforeLoading = options.resetViewBeforeLoading;
            cacheInMemory = options.cacheInMemory;
            cacheOnDisk = options.cacheOnDisk;
            imageScaleType = options.imageScaleType;
            decodingOptions = options.decodingOptions;
            delayBeforeLoading = options.delayBeforeLoading;
            considerExifParams = options.considerExifParams;
            displayer = options.displayer;
            isSyncLoading = options.isSyncLoading;
            webVideo = options.webVideo;
            webp = options.webp;
            return this;
        }

        public DisplayImageOptions build() {
            return new DisplayImageOptions(this);
        }
    }
}
