/*
 * Confirm/cancel dialog like MonitorHintDialog, with an added one-button constructor and a guarded
 * show. Clicks go only to the listener set for each button. With none set, a click leaves the
 * dialog open.
 */
package com.cylalix.eschoolbag.teachercontroller.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.cylalix.eschoolbag.teachercontroller.R;

public class MutualHintDialog extends Dialog {
	private Context mContext;
	private TextView mHideText;
	private TextView mOk;
	private TextView mCancle;
	private View line;
	private OkOnclickListener okOnclickListener;
	private CancleOnclickListener cancleOnclickListener;

	public void setOkOnclickListener(OkOnclickListener okOnclickListener) {
		this.okOnclickListener = okOnclickListener;
	}

	public void setCancleOnclickListener(
			CancleOnclickListener cancleOnclickListener) {
		this.cancleOnclickListener = cancleOnclickListener;
	}

	public MutualHintDialog(Context context) {
		super(context, R.style.Theme_Light_FullScreenDialogAct);
		mContext = context;
		setContentView(R.layout.dialog_hint);
		initView();
		setCancelable(true);
		setCanceledOnTouchOutside(true);
	}

	/**
	 * Whatever isNext holds, this constructor makes a one-button dialog by hiding both cancel and
	 * the divider line.
	 */
	public MutualHintDialog(Context context, boolean isNext) {
		super(context, R.style.Theme_Light_FullScreenDialogAct);
		mContext = context;
		setContentView(R.layout.dialog_hint);
		initView();
		// mCancle and line are assigned in initView, so these calls must come after it.
		mCancle.setVisibility(View.GONE);
		line.setVisibility(View.GONE);
		setCancelable(true);
		setCanceledOnTouchOutside(true);
	}

	private void initView() {
		mHideText = (TextView) findViewById(R.id.dialog_hint);
		mOk = (TextView) findViewById(R.id.dialog_tv_ok);
		line = findViewById(R.id.dialog_line);
		mCancle = (TextView) findViewById(R.id.dialog_tv_cancle);
		// Without an okOnclickListener the OK button does nothing, not even dismiss.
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

	public void setMessage(String text) {
		mHideText.setText(text);
	}

	@Override
	public void dismiss() {
		if (isShowing()) {
			super.dismiss();
		}
	}

	@Override
	public void show() {
		// Prevents showing an already visible dialog a second time.
		if (!isShowing()) {
			super.show();
		}
	}

	public interface OkOnclickListener {
		void confirm();
	}

	public interface CancleOnclickListener {
		void cancle();

	}
}
