package net.cylalix.app.eyu.ui.loacl.media.photo;

import java.util.ArrayList;
import java.util.List;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import net.cylalix.app.eyu.R;
import net.cylalix.app.eyu.ui.BaseActivity;
import net.cylalix.app.eyu.utils.ToastUtil;

/**
 * Pages through the pictures of an album (extra "Album", starting at extra "p") and lets the
 * user pick or unpick each one in ImageUtils.sImageItems, up to extra "limit". It always
 * returns RESULT_OK, with "complete" true when the user pressed done.
 */
public class CustomGalleryPreActivity extends BaseActivity implements OnClickListener {

	private ViewPager mViewPager;
	private TextView mTitle;
	private ImageView mCheck;
	private Button mComplete;
	private List<ImageItem> mImages = new ArrayList<ImageItem>();
	private int mLimit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gallery_pre);
		Intent intent = getIntent();
		// The album arrives serialized under its simple class name. Without it the pager is empty,
		// the title is blank and done picks nothing.
		Album album = (Album) intent.getSerializableExtra(Album.class.getSimpleName());
		if (album != null) {
			mImages = album.getImages();
		}
		// Defaults to 9 picks when the caller gives no limit.
		mLimit = intent.getIntExtra("limit", 9);
		int position = intent.getIntExtra("p", 0);

		mTitle = (TextView) findViewById(R.id.tv_title);
		mCheck = (ImageView) findViewById(R.id.iv_gallery_pre_check);
		mComplete = (Button) findViewById(R.id.btn_gallery_pre_complete);
		mViewPager = (ViewPager) findViewById(R.id.viewpager);
		findViewById(R.id.btn_back).setOnClickListener(this);
		mCheck.setOnClickListener(this);
		mComplete.setOnClickListener(this);

		mViewPager.setAdapter(new PreviewAdapter());
		mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				updateState();
			}
		});
		// A start page out of range is ignored and the pager stays on page 0.
		if (position >= 0 && position < mImages.size()) {
			mViewPager.setCurrentItem(position, false);
		}
		// Called directly because no page-selected event fires for the first page shown.
		updateState();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.btn_back) {
			finishWith(false);
		} else if (id == R.id.iv_gallery_pre_check) {
			toggleCurrent();
		} else if (id == R.id.btn_gallery_pre_complete) {
			ImageItem current = currentItem();
			// Pressing done with nothing picked picks the page on screen, so done returns at least
			// one picture unless the album is empty.
			if (ImageUtils.sImageItems.isEmpty() && current != null) {
				ImageUtils.sImageItems.add(current);
			}
			finishWith(true);
		}
	}

	@Override
	public void onBackPressed() {
		finishWith(false);
	}

	/**
	 * The result is RESULT_OK even for back, so callers must read "complete" to tell done from
	 * cancel.
	 */
	private void finishWith(boolean complete) {
		setResult(RESULT_OK, new Intent().putExtra("complete", complete));
		finish();
	}

	private ImageItem currentItem() {
		int position = mViewPager.getCurrentItem();
		return position >= 0 && position < mImages.size() ? mImages.get(position) : null;
	}

	private void toggleCurrent() {
		ImageItem item = currentItem();
		if (item == null) {
			return;
		}
		// contains and remove compare by path (ImageItem.equals), so a picture picked from another
		// ImageItem instance counts as picked here.
		if (ImageUtils.sImageItems.contains(item)) {
			ImageUtils.sImageItems.remove(item);
		} else if (ImageUtils.sImageItems.size() >= mLimit) {
			ToastUtil.showToast(this, getString(R.string.zone_choose_pic_num, mLimit));
			return;
		} else {
			ImageUtils.sImageItems.add(item);
		}
		updateState();
	}

	private void updateState() {
		ImageItem item = currentItem();
		mTitle.setText(mImages.isEmpty() ? "" : (mViewPager.getCurrentItem() + 1) + "/"
				+ mImages.size());
		mCheck.setSelected(item != null && ImageUtils.sImageItems.contains(item));
		// With 2 picked and a limit of 9 this reads "完成(2/9)".
		mComplete.setText("完成(" + ImageUtils.sImageItems.size() + "/" + mLimit + ")");
	}

	private class PreviewAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return mImages.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// One new view per page. isViewFromObject relies on this method returning the view
			// itself as the page key.
			ImageView imageView = new ImageView(container.getContext());
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			ImageLoader.getInstance().displayImage("file://" + mImages.get(position).getPath(),
					imageView, ImageUtils.displayOptions());
			return imageView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}
