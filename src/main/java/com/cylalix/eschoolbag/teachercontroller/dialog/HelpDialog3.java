/*
 * Last help page, with the same full-screen window setup as the earlier pages. Its button only
 * closes this dialog, which ends the sequence.
 */
package com.cylalix.eschoolbag.teachercontroller.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Point;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.cylalix.eschoolbag.teachercontroller.R;
import com.cylalix.eschoolbag.teachercontroller.util.DisplayUtil;

public class HelpDialog3 extends Dialog {
	private Button btnNext;
	public HelpDialog3(Context context) {
		super(context, R.style.ThemeDialog);
		setContentView(R.layout.dialog_help3);

		Window dialogWindow = getWindow();
		dialogWindow.clearFlags(2);
		dialogWindow.setWindowAnimations(R.style.dialogWindowAnim);
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		// Like the earlier pages, this requires an Activity context for the cast and sizes the
		// window to the screen below the status bar.
		Point point = DisplayUtil.getScreenWithOutStatusBar((Activity) context);
		lp.width = point.x;
		lp.height = point.y;
		dialogWindow.setAttributes(lp);
		btnNext = (Button) findViewById(R.id.btn_next);
		btnNext.setOnClickListener(new android.view.View.OnClickListener() {
			public void onClick(View v) {
				dismiss();
			}
		});
	}
}
