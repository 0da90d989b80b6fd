package net.cylalix.app.eyu.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface.OnCancelListener;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.cylalix.app.eyu.R;

/**
 * Bottom sheets with one row per label plus a separate cancel row. Tapping a row dismisses the
 * sheet and reports the code paired with that label.
 */
public class ActionSheet {

    /**
     * whichButton is the code from the buttons array, not the row index.
     */
    public interface OnActionSheetSelected {
        void onClick(int whichButton);
    }

    private ActionSheet() {
    }

    public static Dialog showSheet(Context context, OnActionSheetSelected actionSheetSelected,
                                   OnCancelListener cancelListener) {
        return show(context, actionSheetSelected, cancelListener,
                new String[]{"拍照", "从相册选择"}, new int[]{0, 1});
    }

    /**
     * Codes stay fixed whichever rows are shown: 0 forward, 1 class-circle share, 2 collect.
     * Students never get 1.
     */
    public static Dialog showSheetByShare(Context context, OnActionSheetSelected actionSheetSelected,
                                          OnCancelListener cancelListener, boolean isDisplayCollect, boolean isStudent) {
        String[] labels;
        int[] buttons;
        if (isStudent) {
            labels = isDisplayCollect ? new String[]{"转发给好友", "收藏"} : new String[]{"转发给好友"};
            buttons = isDisplayCollect ? new int[]{0, 2} : new int[]{0};
        } else {
            labels = isDisplayCollect ? new String[]{"转发给好友", "分享到班级圈", "收藏"}
                    : new String[]{"转发给好友", "分享到班级圈"};
            buttons = isDisplayCollect ? new int[]{0, 1, 2} : new int[]{0, 1};
        }
        return show(context, actionSheetSelected, cancelListener, labels, buttons);
    }

    /**
     * Codes start at 1 here, not 0.
     */
    public static Dialog showSheetByWork(Context context, OnActionSheetSelected actionSheetSelected,
                                         OnCancelListener cancelListener) {
        return show(context, actionSheetSelected, cancelListener,
                new String[]{"图片", "录音", "视频"}, new int[]{1, 2, 3});
    }

    /**
     * Codes 1 and 2, not 0 and 1.
     */
    public static Dialog classNotifyConfirmDialog(Context context, OnActionSheetSelected actionSheetSelected,
                                                  OnCancelListener cancelListener) {
        return show(context, actionSheetSelected, cancelListener,
                new String[]{"无需确认", "需确认"}, new int[]{1, 2});
    }

    /**
     * buttons is read at every label index, so it must be at least as long as labels, or this
     * throws ArrayIndexOutOfBoundsException.
     */
    static Dialog show(Context context, final OnActionSheetSelected actionSheetSelected,
                       OnCancelListener cancelListener, String[] labels, int[] buttons) {
        final Dialog dialog = new Dialog(context, R.style.ActionSheet);
        float density = context.getResources().getDisplayMetrics().density;
        // Row height is 48 dp, which is 144 px at density 3.
        int height = (int) (48 * density);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(0xFFF2F2F2);
        for (int i = 0; i < labels.length; i++) {
            final int which = buttons[i];
            TextView item = createItem(context, labels[i], 0xFF333333, height);
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // dismiss does not fire the cancel listener. Only the cancel row, a tap
                    // outside or back do.
                    dialog.dismiss();
                    if (actionSheetSelected != null) {
                        actionSheetSelected.onClick(which);
                    }
                }
            });
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
            // The 1 px gap lets the grey layout background show as a divider.
            lp.bottomMargin = 1;
            layout.addView(item, lp);
        }
        TextView cancel = createItem(context, "取消", 0xFF888888, height);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // cancel, unlike dismiss, runs cancelListener.
                dialog.cancel();
            }
        });
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
        lp.topMargin = (int) (8 * density);
        layout.addView(cancel, lp);
        dialog.setContentView(layout);
        dialog.setCanceledOnTouchOutside(true);
        if (cancelListener != null) {
            dialog.setOnCancelListener(cancelListener);
        }
        Window window = dialog.getWindow();
        if (window != null) {
            WindowManager.LayoutParams wlp = window.getAttributes();
            // Makes the sheet full width and pins it to the bottom of the screen.
            wlp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            wlp.gravity = Gravity.BOTTOM;
            window.setAttributes(wlp);
        }
        // The dialog is already showing when returned.
        dialog.show();
        return dialog;
    }

    private static TextView createItem(Context context, String label, int textColor, int height) {
        TextView item = new TextView(context);
        item.setText(label);
        item.setTextColor(textColor);
        item.setTextSize(16);
        item.setGravity(Gravity.CENTER);
        item.setBackgroundColor(Color.WHITE);
        item.setMinHeight(height);
        return item;
    }
}
