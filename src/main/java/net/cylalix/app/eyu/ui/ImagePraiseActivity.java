/*
 * Reads an AppTeachDetail, a starting image index and a pos value from the intent, then sets the
 * title and back button. It pages through getImgList in a GalleryViewPager and shows a one-based
 * counter such as 2/5 in the title bar.
 */
package net.cylalix.app.eyu.ui;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.List;

import net.cylalix.app.eyu.R;
import net.cylalix.app.eyu.entity.AppTeachDetail;
import net.cylalix.app.eyu.entity.ArchivesPraiseItem;
import net.cylalix.app.eyu.widget.touchgallery.gallerywidget.GalleryViewPager;
import net.cylalix.app.eyu.widget.touchgallery.gallerywidget.UrlPagerAdapter;

/**
 * 教学实录图片展示
 * 
 */
public class ImagePraiseActivity extends BaseActivity implements View.OnClickListener {
	private ViewPager viewPager;
	private ImageButton leftBtn, rightBtn;
	private TextView title, titlecount;
	private View titleView;
	private AppTeachDetail mAppTeachDetail;
	private int page, pos;
	private View layout_praise;
	private TextView tv_count;
	private List<ArchivesPraiseItem> mArchivesPraiseItems;
	private GalleryViewPager mGalleryViewPager;
	private boolean isWebp = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_image_praise_activity);
		// index is the zero-based image to open and defaults to 0. initTitle and setupView both
		// dereference mAppTeachDetail, so the appteach extra must be present.
		page = getIntent().getIntExtra("index", 0);
		mAppTeachDetail = (AppTeachDetail) getIntent().getSerializableExtra("appteach");
		pos = getIntent().getIntExtra("pos", 0);
		// The order matters: initTitle needs mAppTeachDetail, and initView must bind
		// mGalleryViewPager before setupView uses it.
		initTitle();
		initView();
		setupView();
	}

	private void setupView() {
		final List<String> imgs=mAppTeachDetail.getImgList();
		UrlPagerAdapter adapter = new UrlPagerAdapter(this,
				imgs,isWebp);
		// Keeps up to three pages on each side of the current one alive for smoother swiping.
		mGalleryViewPager.setOffscreenPageLimit(3);
		mGalleryViewPager.setAdapter(adapter);
		mGalleryViewPager
				.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

					@Override
					public void onPageSelected(int page) {
						// The counter is one-based: page 0 of 5 images reads 1/5.
						titlecount.setText((page + 1) + "/"
								+ imgs.size());
					}

					@Override
					public void onPageScrolled(int arg0, float arg1, int arg2) {

					}

					@Override
					public void onPageScrollStateChanged(int arg0) {
					}
				});
		mGalleryViewPager.setCurrentItem(page);
		// Sets the counter for the starting page directly; with index 2 and 5 images it reads 3/5.
		titlecount.setText((page + 1) + "/" + imgs.size());
	}

	private void initTitle() {
		title = (TextView) findViewById(R.id.title);
		title.setText(mAppTeachDetail.getTitle());

		titlecount = (TextView) findViewById(R.id.titlecount);
		// Holds the title text until setupView overwrites it with the counter.
		titlecount.setText(mAppTeachDetail.getTitle());

		leftBtn = (ImageButton) findViewById(R.id.leftBtn);
		leftBtn.setVisibility(View.VISIBLE);
		leftBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}

	private void initView() {
		mGalleryViewPager = (GalleryViewPager) findViewById(R.id.view_pager);
		layout_praise = findViewById(R.id.layout_praise);
		tv_count = (TextView) findViewById(R.id.tv_count);

	}

	@Override
	public void onClick(View v) {
	}

}
