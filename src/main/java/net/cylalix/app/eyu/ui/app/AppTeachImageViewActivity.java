package net.cylalix.app.eyu.ui.app;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import net.cylalix.app.eyu.EyuApplication;
import net.cylalix.app.eyu.R;
import net.cylalix.app.eyu.entity.AppTeachDetail;
import net.cylalix.app.eyu.ui.BaseActivity;

/**
 * The pictures of an article ("appteach" extra) one per page, with the page counter.
 */
public class AppTeachImageViewActivity extends BaseActivity {

    /**
     * Starts empty, so a missing extra shows no pages and a blank counter.
     */
    private List<String> mUrls = new ArrayList<String>();
    private TextView mCounter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_view_image);
        ((TextView) findViewById(R.id.title)).setText("查看图片");
        ImageButton leftBtn = (ImageButton) findViewById(R.id.leftBtn);
        leftBtn.setVisibility(View.VISIBLE);
        leftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        AppTeachDetail detail = (AppTeachDetail) getIntent().getSerializableExtra("appteach");
        if (detail != null && detail.getImgList() != null) {
            mUrls = detail.getImgList();
        }
        mCounter = (TextView) findViewById(R.id.textView1);
        ViewPager viewPager = (ViewPager) findViewById(R.id.viewpage);
        viewPager.setAdapter(new ImagePagerAdapter());
        // The listener fires only on a change of page, so the first page's counter is set by hand
        // below.
        viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showCounter(position);
            }
        });
        showCounter(0);
    }

    private void showCounter(int position) {
        // The position is zero-based and shown one-based; page 0 of 5 pictures formats 1 and 5.
        mCounter.setText(mUrls.isEmpty() ? "" : getString(R.string.photo_size, position + 1, mUrls.size()));
    }

    private class ImagePagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return mUrls.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as its key.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView imageView = new ImageView(container.getContext());
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            ImageLoader.getInstance().displayImage(mUrls.get(position), imageView, EyuApplication.defaultOptions());
            // Pages are removed again in destroyItem, so only the pages the pager keeps hold image
            // views.
            container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
