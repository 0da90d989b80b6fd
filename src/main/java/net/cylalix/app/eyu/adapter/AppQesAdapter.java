/*
 * Lists ResourceEntity items as plain text rows showing each resource name, reusing the recycled
 * row when one is passed in.
 */
package net.cylalix.app.eyu.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import net.cylalix.app.eyu.R;
import net.cylalix.app.eyu.entity.ResourceEntity;

public class AppQesAdapter extends ArrayAdapter<ResourceEntity> {

	private LayoutInflater mInflater;
	public AppQesAdapter(Context context, List<ResourceEntity> objects) {
		super(context, 0, objects);
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ResourceEntity entity = getItem(position);
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.app_qes_item, null);
		}
		
		TextView tv_name=(TextView)convertView.findViewById(R.id.textView1);
		
		tv_name.setText(entity.getResourceName());
		
		return convertView;
	}
	

}
