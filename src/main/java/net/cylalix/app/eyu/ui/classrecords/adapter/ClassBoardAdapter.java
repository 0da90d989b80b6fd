/*
 * Shows each board record's preview image in a row that is reused through its ViewHolder tag,
 * loading the image with ImageLoader. Tapping an image gathers every preview URL in the list at
 * that moment and opens them in the picture viewer at the tapped position through
 * WorkExtraUtil.openPic. That call passes neither a screen key nor the bean list. Rows carry no
 * text, so getView only sets the image and the click listener.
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

public class ClassBoardAdapter extends BaseAdapter {

	private Activity context;
	private String[] resIds;
	private List<ClassRecDetailInfo.DataBean.ResListBean> mBoardList;

	/**
	 * boardList must be non-null because getCount reads its size. Construction also calls
	 * addClassRecordsEvent with this adapter's fixed event key.
	 */
	public ClassBoardAdapter(Activity context, List<ClassRecDetailInfo.DataBean.ResListBean> boardList) {
		this.context = context;
		this.mBoardList = boardList;
		UmengEvent.addClassRecordsEvent(context, "action_class_histiory_http_detail_blackborad");
	}

	@Override
	public int getCount() {
		return mBoardList.size();
	}

	@Override
	public Object getItem(int position) {
		return mBoardList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Positions serve as ids, so an item's id changes when items are inserted or removed
		// before it.
		return position;
	}

	@TargetApi(10)
	@Override
	public View getView(final int index, View convertView, ViewGroup parent) {
		final ViewHolder viewHolder;
		if (convertView == null) {
			// With a null parent, the root's layout_ attributes from the XML are ignored.
			convertView = LayoutInflater.from(context).inflate(R.layout.list_item_interactiveclass_board, null);
			viewHolder = new ViewHolder();
			viewHolder.pic = (ImageView) convertView.findViewById(R.id.img_pic_board);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		ClassRecDetailInfo.DataBean.ResListBean bean = mBoardList.get(index);
		// A fresh options object is built on each bind. Resetting the view before loading keeps a
		// recycled row from showing the previous item's image.
		ImageLoader.getInstance().displayImage(bean.getPreviewUrl(), viewHolder.pic, displayOptions(true, true));
		// The listener is replaced on every bind, so the captured index always matches the item
		// the row currently shows.
		viewHolder.pic.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ArrayList<String> images = new ArrayList<String>();
				// The URL list is built at tap time from the current list. With 4 items, tapping
				// the third opens 4 images at index 2.
				for (ClassRecDetailInfo.DataBean.ResListBean bean : mBoardList) {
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
	 * Same as displayOptions with webVideo(true) added, and static so no instance is needed.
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
		// RGB_565 uses two bytes per pixel and drops alpha.
		builder.bitmapConfig(Bitmap.Config.RGB_565);
		return builder.build();
	}


}
