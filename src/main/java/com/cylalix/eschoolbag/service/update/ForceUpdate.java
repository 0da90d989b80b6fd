/*
 * Shows a system-level overlay window with an update description and an exit button, and removes
 * it again. A single shared instance keeps the window manager, the inflated view and the
 * isLockScreen flag; upDateDsp adds the view only while the flag is false, and dimsDsp removes it
 * only while it is true, so repeated calls to either do nothing. Pressing exit removes the
 * overlay, then calls GlobalApplication.exit().
 */
package com.cylalix.eschoolbag.service.update;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.cylalix.eschoolbag.teachercontroller.GlobalApplication;
import com.cylalix.eschoolbag.teachercontroller.R;

public class ForceUpdate {
	private WindowManager mWindowManager;
	/**
	 * True from the moment the overlay is added until dimsDsp removes it.
	 */
	private boolean isLockScreen = false;
	private Context mContext;
	private View mAddView;
	private static ForceUpdate instance = null;

	private ForceUpdate(Context context) {
		this.mContext = context;
	}

	private ForceUpdate(Context context, View view) {
		this.mContext = context;
		this.mAddView = view;
	}

	/**
	 * Only the first call of either getInstance creates the instance; later calls return it and
	 * ignore their arguments.
	 */
	public static ForceUpdate getInstance(Context context, View view) {
		if (null == instance)
			instance = new ForceUpdate(context, view);
		return instance;
	}

	public static ForceUpdate getInstance(Context context) {
		if (null == instance)
			instance = new ForceUpdate(context);
		return instance;
	}

	/**
	 * 自定义更新界面。
	 */
	public void upDateDsp(String dsp) {
		if (!isLockScreen) {
			Log.i("ttt", "1...");
			mWindowManager = (WindowManager) mContext
					.getSystemService(Context.WINDOW_SERVICE);
			WindowManager.LayoutParams mLayoutParams = new WindowManager.LayoutParams();
			mLayoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
			mLayoutParams.flags = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
					| 0x00400000;
			mLayoutParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;

			Log.i("ttt", "2...");
			LayoutInflater mLayoutInflater = LayoutInflater.from(mContext);
			// Replaces any view given to the constructor, so removal in dimsDsp targets the view
			// added here.
			mAddView = mLayoutInflater.inflate(R.layout.forceupdate, null);
			TextView dspTV = (TextView) mAddView.findViewById(R.id.dsp_text);
			TextView exit = (TextView) mAddView.findViewById(R.id.btn_exit);
			Log.i("ttt", "3...");

			dspTV.setText(dsp);
			exit.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// The overlay is removed before exiting so no window stays attached.
					dimsDsp();
					GlobalApplication.exit();
				}
			});

			Log.i("ttt", "4...");
			if (null != mAddView) {
				Log.i("ttt", "5...");
				mWindowManager.addView(mAddView, mLayoutParams);
			}
			Log.i("ttt", dsp);
			isLockScreen = true;
		}
	}

	/**
	 * 移除更新界面。
	 */
	public void dimsDsp() {
		if (isLockScreen) {
			if (null != mAddView) {
				// Uses the window manager obtained in upDateDsp, which is set whenever the flag is
				// true.
				mWindowManager.removeView(mAddView);
			}
			isLockScreen = false;
		}
	}
}
