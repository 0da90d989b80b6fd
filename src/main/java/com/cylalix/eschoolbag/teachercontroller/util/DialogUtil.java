/*
 * Shows app dialogs through static helpers. The alert and progress helpers share one static Dialog
 * slot, mAlertDialog, which DismissDialog cancels; only the confirm/cancel alert cancels the held
 * dialog before building its own, while the other two just replace the reference. The
 * authorization prompt keeps its own static slot and dismisses the previous instance before
 * creating a new one.
 */
package com.cylalix.eschoolbag.teachercontroller.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import com.cylalix.eschoolbag.teachercontroller.R;
import com.cylalix.eschoolbag.teachercontroller.dialog.MutualHintDialog;

public class DialogUtil {
	static Dialog mAlertDialog;
	onButtonListener mButtonListener;
    static public MutualHintDialog mutualHintDialog= null;
	/**
	 * Returns a new, unconfigured Dialog on each call; nothing is stored.
	 */
	public static Dialog getInstance(Context mContext) {
		return new Dialog(mContext);
	}

	public static void showAlertDialog(Context mContext, int title, String content,final onButtonListener mButtonListener) {
		// Cancels whatever the shared slot holds, so only one of these alerts is open at a time.
		DismissDialog();
		mAlertDialog = new AlertDialog.Builder(mContext).setTitle(title).setMessage(content)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						if (mButtonListener != null)
							mButtonListener.onPositiveButtonClick();
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						if (mButtonListener != null)
							mButtonListener.onNegativeButtonClick();
					}
				}).create();
		// Back and outside taps don't close it, so the user has to choose a button.
		mAlertDialog.setCancelable(false);
		if (mAlertDialog != null)
		mAlertDialog.show();
	}

	public static void showProgressDialog(Context mContext, int title, String content) {
		LayoutInflater mInflater = LayoutInflater.from(mContext);
		// The inflated progress bar layout becomes the dialog's custom view, shown together with
		// the title and message.
		View view = mInflater.inflate(R.layout.progressbar, null);
		mAlertDialog = new AlertDialog.Builder(mContext).setView(view).setTitle(title)
				.setMessage(content).create();
		if (mAlertDialog != null)
		mAlertDialog.show();
	}

	/**
	 * Takes both title and message as string resource ids.
	 */
	public static void showAlertDialog(Context mContext, int title, int content){
		mAlertDialog = new AlertDialog.Builder(mContext).setTitle(title).setMessage(content)
				.create();
		mAlertDialog.show();
	}

	public static void DismissDialog() {
		// Does nothing until a dialog has been stored; the reference is kept after cancelling.
		if (mAlertDialog != null)
			mAlertDialog.cancel();
	}

	/**
	 * Callbacks for the two buttons of the confirm/cancel alert.
	 */
	public interface onButtonListener {
		public void onPositiveButtonClick();
		public void onNegativeButtonClick();
	}



    /**
     * 展示授权对话框
     */
    public static void showAuthorizedDialog(Context context) {
        if (mutualHintDialog != null)
            mutualHintDialog.dismiss();

        mutualHintDialog = new MutualHintDialog(context, true);
        // The window type is set before show() because it must be chosen before the window is
        // added.
        mutualHintDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_TOAST);
        mutualHintDialog.setMessage(" 互动课堂没有授权不能进行该操作  ");
        mutualHintDialog.show();
        // The listener reads the static field, so OK dismisses whichever dialog is stored there
        // when it is pressed.
        mutualHintDialog.setOkOnclickListener(new MutualHintDialog.OkOnclickListener() {
            @Override
            public void confirm() {
                mutualHintDialog.dismiss();
            }
        });
    }

}
