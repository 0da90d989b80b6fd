package com.cylalix.eschoolbag.teachercontroller.view.progress;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * A spinning progress ring shown while something loads.
 */
public class CircularProgressBar extends ProgressBar {

	public CircularProgressBar(Context context) {
		this(context, null);
	}

	public CircularProgressBar(Context context, AttributeSet attrs) {
		// The platform's default progress style. Being indeterminate, it spins and ignores
		// progress values.
		super(context, attrs, android.R.attr.progressBarStyle);
		setIndeterminate(true);
	}
}
