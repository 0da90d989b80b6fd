package com.cylalix.app.educloud.answercard;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.cylalix.app.ui.BaseActivity;
import com.cylalix.eduCloud.R;

import java.util.ArrayList;

/**
 * Pages through the images of the "imgurls" extra, starting at "index"; a tap closes it.
 */
public class ImagePreviewActivity extends BaseActivity {

	private ArrayList<String> mUrls;
	private TextView mIndexView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.show_image);
		mUrls = getIntent().getStringArrayListExtra("imgurls");
		// A missing extra gives an empty pager, and the counter then reads "1/0".
		if (mUrls == null) {
			mUrls = new ArrayList<String>();
		}
		mIndexView = (TextView) findViewById(R.id.current);
		final BitmapUtils bitmapUtils = new BitmapUtils(this);
		ViewPager pager = (ViewPager) findViewById(R.id.view_pager);
		pager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return mUrls.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				// Each page's object is its ImageView itself.
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				ImageView image = new ImageView(ImagePreviewActivity.this);
				image.setScaleType(ImageView.ScaleType.FIT_CENTER);
				image.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Tapping any image closes the preview.
						finish();
					}
				});
				bitmapUtils.display(image, mUrls.get(position));
				container.addView(image, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
				return image;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				// Removes the ImageView that instantiateItem added.
				container.removeView((View) object);
			}
		});
		pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showIndex(position);
			}
		});
		int index = getIntent().getIntExtra("index", 0);
		pager.setCurrentItem(index);
		// The counter is set here for the starting page. The listener updates it on later page
		// changes.
		showIndex(index);
	}

	private void showIndex(int position) {
		// Shown 1-based: position 0 of 3 images reads "1/3".
		mIndexView.setText((position + 1) + "/" + mUrls.size());
	}
}
