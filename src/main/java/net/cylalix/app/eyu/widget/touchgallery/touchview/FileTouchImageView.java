package net.cylalix.app.eyu.widget.touchgallery.touchview;

import android.content.Context;

public class FileTouchImageView extends UrlTouchImageView {

    public FileTouchImageView(Context context) {
        super(context);
    }

    @Override
    public void setUrl(String path, boolean isWebp) {
        load(path.contains("://") ? path : "file://" + path);
    }
}
