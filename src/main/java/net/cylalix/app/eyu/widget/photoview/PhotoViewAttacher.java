package net.cylalix.app.eyu.widget.photoview;

import android.widget.ImageView;

/**
 * Thin subclass whose only addition is a public reset().
 */
public class PhotoViewAttacher extends uk.co.senab.photoview.PhotoViewAttacher {

    public PhotoViewAttacher(ImageView imageView) {
        super(imageView);
    }

    /**
     * Reset is just the library's update(); no other state is cleared here.
     */
    public void reset() {
        update();
    }
}
