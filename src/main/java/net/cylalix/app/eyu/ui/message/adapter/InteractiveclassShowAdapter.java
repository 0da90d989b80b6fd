/*
 * Shows each ClassShowBean as one row holding its key as a label and its value with a unit: "分"
 * (points) for the "team" key, "次" (times) for any other key.
 */
package net.cylalix.app.eyu.ui.message.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import net.cylalix.app.eyu.R;
import net.cylalix.app.eyu.entity.ClassShowBean;

public class InteractiveclassShowAdapter extends BaseAdapter {
	private Context context;
	private List<ClassShowBean> list;

	public InteractiveclassShowAdapter(Context context, List<ClassShowBean> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list == null ? null : list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int index, View convertView, ViewGroup parent) {

		// The item is read before the row is set up, so every call, fresh or recycled, binds the
		// current position's data.
		final ClassShowBean item = list.get(index);

		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.class_show, null);
			viewHolder = new ViewHolder();
			viewHolder.typeName = (TextView) convertView
					.findViewById(R.id.class_show_name);
			viewHolder.number = (TextView) convertView
					.findViewById(R.id.class_show_number);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		viewHolder.typeName.setText(item.key);

		// Compared exactly and case-sensitively, so only the literal key "team" gets the points
		// unit.
		if (item.key.equals("team")) {
			viewHolder.number.setText(item.value + "分");
		} else {
			viewHolder.number.setText(item.value + "次");
		}

		return convertView;
	}

	private static class ViewHolder {
		TextView typeName;
		TextView number;
	}
}
