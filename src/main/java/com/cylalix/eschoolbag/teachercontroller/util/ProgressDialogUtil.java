/*
 * Shows a progress dialog whose message comes from a string resource id; each call builds a new
 * dialog and stores it in the static field, replacing the earlier reference.
 */
package com.cylalix.eschoolbag.teachercontroller.util;

import android.app.ProgressDialog;
import android.content.Context;

public class ProgressDialogUtil {

	static ProgressDialog mProgressDialog;

	public static void showDialog(Context mContext, int resString) {

		mProgressDialog = new ProgressDialog(mContext);
		mProgressDialog.setMessage(mContext.getString(resString));
		mProgressDialog.show();
	}

}
