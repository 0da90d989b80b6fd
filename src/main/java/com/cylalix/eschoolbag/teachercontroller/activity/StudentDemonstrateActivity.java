/*
 * Lists the class's students by group so the teacher can start a student demonstration. onCreate
 * registers a broadcast receiver, builds the view and then fills the groups. handleGroupData sorts
 * TeacherControlData's students into buckets by group id, and initData turns each bucket into a
 * StudentGroup in the list the adapter shows. On back, the screen stays open with a toast if a
 * demonstration broadcast arrived and the adapter still reports one. Otherwise it sends
 * HideMoreWindow and finishes.
 */
package com.cylalix.eschoolbag.teachercontroller.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lanterel.analytics.Debug;
import com.cylalix.eschoolbag.service.CommandProtocol;
import com.cylalix.eschoolbag.service.heartbeat.bean.ClassHeartBeatStudentBean;
import com.cylalix.eschoolbag.service.mainsocket.MainSocket;
import com.cylalix.eschoolbag.service.model.CommandData;
import com.cylalix.eschoolbag.teachercontroller.R;
import com.cylalix.eschoolbag.teachercontroller.adapter.StudentDemonAdapter;
import com.cylalix.eschoolbag.teachercontroller.bean.StudentGroup;
import com.cylalix.eschoolbag.teachercontroller.globle.TeacherControlData;
import com.cylalix.eschoolbag.teachercontroller.util.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 
 * 学生演示
 * 
 */
public class StudentDemonstrateActivity extends BaseActivity implements OnClickListener {
	private static final String TAG = StudentDemonstrateActivity.class.getName();
	private TextView center_title;
	private LinearLayout mBack;
	private ListView mStudentDemonlist;
	private StudentDemonAdapter mAdapter;
	/**
	 * The same list object is passed to the adapter in initView, so groups added later by initData
	 * land in the list it displays.
	 */
	private List<StudentGroup> mStudentGroups = new ArrayList<StudentGroup>();
	/**
	 * Students per group id. groupNames keeps one name per id, and groupIds keeps first-seen
	 * order, which the HashMap does not.
	 */
	private Map<String,List<ClassHeartBeatStudentBean>> groupMap = new HashMap<>();
	private Map<String,String> groupNames = new HashMap<>();
	private List<String> groupIds = new ArrayList<>();
	private StudentDemonReceiver mReceiver;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_student_demonstrate);
		IntentFilter mIntentFilter = new IntentFilter();
		mIntentFilter.addAction("com.android.student.demon");
		mReceiver = new StudentDemonReceiver();
		registerReceiver(mReceiver, mIntentFilter);
		// initView runs first so the adapter holds mStudentGroups before initData adds to it.
		initView();
		initData();
	}

	private void initData() {
		handleGroupData();
		// For example, students A in g1, B in g2 and C in g1 give g1 with [A, C] first, then g2
		// with [B].
		for (String gId : groupIds) {
			String gName = groupNames.get(gId);
			List<ClassHeartBeatStudentBean> list = groupMap.get(gId);
			mStudentGroups.add(new StudentGroup(gName, list));
		}
	}

	/**
	 * 按 gId 对学生分组，并记录 gId 和 gName 的一一对应
	 *
	 */
	private void handleGroupData() {
		List<ClassHeartBeatStudentBean> lists = TeacherControlData.getData().getStudentsBeen();
		for (ClassHeartBeatStudentBean bean : lists) {
			// A null gId is a valid HashMap key, so students without a group id share one bucket.
			String gId = bean.getgId();

			if (!groupMap.containsKey(gId)) {
				groupIds.add(gId);
				// The name comes from the first student seen with this id; later names for the
				// same id are ignored.
				groupNames.put(gId,bean.getgName());
				groupMap.put(gId,new ArrayList<ClassHeartBeatStudentBean>());
			}
			groupMap.get(gId).add(bean);
		}
	}

	@Override
	protected void initParams() {

	}

	@Override
	protected void initView() {
		View topView = findViewById(R.id.stu_demo_top);
		mBack = (LinearLayout) topView.findViewById(R.id.left_back);
		center_title = (TextView) topView.findViewById(R.id.center_title);
		center_title.setText(R.string.student_demonstrate);
		mBack.setOnClickListener(this);
		mStudentDemonlist = (ListView) findViewById(R.id.student_demon_list);
		mAdapter = new StudentDemonAdapter(this, mStudentGroups);
		mStudentDemonlist.setAdapter(mAdapter);
	}

	@Override
	protected void resetViewSize() {

	}
	
	/**
	 * Set true by the receiver, and cleared only on back when the adapter reports no running
	 * demonstration.
	 */
	private boolean isStudentDemon;
	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.left_back:
			// If the adapter reports no demo, the flag clears and the screen leaves. If a
			// broadcast set the flag and the adapter still reports a demo, the toast shows. With
			// no broadcast received, the screen leaves even while the adapter reports a demo.
			boolean isDemon = mAdapter.isDemon();
			if (!isDemon) {
				Debug.d("已取消了学生演示");
				isStudentDemon = false;
			}else {
				Debug.d("没有取消学生演示");
			}
			if(isStudentDemon)
			{
				ToastUtil.ShortToast("有学生正在演示,请先关闭该学生演示在返回");
			}else {
				// Tells the remote end to hide the extra window before this screen closes.
				MainSocket.getSocket().sendData(new Gson().toJson(new CommandData(CommandProtocol.HideMoreWindow, null)).getBytes());
				finish();
			}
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
				if (action.equals("com.android.student.demon")) {
					// Only marks that a demonstration started; onClick acts on the flag at the
					// next back press.
					isStudentDemon = true;
				}
			}

		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate.
		unregisterReceiver(mReceiver);
	}
}
