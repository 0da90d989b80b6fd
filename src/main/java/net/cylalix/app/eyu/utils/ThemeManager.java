package net.cylalix.app.eyu.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * Looks up the app's skin drawables (emoji images among them) by resource name.
 */
public class ThemeManager {

	private static ThemeManager instance;

	private final Context context;

	/**
	 * Keeping the application context stops the singleton from holding an activity alive.
	 */
	private ThemeManager(Context context) {
		this.context = context.getApplicationContext() != null ? context.getApplicationContext()
				: context;
	}

	/**
	 * Each call replaces the previous instance.
	 */
	public static synchronized void init(Context context) {
		instance = new ThemeManager(context);
	}

	/**
	 * Null until init has run.
	 */
	public static ThemeManager getInstance() {
		return instance;
	}

	/**
	 * Returns null when this package has no drawable of that name.
	 */
	public Drawable getDrawable(String name) {
		int resId = context.getResources().getIdentifier(name, "drawable",
				context.getPackageName());
		if (resId == 0) {
			return null;
		}
		return context.getResources().getDrawable(resId);
	}
}
