package net.cylalix.app.eyu.utils;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

public class ClipboardHelp {

	public static void copy(Context context, String content) {
		ClipboardManager cm = (ClipboardManager) context
				.getSystemService(Context.CLIPBOARD_SERVICE);
		cm.setPrimaryClip(ClipData.newPlainText(null, content));
	}

	public static String paste(Context context) {
		ClipboardManager cm = (ClipboardManager) context
				.getSystemService(Context.CLIPBOARD_SERVICE);
		ClipData clip = cm.getPrimaryClip();
		if (clip == null || clip.getItemCount() == 0) {
			return "";
		}
		CharSequence text = clip.getItemAt(0).coerceToText(context);
		return text == null ? "" : text.toString();
	}
}
