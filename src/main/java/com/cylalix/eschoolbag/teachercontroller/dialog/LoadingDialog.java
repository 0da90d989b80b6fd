package com.cylalix.eschoolbag.teachercontroller.dialog;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.cylalix.eschoolbag.teachercontroller.R;

/**
 * A loading dialog with a message under its spinner.
 */
public class LoadingDialog extends Dialog {

	private TextView tvMessage;

	public LoadingDialog(Context context, int theme) {
		super(context, theme);
		setContentView(R.layout.loading);
		// Looked up after setContentView, so setMessage works as soon as the dialog is built.
		tvMessage = (TextView) findViewById(R.id.tv_message);
	}

	public void setMessage(String message) {
		tvMessage.setText(message);
	}
}
