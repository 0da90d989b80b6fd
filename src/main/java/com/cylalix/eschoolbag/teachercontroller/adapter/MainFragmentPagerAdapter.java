package com.cylalix.eschoolbag.teachercontroller.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

/**
 * Pages of the operation grid, one fragment each.
 */
public class MainFragmentPagerAdapter extends FragmentPagerAdapter {

	private ArrayList<Fragment> fragments;

	public MainFragmentPagerAdapter(FragmentManager fm, ArrayList<Fragment> fragments) {
		super(fm);
		// The caller's list is kept as is, so changes to it show after notifyDataSetChanged.
		this.fragments = fragments;
	}

	@Override
	public Fragment getItem(int position) {
		// The pager asks only for positions 0 to getCount() - 1.
		return fragments.get(position);
	}

	@Override
	public int getCount() {
		return fragments.size();
	}

	public ArrayList<Fragment> getFragments() {
		return fragments;
	}
}
