package com.cylalix.eschoolbag.teachercontroller.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Base fragment running the I_Fragment steps: inflate the root layout, bind its views, set up the
 * widgets, then load the data.
 */
public abstract class JFragment extends Fragment implements I_Fragment {

	protected final String TAG = getClass().getSimpleName();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the container adds the view itself. Attaching here would
		// add it twice.
		View parentView = inflater.inflate(initRootView(), container, false);
		bindWidget(parentView);
		initWidget();
		// Data loads last, once the widgets exist to show it.
		initData();
		return parentView;
	}
}
