package com.cylalix.app.educloud.work.audio;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The parent view under this package; all three constructors only pass their arguments on.
 */
public class Anticlockwise extends net.cylalix.app.eyu.ui.work.audio.Anticlockwise {

	public Anticlockwise(Context context) {
		super(context);
	}

	public Anticlockwise(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public Anticlockwise(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
