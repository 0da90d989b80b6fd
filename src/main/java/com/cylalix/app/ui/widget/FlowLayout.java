package com.cylalix.app.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

public class FlowLayout extends net.cylalix.app.eyu.ui.netdisk.bean.FlowLayout {

	public FlowLayout(Context context) {
		super(context);
	}

	public FlowLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FlowLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
