package net.cylalix.app.eyu.widget.subscaleview.decoder;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.Uri;

/**
 * Interface for image decoding classes, allowing the default {@link android.graphics.BitmapRegionDecoder}
 * decoder to be replaced with a custom decoder.
 */
public interface ImageRegionDecoder {

    /**
     * Opens the source before any region is decoded; the caller uses the returned Point for the
     * image size.
     */
    Point init(Context context, Uri uri) throws Exception;

    /**
     * sRect is in source image pixels; sampleSize is the downscale factor passed to the decoder.
     */
    Bitmap decodeRegion(Rect sRect, int sampleSize);

    /**
     * Callers check this before decodeRegion.
     */
    boolean isReady();

    /**
     * After this the decoder must not be used again.
     */
    void recycle();

}
