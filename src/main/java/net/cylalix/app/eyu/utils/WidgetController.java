package net.cylalix.app.eyu.utils;

import android.view.View;

public class WidgetController {

	/**
	 * Height the view takes once measured, also before it has been laid out.
	 */
	public static int getHeight(View view) {
		// UNSPECIFIED lets the view take its natural size. The view's current measured size is
		// overwritten.
		int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		view.measure(w, h);
		return view.getMeasuredHeight();
	}
}
