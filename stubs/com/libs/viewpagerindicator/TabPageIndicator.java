/*
 * Stands in for the viewpagerindicator library's TabPageIndicator (not served): a scrollable row
 * of tabs, one per page, titled with the adapter's page titles. A tap selects the page; the tab of
 * the current page is marked selected and scrolled into view. Page changes are passed on to the
 * listener given with setOnPageChangeListener.
 */
package com.libs.viewpagerindicator;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class TabPageIndicator extends HorizontalScrollView implements ViewPager.OnPageChangeListener {

	private static final int SELECTED_COLOR = 0xff1e88e5;
	private static final int NORMAL_COLOR = 0xff666666;

	private final LinearLayout tabLayout;
	private ViewPager viewPager;
	private ViewPager.OnPageChangeListener listener;

	public TabPageIndicator(Context context) {
		this(context, null);
	}

	public TabPageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		setHorizontalScrollBarEnabled(false);
		tabLayout = new LinearLayout(context);
		tabLayout.setOrientation(LinearLayout.HORIZONTAL);
		addView(tabLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	public void setViewPager(ViewPager view) {
		if (viewPager == view) {
			notifyDataSetChanged();
			return;
		}
		if (viewPager != null) {
			viewPager.removeOnPageChangeListener(this);
		}
		viewPager = view;
		view.addOnPageChangeListener(this);
		notifyDataSetChanged();
	}

	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		this.listener = listener;
	}

	public void notifyDataSetChanged() {
		tabLayout.removeAllViews();
		PagerAdapter adapter = viewPager.getAdapter();
		// With no adapter this gives an empty row of tabs; ViewPagerIndicator's setViewPager
		// throws IllegalStateException for an adapterless pager instead.
		int count = adapter == null ? 0 : adapter.getCount();
		int padding = (int) (12 * getResources().getDisplayMetrics().density);
		for (int i = 0; i < count; i++) {
			final int index = i;
			CharSequence title = adapter.getPageTitle(i);
			TextView tab = new TextView(getContext());
			tab.setText(title == null ? "" : title);
			tab.setGravity(Gravity.CENTER);
			tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			tab.setPadding(padding, 0, padding, 0);
			tab.setFocusable(true);
			tab.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					viewPager.setCurrentItem(index);
				}
			});
			tabLayout.addView(tab, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
		}
		setCurrentItem(viewPager.getCurrentItem());
		requestLayout();
	}

	private void setCurrentItem(int item) {
		for (int i = 0; i < tabLayout.getChildCount(); i++) {
			TextView tab = (TextView) tabLayout.getChildAt(i);
			boolean selected = i == item;
			tab.setSelected(selected);
			tab.setTextColor(selected ? SELECTED_COLOR : NORMAL_COLOR);
			if (selected) {
				final View target = tab;
				post(new Runnable() {
					@Override
					public void run() {
						smoothScrollTo(target.getLeft() - (getWidth() - target.getWidth()) / 2, 0);
					}
				});
			}
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		if (listener != null) {
			listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}
	}

	@Override
	public void onPageSelected(int position) {
		setCurrentItem(position);
		if (listener != null) {
			listener.onPageSelected(position);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		if (listener != null) {
			listener.onPageScrollStateChanged(state);
		}
	}
}
