package net.cylalix.app.eyu.utils;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class InputMethodUtil {

	public static void showInputMethod(final Context context, final View view, long delay) {
		view.postDelayed(new Runnable() {
			@Override
			public void run() {
				view.requestFocus();
				InputMethodManager imm = (InputMethodManager) context
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				if (imm != null) {
					imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
				}
			}
		}, delay);
	}
}
