/*
 * Dialog that animates a round progress bar and then shows a success layout, closing itself one
 * second later. A background thread posts 100 ticks, 10 ms apart, to a Handler. The Handler counts
 * the ticks on the thread it was created on and updates the views there.
 */
package com.cylalix.eschoolbag.teachercontroller.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.FrameLayout;

import com.cylalix.eschoolbag.teachercontroller.R;
import com.cylalix.eschoolbag.teachercontroller.view.progress.RoundProgressBar;

public class SendSuccessDialog extends Dialog {
	private Context mContext;
	private RoundProgressBar mProgressBar;
	private FrameLayout mLayout;
	public SendSuccessDialog(Context context) {
		super(context, R.style.Theme_Light_FullScreenDialogAct);
		mContext = context;
		setContentView(R.layout.send_dialog);
		initView();
		setCancelable(true);
		setCanceledOnTouchOutside(true);
	}
	private void initView() {
		mProgressBar=(RoundProgressBar)findViewById(R.id.send_progress);
		mLayout=(FrameLayout)findViewById(R.id.send_success_layout);
		mProgressBar.setProgress(0);
		// The counter is started from the constructor, so the animation begins at construction,
		// before show is called.
		new  Thread(new Runnable() {
			public void run() {
				// one tick every 10 ms, 100 ticks in total
				int i = 0;
				while(i<100){
					try {
						Thread.sleep(10);
						mHandler.sendEmptyMessage(0);
						i++;
					} catch (InterruptedException e) {
						e.printStackTrace();
						// An interrupt ends the loop early, leaving fewer than 100 ticks, so the
						// success layout never appears.
						break;
					}
				}
			}
		}).start();
	}
	private int progress = 0;
	/**
	 * Field initializers run before the constructor body, so mHandler already exists when initView
	 * starts the thread.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				progress++;
                  // Ticks 1 to 99 set the bar. The 100th tick hides the bar and shows the success
                  // layout instead, so the bar never displays 100.
                  if(progress!=100){
                	  mProgressBar.setProgress(progress);
                  }else{
      				mProgressBar.setVisibility(View.GONE);
      				mLayout.setVisibility(View.VISIBLE);
			// Message 1 arrives after 1000 ms and closes the dialog if it is still showing.
			mHandler.sendEmptyMessageDelayed(1, 1000);
                  }
			} else if (msg.what == 1) {
				if (isShowing()) {
					dismiss();
				}
			}
			super.handleMessage(msg);
		}
	};

}
