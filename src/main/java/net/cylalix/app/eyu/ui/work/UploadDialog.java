/*
 * A non-cancelable-by-touch dialog with a fixed size that shows upload progress on a round
 * progress bar, plus an optional "current/total" count. Both constructors build the same UI, so
 * the setters can be called right after construction. The count text stays hidden until setTotal
 * is called.
 */
package net.cylalix.app.eyu.ui.work;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.cylalix.app.eyu.R;
import net.cylalix.app.eyu.utils.DisplayUtil;
import net.cylalix.app.eyu.widget.RoundProgressBar;

public class UploadDialog extends Dialog {

	private Context context ;
	private RoundProgressBar mRoundProgressBar;
	private LinearLayout layoutProgresstext;
	private TextView progressText_current;
	private TextView progressText_total;
	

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

	/**
	 * Sizes the window after setContentView, converting 223 × 211 dp to pixels for the current
	 * screen density.
	 */
	private void initUI() {
		setCanceledOnTouchOutside(false); //设置点击触摸屏不消失
		View view = LayoutInflater.from(context).inflate(R.layout.upload_roundprogressbar, null);
		mRoundProgressBar = (RoundProgressBar) view.findViewById(R.id.roundProgressBar);
		// Starts the round bar at zero progress so a reused layout does not show a stale value.
		mRoundProgressBar.setProgress(0.0F);
		layoutProgresstext = (LinearLayout) view.findViewById(R.id.layout_progresstext);
		progressText_current = (TextView) view.findViewById(R.id.progressText_current);
		progressText_total = (TextView) view.findViewById(R.id.progressText_total);
		setContentView(view);
		WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = DisplayUtil.dip2px(getContext(), 223.0F); // 宽度
        lp.height = DisplayUtil.dip2px(getContext(), 211.0F); // 高度
        getWindow().setAttributes(lp);
	}
	
	/**
	 * Passes the value straight to the round bar, which decides how it is scaled.
	 */
	public void setProgress(float progress){
		mRoundProgressBar.setProgress(progress);
	}
	
	/**
	 * Reveals the count layout, then shows the total as plain text.
	 */
	public void setTotal(int total){
		layoutProgresstext.setVisibility(View.VISIBLE);
		progressText_total.setText(""+total);
	}
	
	/**
	 * Only updates the number; it stays invisible until setTotal has been called.
	 */
	public void setCurrent(int current){
		progressText_current.setText(""+current);
	}
	
}
