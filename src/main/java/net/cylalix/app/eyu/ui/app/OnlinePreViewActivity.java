/*
 * Shows the images of a resource, passed as the "res" extra, in a swipeable pager with one
 * OnlinePreViewFragment per image path or URL, a page counter and the resource name as title. With
 * no images it shows a toast and closes before building any view.
 */
package net.cylalix.app.eyu.ui.app;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import net.cylalix.app.eyu.R;
import net.cylalix.app.eyu.entity.ResourceEntity;

public class OnlinePreViewActivity extends FragmentActivity {

	private TextView title;
	private ImageButton leftBtn;
	protected Handler handler = new Handler();//主线程handler
	private ViewPager viewPager;
	private List<String> allImgs;
	private List<Fragment> photoFragments;
	private TextView textView;
	private ResourceEntity mResourceEntity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.app_viewphoto);
		mResourceEntity = (ResourceEntity)getIntent().getSerializableExtra("res");
		allImgs  = mResourceEntity.getImageList();
		if (allImgs == null || allImgs.size() == 0 ) {
			Toast.makeText(this.getBaseContext(), R.string.app_not_support_online_preview, Toast.LENGTH_SHORT).show();
			finish();
			// The return is needed because finish() does not stop onCreate; without it the pager
			// would be built for an empty list.
			return;
		}
		initUI();
		textView = (TextView) findViewById(R.id.textView1);
		viewPager = (ViewPager) findViewById(R.id.viewpage);
		photoFragments = new ArrayList<Fragment>();
		// Fragments are created up front, one per entry, and held by the adapter for its whole
		// life.
		for (int i = 0; i < allImgs.size(); i++) {
			photoFragments.add(OnlinePreViewFragment.newInstance(allImgs.get(i)));
		}
		viewPager.setAdapter(new PhotoViewAdapter(getSupportFragmentManager(), photoFragments));
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			public void onPageSelected(int arg0) {
				// Page indexes are 0-based, so the counter adds 1: on the third of 5 images, index
				// 2 passes 3 and 5 to the photo_size string.
				textView.setText(getString(R.string.photo_size, arg0 + 1, allImgs.size()));
			}
			public void onPageScrolled(int arg0, float arg1, int arg2) {}
			public void onPageScrollStateChanged(int arg0) {}
		});
		viewPager.setCurrentItem(0);
		// setCurrentItem(0) on a pager already at item 0 does not fire onPageSelected, so the
		// first counter text is set here.
		textView.setText(getString(R.string.photo_size, 1, allImgs.size()));
	}
	
	private void initUI() {
		title = (TextView) findViewById(R.id.title);
		title.setText(mResourceEntity.getResourceName());
		leftBtn = (ImageButton) findViewById(R.id.leftBtn);
		leftBtn.setVisibility(View.VISIBLE);
		leftBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	/**
	 * Serves the prebuilt fragment list by position; the count is fixed once it is constructed.
	 */
	class PhotoViewAdapter extends FragmentPagerAdapter {
		
		private List<Fragment> fragments;
		
		public PhotoViewAdapter(FragmentManager fm, List<Fragment> fragments) {
			super(fm);
			this.fragments = fragments;
		}

		@Override
		public Fragment getItem(int arg0) {
			return fragments.get(arg0);
		}

		@Override
		public int getCount() {
			return fragments.size();
		}
	}
	
	
}
