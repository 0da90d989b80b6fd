/*
 * Shows up to three images, given as URLs or local paths, in three fixed ImageView slots from the
 * archives_image_grid layout. Each slot's height depends on how many images there are, and for two
 * images also on the width and height values read from the first URL. Images load through
 * Universal Image Loader with options from ArchivesUtil. Tapping a slot opens
 * ArchivesImagePraiseActivity with the whole list as JSON and the tapped index. setImages resets
 * the slots and may shift them; setImagesDetail always fills from the first slot.
 */
package net.cylalix.app.eyu.ui.archives.views;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.cylalix.app.eyu.R;
import net.cylalix.app.eyu.db.ArchivesShow;
import net.cylalix.app.eyu.ui.archives.ArchivesImagePraiseActivity;
import net.cylalix.app.eyu.utils.CRequest;
import net.cylalix.app.eyu.utils.DisplayUtil;

/**
 * 图片网格
 *
 */
public class ArchivesImageGird extends LinearLayout{
    /**
     * Slots 0 to 2, found by the ids imageView0 to imageView2; every index used below must stay
     * below 3.
     */
    private ImageView[] mImageViews = new ImageView[3];
    private Context mContext;
    private View imageLayout;
    private Resources mResources;
    /**
     * Down-event x position written by ImageTouchListener; it belongs to the grid, so all of this
     * grid's touch listeners share it.
     */
    private int startX;

    public ArchivesImageGird(Context context) {
        this(context, null);
    }
    
    public ArchivesImageGird(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        mResources = mContext.getResources();

        inflate(context, R.layout.archives_image_grid, this);
        
        imageLayout = findViewById(R.id.image_layout);
        
        for (int i = 0; i < mImageViews.length; i++) {
            // Ids are looked up by name, so the layout must define imageView0 to imageView2 or the
            // next line throws NullPointerException.
            int resId = mResources.getIdentifier("imageView" + i, "id", context.getPackageName());
            mImageViews[i] = (ImageView)findViewById(resId);
            mImageViews[i].setVisibility(GONE);
        }
    }

    public void setImages(List<String> images) {
        setImages(images, false);
    }
    
    public void setImages(List<String> images, boolean isWebp) {
        // Every slot is hidden first, so slots filled by an earlier call don't stay visible when
        // fewer images follow.
        for (ImageView imageView : mImageViews) {
            imageView.setVisibility(GONE);
        }
        if (images != null) {
            List<String> showImages = new ArrayList<String>();
            if(images.size() > 3){
                // subList gives a view of the first three entries only; the click listeners still
                // get the full list, so the preview receives every URL, not only the three shown.
                showImages = images.subList(0, 3);
            }else {
                showImages = images;
            }
            int size = showImages.size();
            int flag = 0;
            if (size > 1){
                if(showImages.size() == 2){
                    String image = showImages.get(0);
                    // Only for exactly two images do the width and height entries that
                    // CRequest.URLRequest returns for the first URL pick the layout. Missing or
                    // unparsable values stay 0, so w > h is false and the upright layout is used.
                    // Example: width 800 and height 600 give flag 1, which moves the two images
                    // into slots 1 and 2.
                    Map<String,String> imageMap = CRequest.URLRequest(image);
                    boolean isHave = imageMap.containsKey("width") && imageMap.containsKey("height");
                    boolean isV = true;
                    if(isHave){
                        String picW = imageMap.get("width");
                        String picH = imageMap.get("height");
                        int w = 0,h = 0;
                        try{w = Integer.parseInt(picW);}catch (Exception e){};
                        try{h = Integer.parseInt(picH);}catch (Exception e){};
                        if(w > h){
                            isV = false;
                        }else{
                            isV = true;
                        }
                    }
                    if(isV){
                        flag = 0;
                    }else{
                        flag = 1;
                    }

                }
                // image_layout is shown only for two or three images.
                imageLayout.setVisibility(VISIBLE);
            }else {
                flag = 0;
                imageLayout.setVisibility(GONE);
            }


            // Heights in dp before conversion: one image gets 260; two images get 260 each, or 198
            // each when flag is 1; three images get 260 for the first and 128 for the other two.
            for (int i = 0; i < size; i++) {
                // flag is non-zero only when size is 2, so i + flag reaches at most 2 and stays
                // inside mImageViews.
                LinearLayout.LayoutParams layoutParams = (LayoutParams) mImageViews[i+flag].getLayoutParams();
                int hei = 260;
                if(size == 1){
                    hei = 260;
                }else if(size == 2){
                    if(flag == 0){hei = 260;}else if(flag == 1){hei = 198;}
                }else if(size == 3){
                    if(i == 0){
                        hei = 260;
                    }else if(i == 1){
                        hei = 128;
                    }else if(i == 2){
                        hei = 128;
                    }
                }
                layoutParams.height = DisplayUtil.dip2px(mContext, hei);

                mImageViews[i+flag].setVisibility(VISIBLE);
                mImageViews[i+flag].setLayoutParams(layoutParams);
                mImageViews[i + flag].setOnClickListener(new ImageClickListener(i, images, isWebp));
                
                String url = showImages.get(i);
                // An empty URL still leaves its slot visible and clickable, but nothing is loaded
                // into it.
                if(TextUtils.isEmpty(url)){
                    continue;
                }
                if(!url.startsWith("http")){
                    url = "file://" + url;
                    ImageLoader.getInstance().displayImage(url, mImageViews[i+flag],  ArchivesUtil.defaultOptions(false));
                }else {
                    ImageLoader.getInstance().displayImage(url, mImageViews[i+flag],  ArchivesUtil.defaultOptions(isWebp));
                }
            }
        }
    }

    public void setImagesDetail(List<String> images) {
        setImagesDetail(images, false);
    }

    /**
     * Same steps as setImages, except that slots are not hidden first and flag ends 0 on every
     * branch, so images fill slots 0 to size - 1 and two images both get 260 dp.
     */
    public void setImagesDetail(List<String> images, boolean isWebp) {
        if (images != null) {
            List<String> showImages = new ArrayList<String>();
            if(images.size() > 3){
                showImages = images.subList(0, 3);
            }else {
                showImages = images;
            }
            int size = showImages.size();
            int flag = 0;
            if (size > 1){
                if(showImages.size() == 2){
                    String image = showImages.get(0);
                    Map<String,String> imageMap = CRequest.URLRequest(image);
                    boolean isHave = imageMap.containsKey("width") && imageMap.containsKey("height");
                    boolean isV = true;
                    if(isHave){
                        String picW = imageMap.get("width");
                        String picH = imageMap.get("height");
                        int w = 0,h = 0;
                        try{w = Integer.parseInt(picW);}catch (Exception e){};
                        try{h = Integer.parseInt(picH);}catch (Exception e){};
                        if(w > h){
                            isV = true;
                        }else{
                            isV = false;
                        }
                    }
                    if(isV){
                        flag = 0;
                    }else{
                        flag = 0;
                    }

                }
                imageLayout.setVisibility(VISIBLE);
            }else {
                flag = 0;
                imageLayout.setVisibility(GONE);
            }


            for (int i = 0; i < size; i++) {
                LinearLayout.LayoutParams layoutParams = (LayoutParams) mImageViews[i+0].getLayoutParams();
                int hei = 260;
                if(size == 1){
                    hei = 260;
                }else if(size == 2){
                    if(flag == 0){hei = 260;}else if(flag == 0){hei = 198;}
                }else if(size == 3){
                    if(i == 0){
                        hei = 260;
                    }else if(i == 1){
                        hei = 128;
                    }else if(i == 2){
                        hei = 128;
                    }
                }
                layoutParams.height = DisplayUtil.dip2px(mContext, hei);

                mImageViews[i+0].setVisibility(VISIBLE);
                mImageViews[i+0].setLayoutParams(layoutParams);
                mImageViews[i + 0].setOnClickListener(new ImageClickListener(i, images, isWebp));

                String url = showImages.get(i);
                if(TextUtils.isEmpty(url)){
                    continue;
                }
                if(!url.startsWith("http")){
                    url = "file://" + url;
                    ImageLoader.getInstance().displayImage(url, mImageViews[i+0],  ArchivesUtil.defaultOptions(false));
                }else {
                    ImageLoader.getInstance().displayImage(url, mImageViews[i+0],  ArchivesUtil.defaultOptions(isWebp));
                }
            }
        }
    }

    


    /**
     * Serialises the whole URL list to JSON in an ArchivesShow, also as the WebP field when isWebp
     * is set, and starts the preview with it under the class's simple name, together with the
     * tapped index.
     */
    class ImageClickListener implements OnClickListener {
        private int mIndex;
        private List<String> mUrls;
        private boolean isWebp;
        public ImageClickListener(int index, List<String> urls,boolean isWebp) {
            mIndex = index;
            mUrls = urls;
            this.isWebp = isWebp;
        }

        @Override
        public void onClick(View v) {
            Gson gson = new Gson();
            
            Intent intent = new Intent(getContext(),ArchivesImagePraiseActivity.class);
            ArchivesShow archivesshow = new ArchivesShow();
            archivesshow.setPicUrl(gson.toJson(mUrls));
            if(isWebp){
                archivesshow.setWebpUrl(gson.toJson(mUrls));
            }
            
            intent.putExtra("index", mIndex);
            intent.putExtra(ArchivesShow.class.getSimpleName(), archivesshow);
            getContext().startActivity(intent);
            
        }
    }

    /**
     * Opens the same preview only when the finger lifts within the system touch slop of its
     * horizontal down position, returning true to consume that up event; other events and longer
     * horizontal drags return false.
     */
    class ImageTouchListener implements OnTouchListener {
        private int mIndex;
        private List<String> mUrls;
        private boolean isWebp;
        public ImageTouchListener(int index, List<String> urls,boolean isWebp) {
            mIndex = index;
            mUrls = urls;
            this.isWebp = isWebp;
        }

        @Override
        public boolean onTouch(View v, MotionEvent ev) {
            int minX = ViewConfiguration.get(mContext).getScaledTouchSlop();
            boolean flag = false;
            switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                startX = (int) ev.getX();
                break;
            case MotionEvent.ACTION_UP:
                // only a tap without horizontal movement opens the preview
                if (Math.abs((int) ev.getX() - startX) <= minX) {
                    Gson gson = new Gson();

                    Intent intent = new Intent(getContext(),ArchivesImagePraiseActivity.class);
                    ArchivesShow archivesshow = new ArchivesShow();
                    archivesshow.setPicUrl(gson.toJson(mUrls));
                    if(isWebp){
                        archivesshow.setWebpUrl(gson.toJson(mUrls));
                    }

                    intent.putExtra("index", mIndex);
                    intent.putExtra(ArchivesShow.class.getSimpleName(), archivesshow);
                    getContext().startActivity(intent);
                    flag = true;
                    break;
                }
                flag = false;
                break;
            default:
                break;
            }
            return flag;
        }
    }


}
