package net.cylalix.app.eyu.utils;

import android.app.ProgressDialog;
import android.content.Context;

public class UIHelper {

	/**
	 * The static field keeps the dialog, and with it its context, until dismissdialog runs.
	 */
	private static ProgressDialog dialog;

	/**
	 * Only one dialog is tracked, so any earlier one is dismissed first.
	 */
	public static void showDialog(Context context, String message) {
		dismissdialog();
		dialog = new ProgressDialog(context);
		dialog.setMessage(message);
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

	public static void dismissdialog() {
		if (dialog != null) {
			if (dialog.isShowing()) {
				try {
					dialog.dismiss();
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				}
			}
			dialog = null;
		}
	}
}
