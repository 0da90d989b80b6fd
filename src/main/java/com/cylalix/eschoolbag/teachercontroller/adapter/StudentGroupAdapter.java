package com.cylalix.eschoolbag.teachercontroller.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cylalix.eschoolbag.teachercontroller.R;
import com.cylalix.eschoolbag.teachercontroller.bean.StudentGroup;
import com.cylalix.eschoolbag.teachercontroller.view.MyGridView;

import java.util.List;

/**
 * Pupil groups, each with the grid of its pupils to monitor.
 */
public class StudentGroupAdapter extends BaseAdapter {

	private Context mContext;
	private List<StudentGroup> groups;
	private LayoutInflater mInflater;

	public StudentGroupAdapter(Context context, List<StudentGroup> groups) {
		mContext = context;
		this.groups = groups;
		mInflater = LayoutInflater.from(mContext);
	}

	@Override
	public int getCount() {
		return groups.size();
	}

	@Override
	public Object getItem(int position) {
		return groups.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			// With a null parent, the root layout params of the item layout are dropped.
			convertView = mInflater.inflate(R.layout.student_all_group_item, null);
			holder = new Holder();
			holder.groupName = (TextView) convertView.findViewById(R.id.group_name);
			holder.gridView = (MyGridView) convertView.findViewById(R.id.grid_view);
			// The holder is kept on the row so a recycled row skips the findViewById lookups.
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		StudentGroup group = groups.get(position);
		holder.groupName.setText(group.getGroupName());
		// A recycled row keeps its grid adapter, so only the pupils are swapped in and no new
		// adapter is built per bind.
		if (holder.gridView.getAdapter() != null) {
			((StudentGridAdapter) holder.gridView.getAdapter()).updateData(group.getStudents());
		} else {
			holder.gridView.setAdapter(new StudentGridAdapter(mContext, group.getStudents()));
		}
		return convertView;
	}

	class Holder {
		TextView groupName;
		MyGridView gridView;
	}
}
