package com.cylalix.eschoolbag.teachercontroller.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.cylalix.eschoolbag.teachercontroller.fragment.WrittingFragment;

import java.util.List;

/**
 * One page per question of the written works, titled by its number.
 */
public class WrittingAdapter extends FragmentStatePagerAdapter {

	private List<WrittingFragment> fragments;

	/**
	 * This state adapter destroys pages that leave the window and keeps only their saved state.
	 */
	public WrittingAdapter(FragmentManager fm, List<WrittingFragment> fragments) {
		super(fm);
		this.fragments = fragments;
	}

	@Override
	public Fragment getItem(int position) {
		return fragments.get(position);
	}

	@Override
	public int getCount() {
		return fragments.size();
	}

	@Override
	public CharSequence getPageTitle(int position) {
		// Titles count from 1, so position 0 reads "第1题".
		return "第" + (position + 1) + "题";
	}
}
