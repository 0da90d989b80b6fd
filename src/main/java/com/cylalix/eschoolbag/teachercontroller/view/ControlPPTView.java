/*
 * Adapts ControlView for slides. setView swaps the next button image, hides the video and picture
 * parts, applies slide colors and installs a click handler. Adapter positions are 0-based while
 * the listener and setIndex use 1-based slide numbers, so clicks add one and setIndex subtracts
 * one.
 */
package com.cylalix.eschoolbag.teachercontroller.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;

import com.cylalix.eschoolbag.teachercontroller.R;
import com.cylalix.eschoolbag.teachercontroller.adapter.ControlAdapter2;

public class ControlPPTView extends ControlView {
	private boolean isPPTPlayEnd = false;
	
	public ControlPPTView(Context context) {
		super(context);
	}
	
	public ControlPPTView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public ControlPPTView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void setView() {
		next.setBackgroundResource(R.drawable.drawable_board_next_ppt);
		
		setVideoShow(false);
		setPicShow(false);
		mAdapter.setCurColor("#694339");
		setBackGroundColor(Color.parseColor("#1d3432"));
		mAdapter.setOnItemClickListener(new ControlAdapter2.OnItemClickListener() {
			
			@Override
			public void onItemClick(int position) {
				if(listener != null){
					int newIndex = position + 1;
					// After setPPTPlayEnd(true), the next click jumps to slide 1 whatever was
					// tapped and clears the flag, so only that one click is redirected.
					if(isPPTPlayEnd){
						newIndex = 1;
						setPPTPlayEnd(false);
					}
					listener.onIndex(newIndex);
				}
			}
		});
	}
	
	@Override
	public void setIndex(int index){
		// For example, slide 3 becomes index 2 for the superclass.
		super.setIndex(index - 1);
	}
	
	public void setPPTPlayEnd(boolean isPPTPlayEnd){
		this.isPPTPlayEnd = isPPTPlayEnd;
	}
}
