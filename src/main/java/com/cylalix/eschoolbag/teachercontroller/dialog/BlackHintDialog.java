/*
 * Full-screen, cancelable dialog showing one message in a single text view. dismiss only acts
 * while the dialog is showing, so repeated calls do nothing extra.
 */
package com.cylalix.eschoolbag.teachercontroller.dialog;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.cylalix.eschoolbag.teachercontroller.R;

public class BlackHintDialog extends Dialog {
	private Context mContext;
	private TextView mHideText;
	public BlackHintDialog(Context context) {
		super(context, R.style.Theme_Light_FullScreenDialogAct);
		mContext = context;
		setContentView(R.layout.black_dialog_hint);
		initView();
		setCancelable(true);
		setCanceledOnTouchOutside(true);
	}

	private void initView() {
		mHideText = (TextView) findViewById(R.id.black_msg);
	}

	/**
	 * mHideText is set in the constructor, so this can be called any time after construction.
	 */
	public void setMessage(String text) {
		mHideText.setText(text);
	}

	@Override
	public void dismiss() {
		if (isShowing()) {
			super.dismiss();
		}
	}
}
