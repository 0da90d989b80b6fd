/*
 * Stands in for the pickerview library's TimePickerView (not served): the horizontal container,
 * placed in a layout, that a TimeWheel fills with its wheels.
 */
package com.libs.pickerview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;

public class TimePickerView extends LinearLayout {

	public TimePickerView(Context context) {
		this(context, null);
	}

	public TimePickerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER);
	}
}
