package net.cylalix.app.eyu.widget.subscaleview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.DisplayMetrics;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.cylalix.app.eyu.widget.subscaleview.decoder.ImageDecoder;
import net.cylalix.app.eyu.widget.touchgallery.touchview.TouchImageView;

public class SubsamplingScaleImageView extends TouchImageView {

    /**
     * Shared by every instance: at most two decodes run at once, and the rest queue.
     */
    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(2);

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final ImageDecoder mDecoder;
    private Uri mUri;

    public SubsamplingScaleImageView(Context context) {
        this(context, null);
    }

    public SubsamplingScaleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        DisplayMetrics dm = getResources().getDisplayMetrics();
        mDecoder = new SampledDecoder(Math.max(dm.widthPixels, dm.heightPixels));
    }

    public void setImage(ImageSource source) {
        final Uri uri = source.getUri();
        // Records the latest request; only its result may be shown.
        mUri = uri;
        // The previous image is cleared while the new one loads.
        setImageDrawable(null);
        final Context context = getContext();
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                try {
                    bitmap = mDecoder.decode(context, uri);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                final Bitmap result = bitmap;
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Runs on the main thread. A decode that finishes after a newer setImage
                        // call is dropped because mUri no longer matches.
                        if (result != null && uri.equals(mUri)) {
                            setImageBitmap(result);
                        }
                    }
                });
            }
        });
    }

    private static class SampledDecoder implements ImageDecoder {

        private final int mMaxSide;

        SampledDecoder(int maxSide) {
            mMaxSide = maxSide;
        }

        @Override
        public Bitmap decode(Context context, Uri uri) throws Exception {
            // The whole stream is held in memory so it can be decoded twice: once for bounds, then
            // for pixels.
            byte[] data = read(context, uri);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(data, 0, data.length, options);
            int sample = 1;
            // Halves until both sides fit within twice the screen's longer side. Example: with a
            // limit of 3840, an 8000px width gives 8000/2=4000, still too big, and 8000/4=2000, so
            // sample is 4.
            while (options.outWidth / sample > mMaxSide * 2 || options.outHeight / sample > mMaxSide * 2) {
                sample *= 2;
            }
            options.inJustDecodeBounds = false;
            options.inSampleSize = sample;
            return BitmapFactory.decodeByteArray(data, 0, data.length, options);
        }

        private static byte[] read(Context context, Uri uri) throws IOException {
            String scheme = uri.getScheme();
            InputStream in;
            if ("http".equals(scheme) || "https".equals(scheme)) {
                in = new URL(uri.toString()).openStream();
            } else {
                in = context.getContentResolver().openInputStream(uri);
            }
            // A null stream becomes an IOException and is handled like any other failure.
            if (in == null) {
                throw new IOException("Cannot open " + uri);
            }
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
                return out.toByteArray();
            } finally {
                in.close();
            }
        }
    }
}
