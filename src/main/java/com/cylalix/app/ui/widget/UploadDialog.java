/*
 * Dialog that shows upload progress with a round progress bar and a current-of-total count. initUI
 * inflates the layout, starts the bar at zero and fixes the window size. Callers then update it
 * with setProgress, setCurrent and setTotal as the upload advances.
 */
package com.cylalix.app.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cylalix.app.utils.DisplayUtil;
import com.cylalix.eduCloud.R;

public class UploadDialog extends Dialog{

	/**
	 * Used by initUI to inflate the layout; both constructors call initUI after super.
	 */
	private Context context;
	
	private RoundProgressBar mRoundProgressBar;
	
	private TextView progressText_current;
	private TextView progressText_total;
	
	private LinearLayout layoutProgresstext;
	
	public UploadDialog(Context context) {
		super(context);
		this.context = context;
		initUI();
	}
	
	public UploadDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
		initUI();
	}

	private void initUI(){
		// Touches outside the dialog do not close it; cancelling with the back key is not changed
		// here.
		this.setCanceledOnTouchOutside(false);
        View view = LayoutInflater.from(context).inflate(R.layout.upload_roundprogressbar_edu, null);
        mRoundProgressBar = (RoundProgressBar) view.findViewById(R.id.roundProgressBar);
        mRoundProgressBar.setProgress(0);
        layoutProgresstext = (LinearLayout) view.findViewById(R.id.layout_progresstext);
        progressText_current = (TextView) view.findViewById(R.id.progressText_current);
        progressText_total = (TextView) view.findViewById(R.id.progressText_total);
        
        setContentView(view);
        // The window size is set after setContentView, as 223 by 211 dp converted to pixels.
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.width = DisplayUtil.dip2px(getContext(), 223);
        layoutParams.height = DisplayUtil.dip2px(getContext(), 211);
        getWindow().setAttributes(layoutParams);
	}
	
	
	
	public void setProgress(float process){
		// Passed to the bar unchanged.
		mRoundProgressBar.setProgress(process);
	}
	
	public void setTotal(int total){
		// The count layout is made visible here once a total is known; setCurrent alone leaves its
		// visibility as the layout set it.
		layoutProgresstext.setVisibility(View.VISIBLE);
		progressText_total.setText(""+total);
	}
	public void setCurrent(int current){
		progressText_current.setText(""+current);
	}
}
