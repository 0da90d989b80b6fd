/*
 * Stands in for xUtils 2's BitmapUtils (com.lidroid.xutils, not served by any registry): shows an
 * image from a URL or file:// path in a view, handing the loading on to Glide.
 */
package com.lidroid.xutils;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.ViewTarget;

public class BitmapUtils {

    private final Context context;

    public BitmapUtils(Context context) {
        this.context = context;
    }

    public <T extends View> void display(T container, String uri) {
        if (container instanceof ImageView) {
            Glide.with(context).load(uri).dontAnimate().into((ImageView) container);
            return;
        }
        Glide.with(context).load(uri).into(new ViewTarget<View, GlideDrawable>(container) {
            @Override
            public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> animation) {
                view.setBackground(resource);
            }
        });
    }
}
