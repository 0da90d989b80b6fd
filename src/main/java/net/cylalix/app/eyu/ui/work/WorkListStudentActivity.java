/*
 * Shows the student list layout and adds no behavior beyond BaseActivity's own onCreate and
 * onDestroy.
 */
package net.cylalix.app.eyu.ui.work;

import android.os.Bundle;

import net.cylalix.app.eyu.R;
import net.cylalix.app.eyu.ui.BaseActivity;

public class WorkListStudentActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.work_list_student_activity);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
