package net.cylalix.app.eyu.ui.loacl.media.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;

import net.cylalix.app.eyu.R;
import net.cylalix.app.eyu.ui.work.WorkExtraUtil;
import net.cylalix.app.eyu.utils.DateUtil;
import net.cylalix.app.eyu.widget.SimpleViewHolder;

/**
 * One row per local audio file: its name, the time it was last written and its size.
 */
public class AudioListAdapter extends BaseAdapter {

	private Context mContext;
	private ArrayList<File> mFiles;

	/**
	 * The list is kept as passed, not copied: later changes to it show after notifyDataSetChanged.
	 */
	public AudioListAdapter(Context context, ArrayList<File> files) {
		mContext = context;
		mFiles = files;
	}

	public int getCount() {
		return mFiles.size();
	}

	public File getItem(int position) {
		return mFiles.get(position);
	}

	public long getItemId(int position) {
		// Ids are positions, so they do not follow a file when the list changes.
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		SimpleViewHolder viewHolder = SimpleViewHolder.get(mContext, convertView, parent, R.layout.audio_list_adapter);
		File file = mFiles.get(position);
		TextView tvName = viewHolder.getView(R.id.tv_name);
		TextView tvTime = viewHolder.getView(R.id.tv_time);
		TextView tvSize = viewHolder.getView(R.id.tv_size);
		tvName.setText(file.getName());
		// For a file that no longer exists, java.io.File gives 0 for both lastModified and length.
		tvTime.setText(DateUtil.getDateString(file.lastModified()));
		tvSize.setText(WorkExtraUtil.formetFileSize(file.length()));
		return viewHolder.getConvertView();
	}
}
