package com.cylalix.app.educloud.qrcodescan;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cylalix.eduCloud.R;

/**
 * Rows of the popup menu: one label each, with the icon of the same index where there is one.
 */
public class IconLabelPopupAdapter extends BaseAdapter {

	private Context mContext;
	private int[] mIcons;
	private String[] mLabels;

	public IconLabelPopupAdapter(Context context, int[] icons, String[] labels) {
		mContext = context;
		mIcons = icons;
		mLabels = labels;
	}

	@Override
	public int getCount() {
		// The row count follows the labels. The icons array may be shorter.
		return mLabels.length;
	}

	@Override
	public Object getItem(int position) {
		return mLabels[position];
	}

	@Override
	public long getItemId(int position) {
		// The id is simply the position.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.pop_adapter, parent, false);
		}
		ImageView icon = (ImageView) convertView.findViewById(R.id.img);
		// Visibility is set on every call because recycled rows keep the last state. INVISIBLE
		// keeps the icon's space, so labels stay aligned.
		if (position < mIcons.length) {
			icon.setImageResource(mIcons[position]);
			icon.setVisibility(View.VISIBLE);
		} else {
			icon.setVisibility(View.INVISIBLE);
		}
		((TextView) convertView.findViewById(R.id.name)).setText(mLabels[position]);
		return convertView;
	}
}
