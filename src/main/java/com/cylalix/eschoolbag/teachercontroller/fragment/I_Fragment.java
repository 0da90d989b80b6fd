/*
 * Setup hooks for a fragment: return its root layout id, bind views from the inflated parent view,
 * and initialise widgets and data.
 */
package com.cylalix.eschoolbag.teachercontroller.fragment;

import android.view.View;

public interface I_Fragment {
	public int initRootView();
	public void bindWidget(View parentView);
	public void initWidget();
	public void initData();
}
