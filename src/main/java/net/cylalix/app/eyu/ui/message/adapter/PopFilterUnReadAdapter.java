/*
 * Supplies the rows of a three-entry notice filter list. Each row shows a fixed label and icon,
 * and the row whose label equals the title given to setTitle gets green text and its selected
 * icon, while the other rows get dark text and default icons.
 */
package net.cylalix.app.eyu.ui.message.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import net.cylalix.app.eyu.EyuApplication;
import net.cylalix.app.eyu.R;
import net.cylalix.app.eyu.entity.JyUser;

public class PopFilterUnReadAdapter extends BaseAdapter {

	private Context mContext;
	private JyUser mJyUser;
	private String mTitle;
	/**
	 * These icon arrays run parallel to read_status, so a row's position picks its label, default
	 * icon and selected icon together; all three must keep the same length and order.
	 */
	int[] icon_def = {R.drawable.all_message_def,R.drawable.read_message_def,R.drawable.unread_message_def};
	int[] icon_selected = {R.drawable.all_message_selected,R.drawable.read_message_selected,R.drawable.unread_message_selected};
	String[] read_status = {"全部通知","已读通知","未读通知"};

	public void setTitle(String title){
		mTitle = title;
	}

	public PopFilterUnReadAdapter(Context context) {
		mContext = context;
		mJyUser = (JyUser) EyuApplication.I.readObject("eyu.user");
	}

	public int getCount() {
		return read_status.length;
	}

	public Object getItem(int position) {
		return read_status[position];
	}

	public long getItemId(int position) {
		return 0;
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		// A new row is inflated only when no recycled view is passed in; the holder stored in the
		// tag saves repeated findViewById calls.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.pop_class_notify_adapter, null);
			holder.photoView = (ImageView) convertView
					.findViewById(R.id.btnchat);
			holder.senderuser = (TextView) convertView
					.findViewById(R.id.btnname);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.senderuser.setText(read_status[position]);

		// With a null or empty title, the colour and icon are left as the inflated or recycled
		// view already has them.
		if(!TextUtils.isEmpty(mTitle)){
			if(read_status[position].equals(mTitle)){
				holder.senderuser.setTextColor(Color.parseColor("#45c018"));
				holder.photoView.setImageResource(icon_selected[position]);
			}else{
				holder.senderuser.setTextColor(Color.parseColor("#212121"));
				holder.photoView.setImageResource(icon_def[position]);
			}
		}
		return convertView;
	}

	static class ViewHolder {
		public ImageView photoView;
		public TextView senderuser;
	}


}
