package net.cylalix.app.eyu.ui.archives;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import net.cylalix.app.eyu.EyuApplication;
import net.cylalix.app.eyu.entity.ImagePackage;
import net.cylalix.app.eyu.ui.app.PreImageActivity;

/**
 * The pictures of a post, three to a row; a picture opens the full-size pictures at that place.
 */
public class ImgView {

    private static final int COLUMNS = 3;

    /**
     * The thumbnails (small, else pic) in rows, or null when the post has no pictures. The viewer
     * shows the big pictures, else pic, else the thumbnails.
     */
    public static View backview(final Context context, List<String> small, List<String> big, List<String> pic) {
        // Returns null when neither small nor pic has entries.
        List<String> thumbs = notEmpty(small) ? small : pic;
        if (!notEmpty(thumbs)) {
            return null;
        }
        // The viewer list is a copy, so later changes to the lists passed in do not reach the
        // clicks.
        final List<String> full = new ArrayList<String>(notEmpty(big) ? big : notEmpty(pic) ? pic : thumbs);
        float density = context.getResources().getDisplayMetrics().density;
        // At density 3 this is a 270px square with a 12px right and bottom gap.
        int size = (int) (90 * density);
        int margin = (int) (4 * density);

        LinearLayout rows = new LinearLayout(context);
        rows.setOrientation(LinearLayout.VERTICAL);
        LinearLayout row = null;
        for (int i = 0; i < thumbs.size(); i++) {
            // Index 0 always starts a row, so row is never null when it is used.
            if (i % COLUMNS == 0) {
                row = new LinearLayout(context);
                row.setOrientation(LinearLayout.HORIZONTAL);
                rows.addView(row);
            }
            ImageView imageView = new ImageView(context);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
            params.setMargins(0, 0, margin, margin);
            row.addView(imageView, params);
            ImageLoader.getInstance().displayImage(thumbs.get(i), imageView, EyuApplication.defaultOptions());
            // Clamped for when the viewer list is shorter; with 5 thumbnails and 3 big pictures,
            // the fourth and fifth open index 2.
            final int index = Math.min(i, full.size() - 1);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ImagePackage imagePackage = new ImagePackage();
                    imagePackage.setUrls(full);
                    Intent intent = new Intent(context, PreImageActivity.class);
                    intent.putExtra("imagePackage", imagePackage);
                    intent.putExtra("index", index);
                    context.startActivity(intent);
                }
            });
        }
        return rows;
    }

    private static boolean notEmpty(List<String> list) {
        return list != null && !list.isEmpty();
    }
}
