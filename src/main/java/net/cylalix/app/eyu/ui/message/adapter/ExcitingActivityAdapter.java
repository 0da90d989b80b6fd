/*
 * Feeds a list of ExcitingActivity entries to a list widget, inflating one row layout per item and
 * recycling rows through a ViewHolder kept in each view's tag. Each row shows a formatted creation
 * time, the title, a large image loaded asynchronously, and the content text. Its "more" view
 * opens AppWebViewActivity with the item's URL, given a scheme if it lacks one and tagged with the
 * stored person id.
 */
package net.cylalix.app.eyu.ui.message.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import net.cylalix.app.eyu.EyuApplication;
import net.cylalix.app.eyu.EyuPreference;
import net.cylalix.app.eyu.R;
import net.cylalix.app.eyu.entity.ExcitingActivity;
import net.cylalix.app.eyu.ui.app.AppWebViewActivity;
import net.cylalix.app.eyu.utils.DateUtil;

public class ExcitingActivityAdapter extends BaseAdapter {
	private LayoutInflater mLayoutInflater;
	private List<ExcitingActivity> list;
	private Context context;

	public ExcitingActivityAdapter(Context context, List<ExcitingActivity> list) {
		this.context = context;
		this.list = list;
		mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the widget asks for no rows and getView never reads the
		// null list.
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
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Only a fresh row inflates and looks up its five child views; a recycled row reuses the
		// holder from its tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mLayoutInflater.inflate(R.layout.excitingactivity_item_content, null);
			holder.time = (TextView) convertView.findViewById(R.id.exciting_item_time_tv);
			holder.title = (TextView) convertView.findViewById(R.id.exciting_item_title);
			holder.pic = (ImageView) convertView.findViewById(R.id.exciting_item_pic);
			holder.text = (TextView) convertView.findViewById(R.id.exciting_item_text);
			holder.more = (TextView) convertView.findViewById(R.id.exciting_item_more);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final ExcitingActivity ea = list.get(position);
		holder.time.setText(DateUtil.getDateStr(context, ea.getCreateTime()));
		holder.title.setText(ea.getTitle());
		ImageLoader.getInstance().displayImage(ea.getActivityBigImgUrl(), holder.pic,
				EyuApplication.displayOptions(true, true));
		holder.text.setText(ea.getContent());

		// The listener is set again on every bind, so a recycled row opens the item it now shows,
		// not the one it showed before.
		holder.more.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(context, AppWebViewActivity.class);
				String url = ea.getUrl();
				// With no URL the click does nothing.
				if (url == null) {
					return;
				}
				if (!url.startsWith("http://") && !url.startsWith("https://")) {
					url = "http://" + url;
				}
				if (url.contains("?")) {
					url = url + "&personid=" + EyuPreference.I().getPersonId();
				} else {
					url = url + "?personid=" + EyuPreference.I().getPersonId();
				}
				i.putExtra("url", url);
				i.putExtra("title", ea.getTitle());
				i.putExtra("isExciting", true);
				i.putExtra("excitingActivity", ea);
				context.startActivity(i);
			}
		});
		return convertView;
	}

	/**
	 * Holds a row's child views so binding skips repeated findViewById lookups.
	 */
	private static class ViewHolder {
		TextView time;
		TextView title;
		ImageView pic;
		TextView text;
		TextView more;
	}

}
