package net.cylalix.app.eyu.ui.message.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Arrays;

import net.cylalix.app.eyu.R;
import net.cylalix.app.eyu.entity.ImagePackage;
import net.cylalix.app.eyu.entity.InteractiveClass;
import net.cylalix.app.eyu.ui.work.WorkExtraUtil;

/**
 * Teacher's board pictures: one image per comma-separated URL in the class's big-image field; a
 * tap opens them all in the picture viewer at the tapped one.
 */
public class InteractiveclassBoardAdapter extends BaseAdapter {
	/**
	 * Used both to inflate rows and to open the picture viewer on a tap.
	 */
	private Activity context;
	private String[] list;
	private InteractiveClass mInteractiveClass;

	public InteractiveclassBoardAdapter(Activity context, InteractiveClass interactiveClass) {
		this.context = context;
		this.mInteractiveClass = interactiveClass;
		// Split once, so the count is fixed for this adapter's life. bigImage must not be null. ""
		// splits to one empty entry, so the count is 1, not 0. A trailing comma is dropped: "a,b,"
		// gives 2.
		list = mInteractiveClass.getBigImage().split(",");
	}

	@Override
	public int getCount() {
		return list.length;
	}

	@Override
	public Object getItem(int position) {
		return list[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int index, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.list_item_interactiveclass_board, null);
			viewHolder = new ViewHolder();
			viewHolder.pic = (ImageView) convertView.findViewById(R.id.img_pic_board);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		ImageLoader.getInstance().displayImage(list[index], viewHolder.pic, displayOptions());
		// The listener is set on every bind so a recycled view doesn't keep the index it was first
		// bound with.
		viewHolder.pic.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ImagePackage imagePackage = new ImagePackage();
				// The viewer always gets every URL; index only picks the one it opens on.
				imagePackage.setUrls(new ArrayList<String>(Arrays.asList(list)));
				imagePackage.setTitle(mInteractiveClass.getTitle());
				WorkExtraUtil.openPic(context, imagePackage, index);
			}
		});
		return convertView;
	}

	static class ViewHolder {
		ImageView pic;
	}

	/**
	 * RGB_565 uses 2 bytes per pixel instead of 4, halving bitmap memory. resetViewBeforeLoading
	 * clears the recycled view's old picture while the new one loads.
	 */
	private DisplayImageOptions displayOptions() {
		return new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
				.considerExifParams(true).resetViewBeforeLoading(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
	}
}
