package net.cylalix.app.eyu.widget.subscaleview.decoder;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

/**
 * Interface for image decoding classes, allowing the default {@link android.graphics.BitmapFactory}
 * decoder to be replaced with a custom decoder.
 */
public interface ImageDecoder {

    /**
     * Decodes the whole image at once; any exception tells the caller that the image could not be
     * loaded.
     */
    Bitmap decode(Context context, Uri uri) throws Exception;

}
