/*
 * Shows one of two help images in a zoomable view, picked by the boolean intent extra
 * "ishowtocollectweb". Opening the screen records a netdisk event. Tapping either the image or the
 * left button closes the screen.
 */
package net.cylalix.app.eyu.ui.netdisk;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

import net.cylalix.app.eyu.EyuApplication;
import net.cylalix.app.eyu.R;
import net.cylalix.app.eyu.utils.UmengEvent;
import net.cylalix.app.eyu.widget.photoview.PhotoViewAttacher;
import net.cylalix.app.eyu.widget.swipeback.SwipeBackActivity;

public class NetdiskHelpdeskActivity extends SwipeBackActivity {
    private ImageView imageView;
    private PhotoViewAttacher mAttacher;
    /**
     * Copied from the launching intent in onCreate. It decides which drawable is loaded.
     */
    private boolean ishowtocollectweb = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.netdisk_helpdesk_activity);
        imageView = (ImageView) findViewById(R.id.howtoclass);
        ishowtocollectweb = getIntent().getBooleanExtra("ishowtocollectweb", false);
        // The attacher wraps the same ImageView that ImageLoader fills below, which makes the
        // shown help image zoomable.
        mAttacher = new PhotoViewAttacher(imageView);
        UmengEvent.addNetdiskEvent(this, "action_person_resource_helpdesk");
        if (ishowtocollectweb) {
            ImageLoader.getInstance().displayImage("drawable://" + R.drawable.howtocollectweb, imageView, EyuApplication.defaultOptions());
        } else {
            ImageLoader.getInstance().displayImage("drawable://" + R.drawable.howtoclass, imageView, EyuApplication.defaultOptions());
        }

        findViewById(R.id.leftBtn).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                NetdiskHelpdeskActivity.this.finish();
            }
        });
        // The image is a close target too, so any tap on the picture ends the screen, like the
        // back button does.
        imageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                NetdiskHelpdeskActivity.this.finish();
            }
        });
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

}
