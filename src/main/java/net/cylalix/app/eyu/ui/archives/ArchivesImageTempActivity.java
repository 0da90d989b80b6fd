package net.cylalix.app.eyu.ui.archives;

import android.os.Bundle;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

import net.cylalix.app.eyu.EyuApplication;
import net.cylalix.app.eyu.R;
import net.cylalix.app.eyu.ui.BaseActivity;

/**
 * Shows a single local image file whose path comes from the "path" extra.
 */
public class ArchivesImageTempActivity extends BaseActivity {
    private ImageView iv_temp;
    private String path;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.archives_image_temp);
        path = getIntent().getStringExtra("path");
        iv_temp = (ImageView) findViewById(R.id.iv_temp);
        ImageLoader.getInstance().displayImage("file://" + path, iv_temp, EyuApplication.defaultOptions());
    }

}
