/*
 * Lists the students of the class, grouped, so the teacher can pick one to demonstrate.
 * handleGroupData reads the student list from TeacherControlData and buckets students by group id
 * in the order each group is first seen. initData then turns the buckets into StudentGroup entries
 * in mStudentGroups, which the adapter holds directly. refreshData clears all four collections and
 * rebuilds them before notifying the adapter. Leaving through the back control or the back key
 * sends StopStudentScreenMonitor and, only if that send succeeded, HideMoreWindow, then finishes
 * in either case.
 */
package com.cylalix.eschoolbag.teachercontroller.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lanterel.analytics.EventID;
import com.lanterel.analytics.TYAgent;
import com.umeng.analytics.MobclickAgent;
import com.cylalix.eschoolbag.service.CommandProtocol;
import com.cylalix.eschoolbag.service.heartbeat.bean.ClassHeartBeatStudentBean;
import com.cylalix.eschoolbag.service.mainsocket.MainSocket;
import com.cylalix.eschoolbag.service.model.CommandData;
import com.cylalix.eschoolbag.teachercontroller.R;
import com.cylalix.eschoolbag.teachercontroller.adapter.StudentGroupAdapter;
import com.cylalix.eschoolbag.teachercontroller.bean.StudentGroup;
import com.cylalix.eschoolbag.teachercontroller.globle.TeacherControlData;
import com.cylalix.eschoolbag.teachercontroller.util.ButtonClickutil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AllStudentMonitoringActivity extends BaseActivity implements View.OnClickListener {
	private static final String TAG = AllStudentMonitoringActivity.class.getName();
	
	private ListView mContentListView;
	private StudentGroupAdapter mAdapter;
	private LinearLayout left_back;
	private TextView  center_title,mRefresh;
	private List<StudentGroup> mStudentGroups = new ArrayList<>();
	/**
	 * groupMap holds the students of each group id, groupNames keeps the name taken from the first
	 * student seen in each group, and groupIds keeps first-seen order, which the HashMaps do not.
	 */
	private Map<String, List<ClassHeartBeatStudentBean>> groupMap = new HashMap<>();
	private Map<String, String> groupNames = new HashMap<>();
	private List<String> groupIds = new ArrayList<>();
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_all_stu_mon);
		MobclickAgent.onEvent(mInstance, "xueshengyanshi");
		TYAgent.onEvent(EventID.SHOWTIMES);
		initData();
		// initView already ran inside setContentView while the list was empty; running it again
		// after initData gives the ListView a new adapter over the filled list.
		initView();
	}

	@Override
	protected void initParams() {
		
	}

	@Override
	protected void initView() {
		View view = findViewById(R.id.all_stu_mon_top);
		left_back = (LinearLayout) view.findViewById(R.id.left_back);
		center_title = (TextView) view.findViewById(R.id.center_title);
		mRefresh = (TextView) view.findViewById(R.id.tv_refresh);
		mRefresh.setVisibility(View.VISIBLE);
		center_title.setText(R.string.student_demonstrate);
		left_back.setOnClickListener(this);
		mRefresh.setOnClickListener(this);
		mContentListView = (ListView) findViewById(R.id.content_listview);
		// The adapter receives the list object itself, so in-place changes show once
		// notifyDataSetChanged is called.
		mAdapter = new StudentGroupAdapter(this, mStudentGroups);
		mContentListView.setAdapter(mAdapter);
	}

	@Override
	protected void resetViewSize() {
	}
	
	private void initData() {
		handleGroupData();
		for (String groupId : groupIds) {
			String groupName = groupNames.get(groupId);
			List<ClassHeartBeatStudentBean> students = groupMap.get(groupId);
			// Example: students with group ids A, B, A produce two entries, A holding two students
			// and then B holding one.
			mStudentGroups.add(new StudentGroup(groupName, students));
		}
	}
	
	private void refreshData(){
		// All four collections have to be cleared. If groupMap kept old keys, containsKey would
		// skip those ids, so they would never be added to groupIds again and students would be
		// appended to the old lists.
		mStudentGroups.clear();
		groupIds.clear();
		groupMap.clear();
		groupNames.clear();
		initData();
		mAdapter.notifyDataSetChanged();
	}
	
	private void handleGroupData() {
		List<ClassHeartBeatStudentBean> studentsBeen = TeacherControlData
				.getData().getStudentsBeen();
		// A null student list leaves the screen with no groups.
		if (studentsBeen != null) {
			for (ClassHeartBeatStudentBean student : studentsBeen) {
				String groupId = student.getgId();
				if (!groupMap.containsKey(groupId)) {
					groupIds.add(groupId);
					groupNames.put(groupId, student.getgName());
					groupMap.put(groupId, new ArrayList<ClassHeartBeatStudentBean>());
				}
				groupMap.get(groupId).add(student);
			}
		}
	}
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.left_back:
			boolean result = MainSocket.getSocket().sendData(
					new Gson().toJson(
							new CommandData(
									CommandProtocol.StopStudentScreenMonitor, null)).getBytes());
			if (result) {
			//结束学生监控后,发送消息隐藏更多窗口
			sendData(new Gson().toJson(new CommandData(
					CommandProtocol.HideMoreWindow, null)).getBytes());
			}
			// Runs whether or not the stop command was sent.
			finish();
			break;
		case R.id.tv_refresh:
			// A tap that ButtonClickutil reports as a fast double click is ignored, so one rebuild
			// is not started on top of another.
			if(ButtonClickutil.isFastDoubleClick()){
				return;
			}
			refreshData();
			break;
		}
		
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	public void onEventMainThread(Bundle bundle) {
		if (bundle != null) {
		  // Any non-null Bundle closes this screen, whatever it contains.
		  finish();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			boolean result = MainSocket.getSocket().sendData(
					new Gson().toJson(
							new CommandData(
									CommandProtocol.StopStudentScreenMonitor, null)).getBytes());
			if (result) {
			//结束学生监控后,发送消息隐藏更多窗口
			sendData(new Gson().toJson(new CommandData(
					CommandProtocol.HideMoreWindow, null)).getBytes());
			}
				// Finishes whether the send succeeded or not, and the key is still passed on to
				// super below.
				finish();
			break;

		default:
			break;
		}
		return super.onKeyDown(keyCode, event);
	}
}
