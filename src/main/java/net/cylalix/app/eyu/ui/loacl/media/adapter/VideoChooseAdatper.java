/*
 * Backs a grid in which position 0 is a fixed "record video" camera tile and each later position
 * is a video from the list given to addAll, drawn with a thumbnail, file size and duration.
 * Tapping a video's select area first notifies the registered listener. It then toggles the item's
 * selected flag only if VideoUtils.sImageItems already contains the item or holds fewer than
 * VideoChooseActivity.mLimit entries. That check reads the shared list after the listener has run.
 * Selection lives on the ImageItem objects, so it survives view recycling and getSelected collects
 * it.
 */
package net.cylalix.app.eyu.ui.loacl.media.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;

import net.cylalix.app.eyu.R;
import net.cylalix.app.eyu.ui.loacl.media.photo.GalleryImageViewAware;
import net.cylalix.app.eyu.ui.loacl.media.photo.ImageItem;
import net.cylalix.app.eyu.ui.loacl.media.video.VideoChooseActivity;
import net.cylalix.app.eyu.ui.loacl.media.video.VideoUtils;
import net.cylalix.app.eyu.ui.resources.ResourcesClassficationChooseActivity;
import net.cylalix.app.eyu.widget.SimpleViewHolder;

public class VideoChooseAdatper extends BaseAdapter {

	/**
	 * View type codes from getItemViewType; Android adapters require them to lie in
	 * 0..getViewTypeCount()-1, here 0 and 1.
	 */
	private static final int TYPE_CAMERA = 0;
    private static final int TYPE_VIDEO = 1;
	
	private OnItemCheckListener mOnItemCheckListener;

	/**
	 * After addAll, index 0 holds an empty placeholder for the camera tile, so each video's index
	 * in this list equals its adapter position.
	 */
	private ArrayList<ImageItem> data = new ArrayList<>();
	private LayoutInflater infalter;
	private Context mContext;
	private ImageLoader mImageLoader;

	public void setOnItemCheckListener(OnItemCheckListener onItemCheckListener) {
		this.mOnItemCheckListener = onItemCheckListener;
	}

	public VideoChooseAdatper(Context c, ImageLoader imageLoader) {
		infalter = (LayoutInflater) c
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mContext = c;
		mImageLoader = imageLoader;
		clearCache();
	}

	public int getCount() {
		return data.size();
	}

	/**
	 * Returns the item at that index directly, so position 0 yields the camera placeholder.
	 */
	public ImageItem getItem(int position) {
		return data.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * Scans every entry, the placeholder included, and returns a new list of the same item
	 * objects; the list is empty when nothing is flagged, never null.
	 */
	public ArrayList<ImageItem> getSelected() {
		ArrayList<ImageItem> dataT = new ArrayList<ImageItem>();

		for (int i = 0; i < data.size(); i++) {
			if (data.get(i).isSelected()) {
				dataT.add(data.get(i));
			}
		}

		return dataT;
	}

	/**
	 * Example: three files give a count of 4, with the video at files[i] shown at position i+1;
	 * null files leave only the camera tile.
	 */
	public void addAll(ArrayList<ImageItem> files) {
		try {
			clearCache();
			data.clear();
			
			// 添加摄像功能图标
			data.add(new ImageItem());
			
			if (files != null)
				data.addAll(files);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Runs even after a caught exception, so the grid redraws from whatever data now holds.
		notifyDataSetChanged();
	}
	
	@Override
	public int getViewTypeCount() {
	    return 2;
	}

	@Override
	public int getItemViewType(int position) {
	    return position == 0 ? TYPE_CAMERA : TYPE_VIDEO;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		if (getItemViewType(position) == TYPE_CAMERA) {
			// The camera tile uses its own layout; because it has a separate view type, the list
			// never hands a video row's view to this branch.
			SimpleViewHolder viewHolder = SimpleViewHolder.get(mContext, convertView, parent, R.layout.gallery_item_camera);
			ImageView icon = (ImageView) viewHolder.getView(R.id.icon);
	        TextView text = (TextView) viewHolder.getView(R.id.text);
	        icon.setImageResource(R.drawable.ico_gallery_video);
	        text.setText("点击录像");
			return viewHolder.getConvertView();
		} else {
			final ViewHolder holder;
			
			if (convertView == null) {
				convertView = infalter.inflate(
						R.layout.layout_video_choose_item, null);
				holder = new ViewHolder();
				holder.imgQueue = (ImageView) convertView
						.findViewById(R.id.imgQueue);
				holder.selectLL = (LinearLayout) convertView
						.findViewById(R.id.select_ll);
				holder.imgQueueMultiSelected = (ImageView) convertView
						.findViewById(R.id.imgQueueMultiSelected);
				holder.tvFilesize = (TextView) convertView
						.findViewById(R.id.tv_filesize);
				holder.tvDuration = (TextView) convertView
						.findViewById(R.id.tv_duration);

				holder.layoutBottom = (FrameLayout) convertView
						.findViewById(R.id.layout_bottom);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			ImageItem videoItem = getItem(position);
			File file = new File(videoItem.getPath());
			// The size and duration strip shows only when the file exists and the duration is
			// positive; hiding it otherwise stops a recycled row from keeping the previous video's
			// text.
			if (file.exists() && videoItem.getDuration() > 0) {
				// 这是视频，将文件大小显示出来
				holder.layoutBottom.setVisibility(View.VISIBLE);
				holder.tvFilesize.setText(ResourcesClassficationChooseActivity
						.getDataSize(file.length()));
				holder.tvDuration.setText(ResourcesClassficationChooseActivity
						.getDataTime(videoItem.getDuration()));
			} else {
				holder.layoutBottom.setVisibility(View.GONE);
			}
			
			final ViewHolder holder1 = holder;
			// The listener is replaced on each bind, so the position it captures always matches
			// the row now shown.
			holder.selectLL.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (mOnItemCheckListener != null) {
						mOnItemCheckListener.onCheck(position, data.get(position));
						// Example: with mLimit 3 and three other videos already listed, tapping a
						// new video leaves its flag unchanged, while tapping a listed video still
						// toggles it, so deselection always works.
						if(VideoUtils.sImageItems.contains(data.get(position))
								||VideoUtils.sImageItems.size() < VideoChooseActivity.mLimit){
							data.get(position).setSelected(
									!data.get(position).isSelected());
							holder1.imgQueueMultiSelected.setSelected(data
									.get(position).isSelected());
							if(data.get(position).isSelected()){
								// "#77000000" is semi-transparent black, dimming the thumbnail of
								// a selected video.
								holder1.imgQueue.setColorFilter(Color.parseColor("#77000000"));
							}else{
								holder1.imgQueue.setColorFilter(null);
							}
						}
						
					}
				}
			});

			// The tint is set again from the model on every bind, so a recycled view never shows
			// another item's state.
			if (data.get(position).isSelected()) {
				holder.imgQueue.setColorFilter(Color.parseColor("#77000000"));
			}else{
				holder.imgQueue.setColorFilter(null);
			}
			
			try {
				holder.imgQueueMultiSelected.setSelected(data.get(position).isSelected());
				holder.imgQueue.setTag(position);
				GalleryImageViewAware imageAware = new GalleryImageViewAware(holder.imgQueue);
				// Uses the stored thumbnail path with a file URI prefix when one exists; otherwise
				// it passes the video's own absolute path together with VideoUtils display
				// options.
				if (data.get(position).getmThumbPath() != null
						&& !TextUtils.isEmpty(data.get(position).getmThumbPath())) {
					ImageLoader.getInstance().displayImage("file:///"+data.get(position).getmThumbPath(),
							imageAware);
				}else{
					String path=data.get(position).getPath();
					File f =new File(path);
					ImageLoader.getInstance().displayImage(f.getAbsolutePath(),
							imageAware,VideoUtils.displayOptions());
				}
			} catch (Exception e) {
				// A failure while binding the image is printed, and the row is still returned
				// without a new image request.
				e.printStackTrace();
			}

			return convertView;
		}

	}
	
	public void clearCache() {
		mImageLoader.clearMemoryCache();
	}
	
	/**
	 * Unlike addAll, this removes the camera placeholder too, so the count drops to 0 and no
	 * camera tile shows until addAll runs again.
	 */
	public void clear() {
		data.clear();
		notifyDataSetChanged();
	}

	/**
	 * Caches the view lookups for video rows only; camera tiles go through SimpleViewHolder.
	 */
	private static class ViewHolder {
		ImageView imgQueue;
		ImageView imgQueueMultiSelected;
		LinearLayout selectLL;
		FrameLayout layoutBottom;
		TextView tvFilesize;
		TextView tvDuration;
	}

	/**
	 * Called on each tap of a video's select area, before its selected flag may change, with the
	 * adapter position and the item.
	 */
	public interface OnItemCheckListener {
		void onCheck(int position, ImageItem item);
	}
}
