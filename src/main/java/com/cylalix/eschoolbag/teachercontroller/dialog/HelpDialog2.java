/*
 * Second help page with the same full-screen, undimmed, animated window as the first. Its Next
 * button shows HelpDialog3 and then closes this page.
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

public class HelpDialog2 extends Dialog {
	private HelpDialog3 nextHelpDialog;
	private Context mContext;
	private Button btnNext;
	public HelpDialog2(Context context) {
		super(context, R.style.ThemeDialog);
		this.mContext = context;
		setContentView(R.layout.dialog_help2);

		Window dialogWindow = getWindow();
		dialogWindow.clearFlags(2);
		dialogWindow.setWindowAnimations(R.style.dialogWindowAnim);
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		// The context must be an Activity, or this cast throws ClassCastException.
		Point point = DisplayUtil.getScreenWithOutStatusBar((Activity) context);
		lp.width = point.x;
		lp.height = point.y;
		dialogWindow.setAttributes(lp);
		btnNext = (Button) findViewById(R.id.btn_next);
		btnNext.setOnClickListener(new android.view.View.OnClickListener() {
			public void onClick(View v) {
				nextHelpDialog = new HelpDialog3(mContext);
				nextHelpDialog.show();
				dismiss();			
			}
		});  
	}
}
