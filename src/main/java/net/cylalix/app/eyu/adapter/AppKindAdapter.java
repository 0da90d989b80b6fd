/*
 * Shows one grid or list cell per TeachKind, with its image loaded by URL, its view count and its
 * type name, reusing recycled views.
 */
package net.cylalix.app.eyu.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import net.cylalix.app.eyu.EyuApplication;
import net.cylalix.app.eyu.R;
import net.cylalix.app.eyu.entity.TeachKind;

public class AppKindAdapter  extends ArrayAdapter<TeachKind> {

	private LayoutInflater mInflater;
	public AppKindAdapter(Context context, List<TeachKind> teachKinds) {
		super(context, 0, teachKinds);
		mInflater=LayoutInflater.from(context);
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TeachKind teach=getItem(position);

		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.app_kind_item, null);
		}

		ImageView iv_logo=(ImageView)convertView.findViewById(R.id.iv_logo);
		TextView tv_count=(TextView)convertView.findViewById(R.id.tv_is_view);
		TextView tv_name=(TextView)convertView.findViewById(R.id.tv_name);
		
		ImageLoader.getInstance().displayImage(teach.getTypeImage(), iv_logo, EyuApplication.displayOptions(true, true));
		String num=teach.getIsViewSum();
		// A missing or empty count is shown as "0", and the count view is always made visible.
		if(!TextUtils.isEmpty(num)){
			tv_count.setText(num);
		}else{
			tv_count.setText("0");
		}
		tv_count.setVisibility(View.VISIBLE);
		tv_name.setText(teach.getTypeName());
		
		return convertView;
	}

}
