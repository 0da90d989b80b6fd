/*
 * List adapter for filter choices. It shows each ArchivesFilter's name, colours the entry whose
 * name equals the current title green and colours the rest dark grey.
 */
package net.cylalix.app.eyu.ui.archives.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import net.cylalix.app.eyu.R;
import net.cylalix.app.eyu.entity.ArchivesFilter;
import net.cylalix.app.eyu.utils.ViewHolder;

/**
 * 类描述：筛选界面适配器类，当前选中项高亮显示
 */
public class ArchivesFilterAdapter extends ArrayAdapter<ArchivesFilter>{

	private LayoutInflater mInflater;
	/**
	 * Name of the current filter, compared with each item's name.
	 */
	private String mTitle;
	
	public ArchivesFilterAdapter(Context context,List<ArchivesFilter> archives) {
		super(context, 0, archives);
		mInflater = LayoutInflater.from(context);
	}

	/**
	 * Does not redraw the list by itself; rows pick up the new title the next time getView runs.
	 */
	public void setTitle(String title) {
		mTitle = title;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ArchivesFilter mArchive = getItem(position);
		if(null == convertView){
			convertView = mInflater.inflate(R.layout.archives_item_filter, null);
		}
		
		TextView tv_name = ViewHolder.get(convertView, R.id.textView1);
		tv_name.setText(mArchive.getName());
		// Colours are assigned only while a non-empty title is set.
		if(!TextUtils.isEmpty(mTitle)){
			if(mArchive.getName().equals(mTitle)){
				tv_name.setTextColor(Color.parseColor("#45c018"));
			}else{
				tv_name.setTextColor(Color.parseColor("#212121"));
			}
		}
		return convertView;
	}
}
