/*
 * EditText that turns [emoji_N] tokens into inline images taken from ThemeManager. Every setText
 * call, and pasted clipboard text, passes through replaceEmoji, which wraps the text in a
 * SpannableString and lets dealPattern attach an ImageSpan over each token. setEmoji instead
 * builds spans for a given string and inserts the result at the cursor. Each image is a square 1.2
 * times the current line height.
 */
package net.cylalix.app.eyu.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.TextView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.cylalix.app.eyu.utils.ClipboardHelp;
import net.cylalix.app.eyu.utils.ThemeManager;

public class EmojiEditText extends EditText {

	public EmojiEditText(Context context) {
		super(context);
	}

	public EmojiEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public EmojiEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setEmojiText(CharSequence charSequence) {
		// Empty input is ignored, so the existing text is kept rather than cleared.
		if (!TextUtils.isEmpty(charSequence)) {
			setText(charSequence);
		}
	}

	@Override
	public void setText(CharSequence text, TextView.BufferType type) {
		// For empty text replaceEmoji returns null, which TextView shows as an empty string.
		SpannableString spannableString = replaceEmoji(text);
		super.setText(spannableString, type);
	}

	@Override
	public boolean onTextContextMenuItem(int id) {
		// Pasted text replaces the selection (or is inserted at the cursor) with emoji already
		// replaced. Only an empty clipboard falls back to the default paste.
		if (id == android.R.id.paste) {
			String pasteStr = ClipboardHelp.paste(getContext());
			if (!TextUtils.isEmpty(pasteStr)) {
				// Min and max put the bounds in order, because the selection start can lie after
				// its end when text is selected backwards.
				getText().replace(Math.min(getSelectionStart(), getSelectionEnd()), Math.max(getSelectionStart(), getSelectionEnd()), replaceEmoji(pasteStr));
				return true;
			}
		}
		return super.onTextContextMenuItem(id);
	}

	/**
	 * 对传进来的text 先处理如果其中有[emoji_10]类似的东西 就转化为emoji
	 * @param text
	 */
	public void setEmoji(String text) {
		Pattern mPattern = Pattern.compile("\\[emoji_(\\d+)\\]");
		Matcher matcher = mPattern.matcher(text);
		SpannableStringBuilder spannableString = new SpannableStringBuilder(text);
		while (matcher.find()) {
			// The drawable key is the matched token without its brackets.
			Drawable drawable = ThemeManager.getInstance().getDrawable(text.substring(matcher.start() + 1, matcher.end() - 1));
			// For a 40 px line height the image is 48 px square.
			int tm = (int) (getLineHeight() * 1.2);
			drawable.setBounds(0, 0, tm, tm);
			ImageSpan span = new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM);
			spannableString.setSpan(span, matcher.start(), matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		// Nothing is inserted when the text holds no token, so plain text passed here is dropped.
		if (spannableString.getSpans(0, spannableString.length(), ImageSpan.class).length > 0) {
			getText().insert(getSelectionStart(), spannableString);
		}
	}

	private SpannableString replaceEmoji(CharSequence text) {
		SpannableString spannableString = null;
		if (!TextUtils.isEmpty(text)) {
			Pattern mPattern = Pattern.compile("\\[emoji_(\\d+)\\]");
			spannableString = new SpannableString(text);
			// Any exception, such as one from a missing drawable, ends the pass; spans already set
			// stay in place.
			try {
				dealPattern(spannableString, mPattern, 0, 0);
			} catch (Exception e) {
			}
		}
		return spannableString;
	}

	/**
	 * Each call spans the first token at or after start, recurses from that token's end with a new
	 * matcher, then stops, so each call handles one token. For "a[emoji_1]b[emoji_2]" the first
	 * call spans 1 to 10. The nested call skips the match at 1 and spans 11 to 20, and since 20
	 * equals the length no further call is made.
	 */
	private void dealPattern(SpannableString spannableString, Pattern patten, int start, int cursor) throws Exception {

		Matcher matcher = patten.matcher(spannableString);
		while (matcher.find()) {
			String key = matcher.group();
			if (matcher.start() < start) {
				continue;
			}
			// Stripping the brackets turns "[emoji_1]" into the key "emoji_1".
			Drawable drawable = ThemeManager.getInstance().getDrawable(key.replace("[", "").replace("]", ""));
			int tm = (int) (getLineHeight() * 1.2);
			drawable.setBounds(0, 0, tm, tm);
			ImageSpan span = new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM);
			// Equals matcher.end(), the index just past the token.
			int end = matcher.start() + key.length();
			spannableString.setSpan(span, matcher.start(), end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			if (end < spannableString.length()) {
				dealPattern(spannableString, patten, end, cursor + 1);
			}
			break;
		}
	}
}
