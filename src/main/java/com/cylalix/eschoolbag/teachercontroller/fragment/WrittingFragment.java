/*
 * Shows, for one question, each group's student works as a list of groups with a grid of students
 * in each row, and lets the teacher compare or enlarge a student's work. The question index comes
 * from the fragment arguments, and the question's data comes from the hosting WrittingGetActivity.
 * The outer adapter creates one grid adapter per row view and records it in mAdaptersMap, so
 * notifyChange can reach every grid at once. Tapping a submitted student either toggles a compare
 * checkbox, capped at six, or sends a ZoomInWriting command over MainSocket and opens
 * WorksOfAmplificationActivity.
 */
package com.cylalix.eschoolbag.teachercontroller.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lanterel.analytics.Debug;
import com.cylalix.eschoolbag.service.CommandProtocol;
import com.cylalix.eschoolbag.service.heartbeat.bean.ClassHeartBeatStudentBean;
import com.cylalix.eschoolbag.service.mainsocket.MainSocket;
import com.cylalix.eschoolbag.service.model.CommandData;
import com.cylalix.eschoolbag.service.model.command.SendStudentId;
import com.cylalix.eschoolbag.service.model.command.SortStudents;
import com.cylalix.eschoolbag.service.model.command.WorkQuestionModel;
import com.cylalix.eschoolbag.teachercontroller.R;
import com.cylalix.eschoolbag.teachercontroller.activity.WorksOfAmplificationActivity;
import com.cylalix.eschoolbag.teachercontroller.activity.WrittingGetActivity;
import com.cylalix.eschoolbag.teachercontroller.adapter.WrittingItemAdapter;
import com.cylalix.eschoolbag.teachercontroller.util.ToastUtil;
import com.cylalix.eschoolbag.teachercontroller.view.MyGridView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

public class WrittingFragment extends Fragment {
	
	private StudentWorksAdapter mWrittingItemAdapter;
	int questIndex;
	private WorkQuestionModel mWorkDataModel;
	private ListView groupsLv;
	/**
	 * Grid adapters keyed by the outer row position they were created for. An entry is added only
	 * when a row view has no grid adapter yet, so a recycled row keeps its adapter under its first
	 * position.
	 */
	private HashMap<Integer, WrittingItemAdapter> mAdaptersMap = new HashMap<Integer, WrittingItemAdapter>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * The index goes into the arguments Bundle rather than a field, so it is still available when
	 * the system recreates the fragment; onActivityCreated reads it back.
	 */
	public static WrittingFragment newInstance(int questIndex) {
		WrittingFragment fragment = new WrittingFragment();
		Bundle b = new Bundle();
		b.putInt("questIndex", questIndex);
		fragment.setArguments(b);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup containter,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_writting, containter,
				false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// This runs after onViewCreated, so groupsLv is already bound. The host must be a
		// WrittingGetActivity or the cast throws.
		questIndex = getArguments().getInt("questIndex");
		mWorkDataModel = ((WrittingGetActivity)getActivity()).getWorkDataModel(questIndex);//获取该题目的数据
		mWrittingItemAdapter = new StudentWorksAdapter(getActivity(), mWorkDataModel.getmSortStudents());
		groupsLv.setAdapter(mWrittingItemAdapter);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		groupsLv = (ListView) view.findViewById(R.id.group_listview);
	}

	@Override
	public void onPause() {
		Log.v("tqs", "onPause");
		super.onPause();
	}

	@Override
	public void onResume() {
		Log.v("tqs", "onResume");
		super.onResume();
	}

	@Override
	public void onStart() {
		Log.v("tqs", "onStart");
		super.onStart();
	}

	@Override
	public void onStop() {
		Log.v("tqs", "onStop");
		super.onStop();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * 通知Fragment数据已更新
	 * @param state 状态   1表示选中，2表示未选中, 3 学号发生改变；4表示选中人数过多，清空对比容器中的数据
	 */
	public void notifyChange(int state){
		// The outer adapter is null until onActivityCreated, hence the null checks below. States 2
		// and 4 both clear the grids and uncheck all students, but only state 2 also hides the
		// grid checkboxes. Any other value does nothing.
		Log.v("tqs", "notifyChange() questIndex = "+questIndex);
		if(state == 1){
			Collection<WrittingItemAdapter> values = mAdaptersMap.values();
			for (WrittingItemAdapter adapter : values) {
				adapter.setVisibility(true);
			}
			if(mWrittingItemAdapter != null)
				mWrittingItemAdapter.notifyDataSetChanged();
		}else if(state == 2){
			Collection<WrittingItemAdapter> values = mAdaptersMap.values();
			for (WrittingItemAdapter adapter : values) {
				adapter.clear();
				adapter.setVisibility(false);
			}
			if(mWrittingItemAdapter != null)
				mWrittingItemAdapter.clearCheck();
		}else if(state == 3){//表示有新学号发送过来
			Debug.d("fragment刷新数据");
			Collection<WrittingItemAdapter> values = mAdaptersMap.values();
			for (WrittingItemAdapter adapter : values) {
				adapter.notifyDataSetChanged();
			}
			if(mWrittingItemAdapter != null)
				mWrittingItemAdapter.notifyDataSetChanged();
		}else if(state == 4){
			Debug.d("清空对比容器数据");
			Collection<WrittingItemAdapter> values = mAdaptersMap.values();
			for (WrittingItemAdapter adapter : values) {
				adapter.clear();
			}
			if(mWrittingItemAdapter != null)
				mWrittingItemAdapter.clearCheck();
		}
	}
	
	/**
	 * Outer list adapter with one row per SortStudents group: a group name plus a grid of that
	 * group's students.
	 */
	public class StudentWorksAdapter extends BaseAdapter {
		
		private LayoutInflater mInflater;
		private List<SortStudents> sortStudents = new ArrayList<SortStudents>();
		private Context mContext;

		public StudentWorksAdapter(Context context, List<SortStudents> sortStudents) {
			this.mContext = context;
			// The caller's list is held by reference, so later changes to the model's groups show
			// up after notifyDataSetChanged.
			this.sortStudents = sortStudents;
			mInflater = LayoutInflater.from(context);
		}
		
		/**
		 * Unchecks every student in every group, skipping null groups and null students, then
		 * redraws. The per-group student list itself must be non-null.
		 */
		public void clearCheck(){
			for (SortStudents mSortStudents : sortStudents) {
				if(mSortStudents != null){
					List<ClassHeartBeatStudentBean> students = mSortStudents.getStudents();
					for (ClassHeartBeatStudentBean mStudent : students) {
						if(mStudent != null)
							mStudent.setCheck(false);
					}
				}
			}
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return sortStudents.size();
		}

		@Override
		public Object getItem(int position) {
			return sortStudents.get(position);
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(final int positionOut, View convertView, ViewGroup parent) {
			Holder holder = null;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.fragment_writting_item, null);
				holder = new Holder();
				holder.groupName = (TextView) convertView.findViewById(R.id.name_tv);
				holder.gridView = (MyGridView) convertView.findViewById(R.id.grid_view);
				convertView.setTag(holder);
			} else {
				holder = (Holder)convertView.getTag();
			}
			
			holder.groupName.setText(sortStudents.get(positionOut).getgName());
			
			// A new row view gets a grid adapter built with the current compare flag and
			// registered in mAdaptersMap. A recycled row's adapter is refilled with this
			// position's students instead.
			if(holder.gridView.getAdapter() == null){
				final WrittingItemAdapter adapter = new WrittingItemAdapter(sortStudents.get(positionOut).getStudents(), mContext, WrittingGetActivity.isCompared);
				holder.gridView.setAdapter(adapter);
				mAdaptersMap.put(positionOut, adapter);
			}else{
				WrittingItemAdapter adapter = (WrittingItemAdapter) holder.gridView.getAdapter();
				adapter.updateData(sortStudents.get(positionOut).getStudents(), WrittingGetActivity.isCompared);
			}
			
			// The listener is set again on every call, so the positionOut it captures always
			// matches the group the row now shows.
			holder.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					Log.v("tqs", "onItemClick");
					Debug.d(position + "Item的点击事件触发了");
					ClassHeartBeatStudentBean mStudentBean = sortStudents.get(positionOut).getStudents().get(position);
					if(!mStudentBean.isIsSubmit()){
						ToastUtil.showMessage(mContext, "该学生还未提交作品");
					}else if(WrittingGetActivity.isCompared){
						Debug.d("正在作品对比");
						Object tag = view.getTag();
						// The checkbox is reached through the grid cell's view holder tag; a cell
						// without that holder is ignored.
						if(tag instanceof WrittingItemAdapter.WrittingViewHolder){
							WrittingItemAdapter.WrittingViewHolder mHolder = (WrittingItemAdapter.WrittingViewHolder)tag;
							if(mHolder.mCheckBox.isChecked()){
								mHolder.mCheckBox.toggle();
							}else if(((WrittingGetActivity)mContext).getSelectedStudents() < 6){
								mHolder.mCheckBox.toggle();
							}else{
								ToastUtil.showMessage(mContext, "最多选择6个学生进行作品对比");
							}
						}
					}else{
						Debug.d("没有作品对比");
						String studentID = mStudentBean.getsId();
						String studentName = mStudentBean.getsName();
						mStudentBean.getgName();
						// The student id is sent as the JSON bytes of a ZoomInWriting command. The
						// enlargement screen opens only if sendData reports success.
						CommandData commandData = new CommandData(CommandProtocol.ZoomInWriting, new SendStudentId(studentID));
						boolean sendData = MainSocket.getSocket().sendData(new Gson().toJson(commandData).getBytes());
						if(sendData){
							Debug.d("放大学生作品"+studentID+"学生姓名"+studentName);
							// The break leaves only the inner loop, so the result is exact for
							// zero or one submitter, and above that it is only known to exceed 1.
							// Two groups with three submitters each give 3: the count reaches 2 in
							// the first group, then gains one in the second before breaking.
							int studentsNum = 0;// 用于统计交作品的学生数量
							int groupCount = sortStudents.size();
							for (int groupNum = 0; groupNum < groupCount; groupNum++) {
								int stuCount = sortStudents.get(groupNum).getStudents().size();
								for (int stuNum = 0; stuNum < stuCount; stuNum++) {
									if (sortStudents.get(groupNum).getStudents().get(stuNum).isIsSubmit()) {
										studentsNum++;
										if (studentsNum > 1) {
											break;
										}
									}
								}
							}
							// The name, the group name of the tapped row, and the submitter count
							// computed above are passed as extras.
							Intent mIntent = new Intent(getActivity(), WorksOfAmplificationActivity.class);
							mIntent.putExtra("stuName", studentName);// 学生姓名
							mIntent.putExtra("groupName", sortStudents.get(positionOut).getgName());// 小组名称
							mIntent.putExtra("stuNum", studentsNum);// 交作品的学生数量
							startActivity(mIntent);//访问WorksOfAmplificationActivity
						}
					}
				}
			});
			return convertView;
		}

		class Holder {
			TextView groupName;
			MyGridView gridView;
		}
	}
}
