/*
 * Lists ResourceEntity items with a file-type icon and the resource name as title. The icon is
 * chosen from the name's ending, and the description line is always cleared.
 */
package net.cylalix.app.eyu.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import net.cylalix.app.eyu.R;
import net.cylalix.app.eyu.entity.ResourceEntity;

public class AppSynAdapter extends ArrayAdapter<ResourceEntity> {

	private LayoutInflater mInflater;

	public AppSynAdapter(Context context, List<ResourceEntity> list) {
		super(context, 0, list);
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ResourceEntity entity = getItem(position);

		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.app_syn_item, null);
		}

		ImageView iv_icon = (ImageView) convertView.findViewById(R.id.iv_icon);
		TextView tv_title = (TextView) convertView.findViewById(R.id.tv_title);
		TextView tv_des = (TextView) convertView.findViewById(R.id.tv_des);
		int id = R.drawable.icon_default;// 默认图标

		// The checks run in order and are case-sensitive. For example, "lesson.docx" gets the Word
		// icon, while "clip.MP4" or "notes.pdf" keep the default icon.
		String name = entity.getResourceName();
		if (name.endsWith("mp4")) {// 视频
			id = R.drawable.icon_video;
		} else if (name.endsWith("doc")||name.endsWith("docx")) {
			id = R.drawable.icon_word;
		} else if (name.endsWith("ppt")||name.endsWith("pptx")) {
			id = R.drawable.icon_ppt;
		} else if (name.endsWith("xls")||name.endsWith("xlsx")) {
			id = R.drawable.icon_excel;
		}
		iv_icon.setImageResource(id);
		tv_title.setText(entity.getResourceName());
		tv_des.setText("");

		return convertView;
	}

}
