package com.cylalix.app.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The parent widget under this package; the constructors only pass through.
 */
public class RoundProgressBar extends net.cylalix.app.eyu.widget.RoundProgressBar {

	public RoundProgressBar(Context context) {
		super(context);
	}

	public RoundProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
