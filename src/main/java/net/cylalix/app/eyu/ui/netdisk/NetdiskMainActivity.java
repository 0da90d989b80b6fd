/*
 * Shows the netdisk_main_activity layout on top of BaseActivity and adds no behavior of its own.
 */
package net.cylalix.app.eyu.ui.netdisk;

import android.os.Bundle;

import net.cylalix.app.eyu.R;
import net.cylalix.app.eyu.ui.BaseActivity;

public class NetdiskMainActivity extends BaseActivity{
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.netdisk_main_activity);
	}

}
