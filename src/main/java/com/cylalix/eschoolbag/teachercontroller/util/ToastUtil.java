package com.cylalix.eschoolbag.teachercontroller.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.cylalix.eschoolbag.teachercontroller.GlobalApplication;

/**
 * Toasts that may be asked for from any thread; they are shown on the main thread.
 */
public class ToastUtil {

	private static Toast onlyOnceToast;
	private static final Handler handler = new Handler(Looper.getMainLooper());

	public static void ShortToast(String msg) {
		show(msg, Toast.LENGTH_SHORT);
	}

	public static void LongToast(String msg) {
		show(msg, Toast.LENGTH_LONG);
	}

	public static void showMessage(final Context context, final String msg) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * One toast is reused, so a new message replaces the one on screen instead of queuing behind it.
	 */
	public static void showOnlyOnceMessage(final String msg) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (onlyOnceToast == null) {
					onlyOnceToast = Toast.makeText(GlobalApplication.getContext(), msg, Toast.LENGTH_SHORT);
				} else {
					onlyOnceToast.setText(msg);
				}
				onlyOnceToast.show();
			}
		});
	}

	private static void show(final String msg, final int duration) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(GlobalApplication.getContext(), msg, duration).show();
			}
		});
	}
}
