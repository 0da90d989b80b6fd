package com.cylalix.eschoolbag.teachercontroller.util;

import android.app.Activity;
import android.graphics.Point;
import android.graphics.Rect;

public class DisplayUtil {

	/**
	 * The visible size of the activity's window: the screen less the status bar.
	 */
	public static Point getScreenWithOutStatusBar(Activity activity) {
		Rect rect = new Rect();
		// The visible frame starts below the status bar, so its height leaves the bar out.
		activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
		return new Point(rect.width(), rect.height());
	}
}
