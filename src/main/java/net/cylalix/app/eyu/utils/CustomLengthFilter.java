package net.cylalix.app.eyu.utils;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Limits input to a number of characters where every character outside ASCII counts twice.
 */
public class CustomLengthFilter implements InputFilter {

	public interface onFullListener {
		void isFull();

		void keep(int keep);
	}

	private final int mMax;
	private onFullListener mListener;

	public CustomLengthFilter(int max) {
		mMax = max;
	}

	public void setOnFullListener(onFullListener listener) {
		mListener = listener;
	}

	@Override
	public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart,
			int dend) {
		int keep = mMax - (length(dest, 0, dstart) + length(dest, dend, dest.length()));
		if (mListener != null) {
			mListener.keep(keep);
		}
		if (keep <= 0) {
			if (end > start && mListener != null) {
				mListener.isFull();
			}
			return "";
		}
		int used = 0;
		for (int i = start; i < end; i++) {
			used += charLength(source.charAt(i));
			if (used > keep) {
				if (mListener != null) {
					mListener.isFull();
				}
				return source.subSequence(start, i);
			}
		}
		return null;
	}

	private static int length(CharSequence s, int start, int end) {
		int len = 0;
		for (int i = start; i < end; i++) {
			len += charLength(s.charAt(i));
		}
		return len;
	}

	private static int charLength(char c) {
		return c < 128 ? 1 : 2;
	}
}
