/*
 * First page of a three-page help sequence. It is a full-screen animated dialog whose Next button
 * opens HelpDialog2, and HelpDialog2 in turn opens HelpDialog3.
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

public class HelpDialog extends Dialog {
    private HelpDialog2 nextHelpDialog;
    private Context mContext;
    private Button btnNext;
    public HelpDialog(Context context) {
        super(context, R.style.ThemeDialog);
        this.mContext = context;
        setContentView(R.layout.dialog_help1);

        Window dialogWindow = getWindow();
        // Clears flag value 2, FLAG_DIM_BEHIND, so the screen behind the help page is not dimmed.
        dialogWindow.clearFlags(2);
        dialogWindow.setWindowAnimations(R.style.dialogWindowAnim);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // The cast requires the context to be an Activity; otherwise it throws ClassCastException.
        // Sizing the window to the screen minus the status bar makes the page fill the display.
        Point point = DisplayUtil.getScreenWithOutStatusBar((Activity) context);
        lp.width = point.x;
        lp.height = point.y;
        dialogWindow.setAttributes(lp);
        btnNext = (Button) findViewById(R.id.btn_next);
        btnNext.setOnClickListener(new android.view.View.OnClickListener() {
            public void onClick(View v) {
                // Shows the next page before dismissing this one, so the sequence moves straight
                // from page one to page two.
                nextHelpDialog = new HelpDialog2(mContext);
                nextHelpDialog.show();
                dismiss();
            }
        });
    }
}
