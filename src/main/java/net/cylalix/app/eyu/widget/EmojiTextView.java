/*
 * TextView that shows [emoji_N] tokens as inline images from ThemeManager, each sized at 1.2 times
 * the line height, using the same recursive span pass as EmojiEditText. Only setEmojiText converts
 * tokens; plain setText calls are left unchanged.
 */
package net.cylalix.app.eyu.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.cylalix.app.eyu.utils.ThemeManager;

public class EmojiTextView extends TextView {



	public EmojiTextView(Context context) {
		super(context);
	}

	public EmojiTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public EmojiTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}


	public void setEmojiText(CharSequence text) {
		SpannableString spannableString = replaceEmoji(text);
		// Empty text gives a null result, so the raw text is set instead.
		if (!TextUtils.isEmpty(spannableString)) {
			setText(spannableString);
		}else {
			setText(text);
		}
	}

	private SpannableString replaceEmoji(CharSequence text) {
		SpannableString spannableString = null;
		if (!TextUtils.isEmpty(text)) {
			Pattern mPattern = Pattern.compile("\\[emoji_(\\d+)\\]");
			spannableString = new SpannableString(text);
			try {
				// An exception stops the pass but keeps the spans already attached.
				dealPattern(spannableString, mPattern, 0, 0);
			} catch (Exception e) {
			}
		}
		return spannableString;
	}

	/**
	 * Spans the first token at or after start, recurses from its end, then breaks, so the
	 * recursion goes one level deeper for each token.
	 */
	private void dealPattern(SpannableString spannableString, Pattern patten, int start, int cursor) throws Exception {

		Matcher matcher = patten.matcher(spannableString);
		while (matcher.find()) {
			String key = matcher.group();
			if (matcher.start() < start) {
				continue;
			}
			Drawable drawable = ThemeManager.getInstance().getDrawable(key.replace("[", "").replace("]", ""));
			int tm = (int) (getLineHeight() * 1.2);
			drawable.setBounds(0, 0, tm, tm);
			ImageSpan span = new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM);
			int end = matcher.start() + key.length();
			spannableString.setSpan(span, matcher.start(), end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			if (end < spannableString.length()) {
				dealPattern(spannableString, patten, end, cursor + 1);
			}
			break;
		}
	}

}
