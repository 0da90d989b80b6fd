/*
 * Shows whose screen is being demonstrated, with one button to start and one to stop. Start opens
 * DemonstrateDialog for the student whose name and id came in the intent extras. Stop sends
 * SwitchAllStudentsToSmallType over MainSocket and closes the screen only if the send succeeded.
 * EventBus events can close the screen: a Bundle whose msg is "finish", or a StudentMonNotify
 * whose msg is "true". That notify also marks the student's tablet as having no background
 * service, so a later start shows the same warning instead of the dialog.
 */
package com.cylalix.eschoolbag.teachercontroller.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.gson.Gson;
import com.cylalix.eschoolbag.service.CommandProtocol;
import com.cylalix.eschoolbag.service.mainsocket.MainSocket;
import com.cylalix.eschoolbag.service.model.CommandData;
import com.cylalix.eschoolbag.teachercontroller.R;
import com.cylalix.eschoolbag.teachercontroller.bean.StudentMonNotify;
import com.cylalix.eschoolbag.teachercontroller.dialog.DemonstrateDialog;
import com.cylalix.eschoolbag.teachercontroller.dialog.MonitorHintDialog;

public class AllStuMonitoringDetailsActivity extends BaseActivity implements
		View.OnClickListener {

	private TextView mStudentName;
	private Button mStart, mStop;
	private String stuName, stuId;
	private MonitorHintDialog mCommonHintDialog;
	/**
	 * Becomes true after a StudentMonNotify with msg "true" arrives; nothing in this class sets it
	 * back to false.
	 */
	private boolean isNoBackstage = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_stu_monitoring_details);
		Intent intent = getIntent();
		stuName = intent.getStringExtra("stuName");
		stuId = intent.getStringExtra("stuId");
		// initView runs a second time here because its run inside setContentView happened before
		// the extras were read, when the title was built with a null name; this run rebuilds the
		// title with the real name.
		initView();
	}

	@Override
	protected void initParams() {
	}

	@Override
	protected void initView() {
		mStudentName = (TextView) findViewById(R.id.details_stu_name);
		mStudentName.setText("正在演示" + stuName + "的屏幕");
		mStart = (Button) findViewById(R.id.btn_start_demon);
		mStop = (Button) findViewById(R.id.btn_stop_demon);
		mStart.setOnClickListener(this);
		mStop.setOnClickListener(this);
	}

	@Override
	protected void resetViewSize() {
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_start_demon:
			// 开始演示
			if (!isNoBackstage) {
				DemonstrateDialog mDialog = new DemonstrateDialog(this, stuName, stuId);
				mDialog.show();
			} else {
				mCommonHintDialog = new MonitorHintDialog(this);
				mCommonHintDialog.setMessage("检测到该学生平板没有后台服务,请关闭演示");
				mCommonHintDialog.isHideCancleButton();
				mCommonHintDialog
						.setOkOnclickListener(new MonitorHintDialog.OkOnclickListener() {
							@Override
							public void confirm() {
								mCommonHintDialog.dismiss();
								finish();
							}
						});
				mCommonHintDialog.show();
			}
			break;
		case R.id.btn_stop_demon:
			// 结束演示
			boolean result = MainSocket
					.getSocket()
					.sendData(
							new Gson().toJson(
									new CommandData(
											CommandProtocol.SwitchAllStudentsToSmallType,
											null)).getBytes());
			// If the send fails, the screen stays open so the teacher can press stop again.
			if (result) {
				finish();
			}
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	public void onEventMainThread(Bundle bundle) {
		if (bundle != null) {
			String msg = bundle.getString("msg");
			// A bundle posted here must carry a "msg" string, because equals is called on it
			// without a null check.
			if (msg.equals("finish")) {
				finish();
			}
		}
	}

	public void onEventMainThread(StudentMonNotify info) {
		if (info != null) {
			// info.getMsg() must be non-null. Any value other than "true" is ignored.
			if (info.getMsg().equals("true")) {
				isNoBackstage = true;
				mCommonHintDialog = new MonitorHintDialog(this);
				mCommonHintDialog.setMessage("检测到该学生平板没有后台服务,请关闭演示");
				mCommonHintDialog.isHideCancleButton();
				mCommonHintDialog
						.setOkOnclickListener(new MonitorHintDialog.OkOnclickListener() {
							@Override
							public void confirm() {
								mCommonHintDialog.dismiss();
								finish();
							}
						});
				mCommonHintDialog.show();
			}
		}
	}

}
