package com.zbar.lib.work;

import android.content.Context;

public class IconLabelPopupAdapter extends com.cylalix.app.educloud.qrcodescan.IconLabelPopupAdapter {

	/**
	 * Adds nothing; the arguments go straight to the parent adapter.
	 */
	public IconLabelPopupAdapter(Context context, int[] icons, String[] labels) {
		super(context, icons, labels);
	}
}
