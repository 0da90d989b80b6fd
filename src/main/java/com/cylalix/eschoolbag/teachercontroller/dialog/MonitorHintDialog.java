/*
 * Confirm/cancel dialog on the shared hint layout, with a separate listener interface for each
 * button. Unlike CommonHintDialog, neither button dismisses the dialog by itself. With no listener
 * set, a click does nothing, so callers must supply listeners that close it; back and outside taps
 * still cancel.
 */
package com.cylalix.eschoolbag.teachercontroller.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.cylalix.eschoolbag.teachercontroller.R;

public class MonitorHintDialog extends Dialog {
	private Context mContext;
	private TextView mHideText;
	private TextView mOk;
	private TextView mCancle;
	private OkOnclickListener okOnclickListener;
	private CancleOnclickListener cancleOnclickListener;

	public void setOkOnclickListener(OkOnclickListener okOnclickListener) {
		this.okOnclickListener = okOnclickListener;
	}

	public void setCancleOnclickListener(
			CancleOnclickListener cancleOnclickListener) {
		this.cancleOnclickListener = cancleOnclickListener;
	}

	public MonitorHintDialog(Context context) {
		super(context, R.style.Theme_Light_FullScreenDialogAct);
		mContext = context;
		setContentView(R.layout.dialog_hint);
		initView();
		setCancelable(true);
		setCanceledOnTouchOutside(true);
	}

	private void initView() {
		mHideText = (TextView) findViewById(R.id.dialog_hint);
		mOk = (TextView) findViewById(R.id.dialog_tv_ok);
		mCancle = (TextView) findViewById(R.id.dialog_tv_cancle);
		// Each handler checks its listener at click time, so a listener set after construction
		// still applies.
		mOk.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (okOnclickListener != null) {
					okOnclickListener.confirm();
				}
			}
		});
		mCancle.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (cancleOnclickListener != null) {
					cancleOnclickListener.cancle();
				}
			}
		});
	}

	/**
	 * Hides only the cancel button; the layout's dialog_line view stays visible, whereas
	 * MutualHintDialog's one-button constructor hides it.
	 */
	public void isHideCancleButton() {
 		mCancle.setVisibility(View.GONE);
	}

	public void setMessage(String text) {
		mHideText.setText(text);
	}

	/**
	 * Guarded so this does nothing when the dialog is not showing.
	 */
	@Override
	public void dismiss() {
		if (isShowing()) {
			super.dismiss();
		}
	}

	public interface OkOnclickListener {
		void confirm();
	}

	public interface CancleOnclickListener {
		void cancle();

	}
}
