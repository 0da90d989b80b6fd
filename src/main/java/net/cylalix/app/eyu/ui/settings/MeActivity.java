package net.cylalix.app.eyu.ui.settings;

import android.os.Bundle;

import net.cylalix.app.eyu.R;
import net.cylalix.app.eyu.ui.BaseActivity;

/**
 * Shows the "me" page (MeFragment) as a screen of its own.
 */
public class MeActivity extends BaseActivity {
	/**
	 * All content comes from the me_view layout, and this activity adds no logic.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.me_view);
	}
}
