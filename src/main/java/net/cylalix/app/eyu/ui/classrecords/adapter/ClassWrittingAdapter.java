/*
 * Shows each work record's preview image in a reused row. On tap, it opens every preview in the
 * picture viewer at the tapped position through WorkExtraUtil.openPic. The flow matches
 * ClassBoardAdapter except for the layout it inflates and the event key it reports.
 */
package net.cylalix.app.eyu.ui.classrecords.adapter;

import android.annotation.TargetApi;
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
import java.util.List;

import net.cylalix.app.eyu.R;
import net.cylalix.app.eyu.entity.ClassRecDetailInfo;
import net.cylalix.app.eyu.entity.ImagePackage;
import net.cylalix.app.eyu.ui.work.WorkExtraUtil;
import net.cylalix.app.eyu.utils.UmengEvent;

public class ClassWrittingAdapter extends BaseAdapter {

	private Activity context;
	/**
	 * Package-private and held by reference. getCount, getView and the tap handler all read this
	 * same list, so it must stay non-null.
	 */
	List<ClassRecDetailInfo.DataBean.ResListBean> mWrittingClass;

	public ClassWrittingAdapter(Activity context, List<ClassRecDetailInfo.DataBean.ResListBean> resList) {
		this.context = context;
		this.mWrittingClass = resList;
		// Each construction calls addClassRecordsEvent with this adapter's fixed key.
		UmengEvent.addClassRecordsEvent(context, "action_class_histiory_http_detail_childWork");
	}

	@Override
	public int getCount() {
		return mWrittingClass.size();
	}

	@Override
	public Object getItem(int position) {
		return mWrittingClass.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they shift when the list changes.
		return position;
	}

	@TargetApi(10)
	@Override
	public View getView(final int index, View convertView, ViewGroup parent) {
		final ViewHolder viewHolder;
		if (convertView == null) {
			// A null parent leaves the root's layout_ attributes unapplied.
			convertView = LayoutInflater.from(context).inflate(R.layout.list_item_interactiveclass_writting, null);
			viewHolder = new ViewHolder();
			viewHolder.pic = (ImageView) convertView.findViewById(R.id.img_pic_board);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		ClassRecDetailInfo.DataBean.ResListBean bean = mWrittingClass.get(index);
		// Options are rebuilt on every bind. Resetting before loading clears a recycled row's old
		// picture.
		ImageLoader.getInstance().displayImage(bean.getPreviewUrl(), viewHolder.pic, displayOptions(true, true));
		// Replacing the listener on every bind keeps the captured index tied to the item currently
		// shown.
		viewHolder.pic.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ArrayList<String> images = new ArrayList<String>();
				// URLs come from the whole list at tap time. Tapping the first of 3 rows opens 3
				// images at index 0.
				for (ClassRecDetailInfo.DataBean.ResListBean bean : mWrittingClass) {
					images.add(bean.getPreviewUrl());
				}
				ImagePackage imagePackage = new ImagePackage();
				imagePackage.setUrls(images);
				WorkExtraUtil.openPic(context, imagePackage, index);
			}
		});

		return convertView;
	}

	static class ViewHolder {
		ImageView pic;
	}

	/**
	 * Matches displayOptions except for the added webVideo(true), and is static.
	 */
	public static DisplayImageOptions displayVideoOptions(boolean saveInMemory, boolean saveLocal) {
		DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
		builder.cacheInMemory(saveInMemory);
		builder.cacheOnDisk(saveLocal);
		builder.considerExifParams(true);
		builder.bitmapConfig(Bitmap.Config.RGB_565);
		builder.webVideo(true);
		builder.resetViewBeforeLoading(true);
		return builder.build();
	}

	public DisplayImageOptions displayOptions(boolean saveInMemory, boolean saveLocal) {

		DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
		builder.cacheInMemory(saveInMemory);
		builder.cacheOnDisk(saveLocal);
		builder.considerExifParams(true);
		builder.resetViewBeforeLoading(true);
		// RGB_565 halves memory per pixel compared with ARGB_8888 and has no alpha.
		builder.bitmapConfig(Bitmap.Config.RGB_565);
		return builder.build();
	}


}
