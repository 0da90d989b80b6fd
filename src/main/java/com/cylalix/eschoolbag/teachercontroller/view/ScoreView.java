/*
 * Shows a title and an integer score in an inflated layout, using the score TextView's text as the
 * only store of the score. addScore, decreaseScore and hasScore parse that text back with
 * Integer.parseInt, which throws if it is not a whole number, so setScore should put a number
 * there first.
 */
package com.cylalix.eschoolbag.teachercontroller.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cylalix.eschoolbag.teachercontroller.R;

public class ScoreView extends RelativeLayout {
	
	private Context mContext;
	private View view;
	private TextView titleTv;
	private TextView scoreTv;

	public ScoreView(Context context) {
		super(context);
		mContext = context;
		
		// The layout is inflated without a parent, so addView below attaches it with default
		// layout params.
		view = LayoutInflater.from(context).inflate(R.layout.score_view, null);
		titleTv = (TextView)view.findViewById(R.id.title_tv);
		scoreTv = (TextView)view.findViewById(R.id.score_tv);
		
		addView(view);
	}
	
	public void setTitle(String title) {
		titleTv.setText(title);
	}
	
	/**
	 * Negative values leave the text unchanged but disable the view; for example, decreaseScore at
	 * 0 calls setScore(-1), so the text stays "0" and the view stays disabled.
	 */
	public void setScore(int score) {
		if (score >= 0) {
			scoreTv.setText(score + "");
		}
		if (score <=  0) {
			scoreTv.setEnabled(false);
		} else {
			scoreTv.setEnabled(true);
		}
		
	}
	
	public void addScore() {
		int score = Integer.parseInt(scoreTv.getText().toString());
		setScore(score + 1);
	}
	
	public boolean hasScore() {
		int score = Integer.parseInt(scoreTv.getText().toString());
		return score > 0;
	}
	
	public void decreaseScore() {
		int score = Integer.parseInt(scoreTv.getText().toString());
		setScore(score - 1);
	}

}
