package net.cylalix.app.eyu.utils;

import android.content.Context;
import android.icu.text.Transliterator;

public class HanziConver {

	private static HanziConver inst;

	private final Transliterator transliterator;

	private HanziConver() {
		transliterator = Transliterator.getInstance("Han-Latin; Latin-ASCII");
	}

	public static synchronized HanziConver getInst(Context context) {
		if (inst == null) {
			inst = new HanziConver();
		}
		return inst;
	}

	/**
	 * Pinyin of the text without tones or spaces, other characters kept as they are, e.g.
	 * "张三a" gives {"zhangsana"}.
	 */
	public String[] getPinYinFromFile(String text) {
		if (text == null) {
			return new String[] { "" };
		}
		String pinyin;
		synchronized (transliterator) {
			pinyin = transliterator.transliterate(text);
		}
		return new String[] { pinyin.replace(" ", "") };
	}
}
