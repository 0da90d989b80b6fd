/*
 * Full-screen pager of work images with a top bar and a scrollable comment view. The intent
 * supplies a serializable list of WorkImageInfo and a start position, and each page is a
 * WorkImageFragment made from that item's image URL. When a page is selected, the position goes to
 * the HackyViewPager and mCurPagerIndex, then the title and comment are redrawn from that item and
 * the bar is shown again.
 */
package net.cylalix.app.eyu.ui.work;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.cylalix.app.eyu.R;
import net.cylalix.app.eyu.ui.BaseActivity;
import net.cylalix.app.eyu.ui.work.bean.WorkImageInfo;
import net.cylalix.app.eyu.widget.photoview.HackyViewPager;

public class WorkImageActivity extends BaseActivity implements
		View.OnClickListener {

	private HackyViewPager viewPager;
	private RelativeLayout mBarLayout;
	private RelativeLayout mTopBarLayout;
	private ImageButton mBackBtn;
	private TextView mTitleTv;
	private TextView mContentTv;

	/**
	 * Filled from the intent in initParams; the adapter keeps this same list, and onDestroy clears
	 * it.
	 */
	private List<WorkImageInfo> mWorkImageInfoList = new ArrayList<WorkImageInfo>();
	/**
	 * Position in mWorkImageInfoList whose name and comment the bar shows; onPageSelected keeps it
	 * equal to the pager's page.
	 */
	private int mCurPagerIndex = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.work_image_activity);
		// initParams must come first, because setTitle and refreshBarLayout read the list at
		// mCurPagerIndex; the list needs an item at the start position.
		initParams();
		initBarLayout();
		initViews();
	}

	@Override
	protected void onDestroy() {
		mWorkImageInfoList.clear();
		super.onDestroy();
	}

	private void initParams() {
		Intent intent = getIntent();
		if (intent != null) {
			mWorkImageInfoList
					.addAll((List) (intent
							.getSerializableExtra("WorkImageInfoList")));
			mCurPagerIndex = intent.getIntExtra("CurPagerIndex", 0);
		}
	}

	private void initViews() {
		viewPager = (HackyViewPager) findViewById(R.id.viewpage);
		viewPager.setAdapter(new PhotoViewAdapter(getSupportFragmentManager(),
				mWorkImageInfoList));
		viewPager.setOnPageChangeListener(new MyOnPageChangeListener());
		viewPager.setCurrentItem(mCurPagerIndex);
		// Besides selecting the start page, the HackyViewPager is given the same position and the
		// page count.
		viewPager.setCurrentIndex(mCurPagerIndex);
		viewPager.setPagerCount(mWorkImageInfoList.size());
	}

	private void initBarLayout() {
		mBarLayout = (RelativeLayout) findViewById(R.id.bar_layout);
		mTopBarLayout = (RelativeLayout) findViewById(R.id.top_bar_layout);
		mBackBtn = (ImageButton) findViewById(R.id.back_btn);
		mTitleTv = (TextView) findViewById(R.id.title);
		mContentTv = (TextView) findViewById(R.id.comment_content_tv);
		mContentTv.setMovementMethod(ScrollingMovementMethod.getInstance());

		mTopBarLayout.setOnClickListener(this);
		mBackBtn.setOnClickListener(this);

		setTitle();
		refreshBarLayout();
	}

	/**
	 * Uses the item's own index and count, not the pager position; index 1 of count 3 shows
	 * "name(2/3)", and a count of 1 shows the name alone.
	 */
	private void setTitle() {
		WorkImageInfo workImageInfo = mWorkImageInfoList.get(mCurPagerIndex);
		int count = workImageInfo.getCount();
		int index = workImageInfo.getIndex();
		String userName = workImageInfo.getUserName();
		if (count == 1) {
			mTitleTv.setText(userName);
		} else {
			mTitleTv.setText(userName + String.format("(%s/%s)", String.valueOf(index + 1),
					String.valueOf(count)));
		}
	}

	private void refreshBarLayout() {
		WorkImageInfo workImageInfo = mWorkImageInfoList.get(mCurPagerIndex);
		String content = workImageInfo.getContent();
		if (TextUtils.isEmpty(content)) {
			// The comment view is hidden for pages without content and shown again for pages
			// that have content.
			mContentTv.setVisibility(View.GONE);
		} else {
			mContentTv.setText(content);
			mContentTv.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Flips the whole bar layout between visible and gone.
	 */
	public void toggleBar() {
		if (mBarLayout.getVisibility() == View.VISIBLE) {
			hideBar();
		} else {
			showBar();
		}
	}

	private void showBar() {
		mBarLayout.setVisibility(View.VISIBLE);
	}

	private void hideBar() {
		mBarLayout.setVisibility(View.GONE);
	}

	/**
	 * Builds a new WorkImageFragment each time the pager asks for a page, passing only that item's
	 * image URL.
	 */
	class PhotoViewAdapter extends FragmentStatePagerAdapter {
		private List<WorkImageInfo> workImageInfoList;

		public PhotoViewAdapter(FragmentManager fm,
				List<WorkImageInfo> workImageList) {
			super(fm);
			workImageInfoList = workImageList;
		}

		@Override
		public Fragment getItem(int position) {
			return WorkImageFragment.newInstance(workImageInfoList
					.get(position).getImageUrl());
		}

		@Override
		public int getCount() {
			return workImageInfoList.size();
		}
	}

	class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int arg0) {
			viewPager.setCurrentIndex(arg0);
			mCurPagerIndex = arg0;
			setTitle();
			refreshBarLayout();
			showBar();
		}
	}

}
