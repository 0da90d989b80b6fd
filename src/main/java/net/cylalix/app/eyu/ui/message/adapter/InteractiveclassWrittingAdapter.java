/*
 * Shows the interactive class's comma-separated big-image URLs as one image row per URL. Tapping a
 * row opens the picture viewer with the full URL list, the class title and the tapped index, so
 * the viewer can page between all images. Images load with memory and disk caching through the
 * shared ImageLoader.
 */
package net.cylalix.app.eyu.ui.message.adapter;

import android.annotation.TargetApi;
import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import net.cylalix.app.eyu.R;
import net.cylalix.app.eyu.entity.ImagePackage;
import net.cylalix.app.eyu.entity.InteractiveClass;
import net.cylalix.app.eyu.ui.work.WorkExtraUtil;

public class InteractiveclassWrittingAdapter extends BaseAdapter {
	private Activity context;
	private String[] list;
	InteractiveClass mInteractiveClass;

	public InteractiveclassWrittingAdapter(Activity context,
			InteractiveClass interactiveClass) {
		this.context = context;
		this.mInteractiveClass = interactiveClass;
		// Each comma-separated entry becomes one row, so "a.jpg,b.jpg" gives two rows whose index
		// matches the viewer index passed on tap.
		list = this.mInteractiveClass.getBigImage().split(",");
	}

	@Override
	public int getCount() {
		// The count equals the number of split entries. After the constructor, the array comes
		// from split.
		return list == null ? 1 : list.length;
	}

	@Override
	public Object getItem(int position) {
		// Returns the whole class for every position, not the URL at that position.
		return list == null ? mInteractiveClass : mInteractiveClass;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@TargetApi(Build.VERSION_CODES.GINGERBREAD_MR1)
	@Override
	public View getView(final int index, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.list_item_interactiveclass_writting, null);
			viewHolder = new ViewHolder();
			viewHolder.pic = (ImageView) convertView
					.findViewById(R.id.img_pic_board);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// resetViewBeforeLoading in these options clears a recycled ImageView first, so the
		// previous row's picture does not show while the new URL loads.
		ImageLoader.getInstance().displayImage(list[index], viewHolder.pic,
				displayOptions(true, true));
		viewHolder.pic.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// A fresh list is copied from the array on each tap and handed to the viewer
				// inside an ImagePackage.
				ArrayList<String> images = new ArrayList<String>();
				for (String strImage : list) {
					images.add(strImage);
				}

				ImagePackage imagePackage = new ImagePackage();
				imagePackage.setUrls(images);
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
	 * Same settings as displayOptions, plus the webVideo flag. RGB_565 uses 2 bytes per pixel
	 * instead of 4, trading the alpha channel for memory.
	 */
	public static DisplayImageOptions displayVideoOptions(boolean cacheInMemory, boolean cacheOnDist) {
		DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
		builder.cacheInMemory(cacheInMemory);
		builder.cacheOnDisk(cacheOnDist);
		builder.considerExifParams(true);
        builder.bitmapConfig(Bitmap.Config.RGB_565);
		builder.webVideo(true);
        builder.resetViewBeforeLoading(true);
		return builder.build();
	}

	/**
	 * Options for the board images: caching as requested, EXIF rotation honoured, view reset
	 * before loading, and RGB_565 decoding.
	 */
	public DisplayImageOptions displayOptions(boolean cacheInMemory, boolean cacheOnDist) {
		DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
		builder.cacheInMemory(cacheInMemory);
		builder.cacheOnDisk(cacheOnDist);
		builder.considerExifParams(true);
        builder.resetViewBeforeLoading(true);
        builder.bitmapConfig(Bitmap.Config.RGB_565);
		return builder.build();
	}


}
