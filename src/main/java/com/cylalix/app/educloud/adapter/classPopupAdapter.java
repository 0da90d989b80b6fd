/*
 * Shows the class names from a ClassList as list rows, inflating layout_classitem once per row and
 * reusing its text view through a ViewHolder tag.
 */
package com.cylalix.app.educloud.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cylalix.app.educloud.entity.ClassItem;
import com.cylalix.app.educloud.entity.ClassList;
import com.cylalix.eduCloud.R;

public class classPopupAdapter extends BaseAdapter {
	private Context mContext;
	private ClassList mclassList;
	LayoutInflater mlayoutInflator;
	
	public classPopupAdapter(Context ctx,ClassList classlist) {
		mContext = ctx;
		mclassList = classlist;
		mlayoutInflator = LayoutInflater.from(mContext);
	}

	@Override
	public int getCount() {
		// The list is read from ClassList on every call, so changes to it show after
		// notifyDataSetChanged.
		return mclassList.getClassList().size();
	}

	@Override
	public Object getItem(int position) {
		return mclassList.getClassList().get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Only a freshly inflated row gets a new holder; a recycled row already carries one as its
		// tag, so the lookup below works for both.
		if (convertView == null) {
			convertView = mlayoutInflator.inflate(
					R.layout.layout_classitem, null);
			ViewHolder holder = new ViewHolder();
			holder.tvClassname = (TextView) convertView.findViewById(R.id.tvclassitem);
			convertView.setTag(holder);
		}
		ViewHolder holder = (ViewHolder) convertView.getTag();
		holder.tvClassname.setText(((ClassItem) mclassList.getClassList().get(position)).getClassName());
		return convertView;
	}
	
	static class ViewHolder {
		TextView tvClassname;
	}
}
