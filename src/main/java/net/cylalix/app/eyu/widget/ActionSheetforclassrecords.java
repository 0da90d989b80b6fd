package net.cylalix.app.eyu.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface.OnCancelListener;

public class ActionSheetforclassrecords {

    public interface OnActionSheetSelected {
        void onClick(int whichButton);
    }

    private ActionSheetforclassrecords() {
    }

    /**
     * pushStatus "1" drops the push row, so codes 0 and 1 mean rename and delete there but push
     * and rename otherwise. Callers must read the code with the same status.
     */
    public static Dialog showSheet(String pushStatus, Context context,
                                   final OnActionSheetSelected actionSheetSelected, OnCancelListener cancelListener) {
        String[] labels = "1".equals(pushStatus) ? new String[]{"改名", "删除"} : new String[]{"推送", "改名", "删除"};
        return ActionSheet.show(context, new ActionSheet.OnActionSheetSelected() {
            @Override
            public void onClick(int whichButton) {
                // A null listener still shows the sheet, and taps only close it.
                if (actionSheetSelected != null) {
                    actionSheetSelected.onClick(whichButton);
                }
            }
        }, cancelListener, labels, "1".equals(pushStatus) ? new int[]{0, 1} : new int[]{0, 1, 2});
    }
}
