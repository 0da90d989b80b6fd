package net.cylalix.app.eyu.widget.touchgallery.touchview;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

/**
 * Frame that stacks a zoomable image under a centred progress bar, which shows while the image at
 * a URL loads.
 */
public class UrlTouchImageView extends FrameLayout {

    protected final TouchImageView mImageView;
    protected final ProgressBar mProgressBar;

    public UrlTouchImageView(Context context) {
        super(context);
        mImageView = new TouchImageView(context);
        addView(mImageView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mProgressBar = new ProgressBar(context);
        addView(mProgressBar, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    public TouchImageView getImageView() {
        return mImageView;
    }

    public void setUrl(String url, boolean isWebp) {
        load(url);
    }

    /**
     * Each call shows the spinner again, and the listener hides it on both success and failure, so
     * it does not stay up after a finished load. Images are cached in memory and on disk and are
     * turned by their EXIF data.
     */
    protected void load(String uri) {
        mProgressBar.setVisibility(View.VISIBLE);
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).build();
        ImageLoader.getInstance().displayImage(uri, mImageView, options, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                mProgressBar.setVisibility(View.GONE);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                mProgressBar.setVisibility(View.GONE);
                ((ImageView) view).setImageResource(android.R.drawable.ic_menu_report_image);
            }
        });
    }
}
