package net.cylalix.app.eyu.widget.subscaleview;

import android.net.Uri;

public final class ImageSource {

    private static final String FILE_SCHEME = "file:///";

    private final Uri uri;

    private ImageSource(Uri uri) {
        this.uri = uri;
    }

    public static ImageSource uri(String uri) {
        if (uri == null) {
            throw new NullPointerException("Uri must not be null");
        }
        if (!uri.contains("://")) {
            if (uri.startsWith("/")) {
                uri = uri.substring(1);
            }
            uri = FILE_SCHEME + uri;
        }
        return new ImageSource(Uri.parse(uri));
    }

    public Uri getUri() {
        return uri;
    }
}
