/*
 * A board variant of ControlView whose setView override is empty, so it adds no setup of its own;
 * its three constructors only pass their arguments through.
 */
package com.cylalix.eschoolbag.teachercontroller.view;

import android.content.Context;
import android.util.AttributeSet;

public class ControlBoardView extends ControlView {

	public ControlBoardView(Context context) {
		super(context);
	}
	
	public ControlBoardView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public ControlBoardView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void setView() {
	}
}
