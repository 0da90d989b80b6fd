package com.cylalix.eschoolbag.teachercontroller.adapter;

import android.content.Context;

/**
 * The nearby classrooms to log in to, shown as NearbyClassAdapter shows them.
 */
public class LoginClassAdapter extends NearbyClassAdapter {

	/**
	 * Nothing is overridden, so rows look and behave exactly as NearbyClassAdapter's.
	 */
	public LoginClassAdapter(Context context) {
		super(context);
	}
}
