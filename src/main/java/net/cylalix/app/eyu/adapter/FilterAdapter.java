package net.cylalix.app.eyu.adapter;

import java.util.List;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import net.cylalix.app.eyu.R;
import net.cylalix.app.eyu.entity.TeacherTeachEntity;

/**
 * Rows of the teacher's earlier teach choices: period, edition and volume.
 */
public class FilterAdapter extends ArrayAdapter<TeacherTeachEntity> {

	private final LayoutInflater mInflater;

	public FilterAdapter(Context context, List<TeacherTeachEntity> list) {
		// Resource 0 is never used, since getView inflates its own row layout.
		super(context, 0, list);
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.app_syn_filter_item, parent, false);
		}
		TeacherTeachEntity entity = getItem(position);
		TextView tv_class = (TextView) convertView.findViewById(R.id.tv_class);
		TextView tv_ver = (TextView) convertView.findViewById(R.id.tv_ver);
		TextView tv_info = (TextView) convertView.findViewById(R.id.tv_info);
		// A missing part shows empty text, so a recycled row never keeps the previous item's
		// names.
		tv_class.setText(entity.getPeriodEntity() == null ? "" : entity.getPeriodEntity().getName());
		tv_ver.setText(entity.getEditionEntity() == null ? "" : entity.getEditionEntity().getName());
		tv_info.setText(entity.getVolumeEntity() == null ? "" : entity.getVolumeEntity().getName());
		return convertView;
	}
}
