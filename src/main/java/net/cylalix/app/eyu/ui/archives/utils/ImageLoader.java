package net.cylalix.app.eyu.ui.archives.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Process-wide loader that fills ImageViews from a memory cache, a local file or a URL, decoding
 * on a pool of three threads and setting the bitmap on the main thread.
 */
public class ImageLoader {

    private static ImageLoader sInstance;

    private final LruCache<String, Bitmap> mCache;
    private final ExecutorService mExecutor = Executors.newFixedThreadPool(3);
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private ImageLoader() {
        // The cache budget is an eighth of the heap limit, counted in bytes by sizeOf; for
        // example, a 256 MB limit gives a 32 MB cache.
        int cacheSize = (int) (Runtime.getRuntime().maxMemory() / 8);
        mCache = new LruCache<String, Bitmap>(cacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                // The size is in bytes, so the cache evicts by memory use and not by entry count.
                return value.getRowBytes() * value.getHeight();
            }
        };
    }

    public static synchronized ImageLoader getInstance() {
        if (sInstance == null) {
            sInstance = new ImageLoader();
        }
        return sInstance;
    }

    public void loadImage(final String path, final ImageView imageView, final boolean isFromNet) {
        // The tag records the path this view last asked for. A recycled view checks it before
        // taking a late result.
        imageView.setTag(path);
        Bitmap cached = mCache.get(path);
        if (cached != null) {
            imageView.setImageBitmap(cached);
            return;
        }
        // This clears the old picture so a recycled view shows nothing stale while loading.
        imageView.setImageDrawable(null);
        // A width of zero or less (MATCH_PARENT, WRAP_CONTENT) falls back to a third of the screen
        // width, and the height falls back to the width. Both are only used when decoding files.
        final int width = imageView.getLayoutParams() != null && imageView.getLayoutParams().width > 0
                ? imageView.getLayoutParams().width : imageView.getResources().getDisplayMetrics().widthPixels / 3;
        final int height = imageView.getLayoutParams() != null && imageView.getLayoutParams().height > 0
                ? imageView.getLayoutParams().height : width;
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = isFromNet ? download(path) : decodeSampled(path, width, height);
                // On failure the view stays blank and nothing is cached, so the next call tries
                // again.
                if (bitmap == null) {
                    return;
                }
                mCache.put(path, bitmap);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The result is dropped if the view has since been bound to another path.
                        if (path.equals(imageView.getTag())) {
                            imageView.setImageBitmap(bitmap);
                        }
                    }
                });
            }
        });
    }

    private static Bitmap decodeSampled(String path, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the dimensions. An unreadable file leaves them negative, so
        // the loop never runs and the second decode returns null.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        // The sample doubles while the halved size still covers the request. For example,
        // 4000x3000 requested at 360x360 gives a sample of 8 (500x375), because 16 would give 250
        // < 360.
        while (options.outWidth / (sample * 2) >= reqWidth && options.outHeight / (sample * 2) >= reqHeight) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * Returns null on any failure, with connect and read timeouts of 10 s each. A network image is
     * decoded at full size.
     */
    private static Bitmap download(String url) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            InputStream in = conn.getInputStream();
            try {
                return BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
