/*
 * Lists the controller's operation types, each pairing a drawable resource id for its icon with a
 * string resource id for its label. Several types have an _END partner with its own icon and text,
 * and NONE uses 0 for both ids.
 */
package com.cylalix.eschoolbag.teachercontroller.globle;

import com.cylalix.eschoolbag.teachercontroller.R;

public enum OptType {
	PIC(R.drawable.main_pic, R.string.main_pic), LIVE(R.drawable.main_liveplayer,
			R.string.main_live), VIDEO(R.drawable.main_video,
			R.string.main_video), SCORE(R.drawable.main_score,
			R.string.main_score), RANDOM(R.drawable.main_random,
			R.string.main_random), RANDOM_END(R.drawable.main_random_end,
			R.string.main_random_end), VIE(R.drawable.main_vie,
			R.string.main_vie), VIE_END(R.drawable.main_vie_end,
			R.string.main_vie_end), TIMER(R.drawable.main_timer,
			R.string.main_timer), VIEW(R.drawable.main_view,
			R.string.main_view), ANSWER(R.drawable.main_answer,
			R.string.main_answer), DEMO(R.drawable.main_demo,
			R.string.main_demo), LOCK(R.drawable.main_lock,
			R.string.main_lock), LOCK_END(R.drawable.main_lock_end,
			R.string.main_lock_end), PPT(R.drawable.main_ppt, R.string.main_ppt),PPT_END(R.drawable.main_ppt_end_controll, R.string.main_ppt_end), NONE(
			0, 0);

	private int resId;
	private int txtId;

	OptType(int resId, int txtId) {
		this.resId = resId;
		this.txtId = txtId;
	}

	public int getResId() {
		return resId;
	}

	public int getTxtId() {
		return txtId;
	}

	/**
	 * Keeps Enum's default behaviour and returns the constant name, such as "PIC".
	 */
	@Override
	public String toString() {
		return super.toString();
	}
}
