/*
 * Shows whose screen is being shared, using the "stuName" extra. The button opens StopDemonDialog.
 * A receiver is registered in onCreate and unregistered in onDestroy. When the
 * "com.android.student.demon" broadcast arrives, it closes this screen and opens
 * AllStudentMonitoringActivity.
 */
package com.cylalix.eschoolbag.teachercontroller.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

import com.cylalix.eschoolbag.teachercontroller.R;
import com.cylalix.eschoolbag.teachercontroller.dialog.StopDemonDialog;

/**
 * 发起学生演示
 *
 */
public class StudentDemonDetailsActivity extends BaseActivity implements OnClickListener {
	
	private String name;
	private String stuId;
	private TextView mStudentName;
	private Button mStopDemon;
	private StudentDemonReceiver mReceiver;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		// stuName becomes part of the label that initView builds. stuId is read alongside it.
		name = intent.getStringExtra("stuName");
		stuId = intent.getStringExtra("stuId");
		setContentView(R.layout.activity_stu_demon_details);
		IntentFilter mIntentFilter = new IntentFilter();
		mIntentFilter.addAction("com.android.student.demon");
		mReceiver = new StudentDemonReceiver();
		// Registered for the whole life of the activity; the unregister in onDestroy pairs with
		// this call.
		registerReceiver(mReceiver, mIntentFilter);
	}

	@Override
	protected void initParams() {

	}

	@Override
	protected void initView() {
		mStudentName = (TextView) findViewById(R.id.demon_details_stu_name);
		mStopDemon = (Button) findViewById(R.id.demon_btn_start_demon);
		mStudentName.setText("正在分享"+name+"的屏幕");
		mStopDemon.setOnClickListener(this);
	}

	@Override
	protected void resetViewSize() {

	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.demon_btn_start_demon:
			// Stopping is handed to StopDemonDialog; this screen sends nothing itself.
			StopDemonDialog mStopDemonDialog = new StopDemonDialog(this);
			mStopDemonDialog.show();
			break;

		default:
			break;
		}
	}

	private class StudentDemonReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null) {
				String action = intent.getAction();
				// finish only schedules the close, so startActivity still opens the monitoring
				// screen from this context.
				if (action.equals("com.android.student.demon")) {
					finish();
					startActivity(new Intent(StudentDemonDetailsActivity.this,
							AllStudentMonitoringActivity.class));
				}
			}
			
		}
		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Matches the registration in onCreate; without it the receiver would outlive the
		// activity.
		unregisterReceiver(mReceiver);
	}
}
