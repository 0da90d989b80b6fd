package net.cylalix.app.eyu.ui.loacl.media.photo;

import java.util.ArrayList;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import net.cylalix.app.eyu.R;
import net.cylalix.app.eyu.widget.SimpleViewHolder;

/**
 * Picture grid of the gallery. Cell 0 is the take-photo entry that addAll inserts, cells from 1 on
 * are pictures; in multiple-pick mode each picture has a check mark that follows
 * ImageUtils.sImageItems.
 */
public class GalleryAdapter extends BaseAdapter {

	private static final int TYPE_CAMERA = 0;
	private static final int TYPE_IMAGE = 1;

	private final ArrayList<ImageItem> data = new ArrayList<ImageItem>();
	private final LayoutInflater infalter;
	private final Context mContext;
	private final ImageLoader mImageLoader;
	private boolean isActionMultiplePick;
	private OnItemCheckListener mOnItemCheckListener;

	public GalleryAdapter(Context c, ImageLoader imageLoader) {
		infalter = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mContext = c;
		mImageLoader = imageLoader;
		// Clears the whole memory cache of the given loader, not just pictures of this grid;
		// addAll clears it again.
		mImageLoader.clearMemoryCache();
	}

	public void setOnItemCheckListener(OnItemCheckListener onItemCheckListener) {
		this.mOnItemCheckListener = onItemCheckListener;
	}

	public void setMultiplePick(boolean isMultiplePick) {
		this.isActionMultiplePick = isMultiplePick;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public ImageItem getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void addAll(ArrayList<ImageItem> files) {
		mImageLoader.clearMemoryCache();
		data.clear();
		// The placeholder for the take-photo cell has a null path. Every loop over pictures starts
		// at 1 to skip it.
		data.add(new ImageItem());
		if (files != null) {
			data.addAll(files);
		}
		for (int i = 1; i < data.size(); i++) {
			ImageItem item = data.get(i);
			// Picked flags are rebuilt from sImageItems by path, so picks survive a reload of the
			// album.
			item.setSelected(ImageUtils.sImageItems.contains(item));
		}
		notifyDataSetChanged();
	}

	public void selectAll(boolean selection) {
		// Only the flags change; sImageItems is left as is, so the next addAll resets the flags
		// from it.
		for (int i = 1; i < data.size(); i++) {
			data.get(i).setSelected(selection);
		}
		notifyDataSetChanged();
	}

	/**
	 * Marks the picture with the same path as the given one as picked.
	 */
	public void updateSelection(ImageItem imageItem) {
		// Sets the flag but never clears it and does not notify; callers must call
		// notifyDataSetChanged to show it.
		for (int i = 1; i < data.size(); i++) {
			if (data.get(i).equals(imageItem)) {
				data.get(i).setSelected(true);
			}
		}
	}

	@Override
	public int getViewTypeCount() {
		// Two view types keep the camera cell's view from being recycled into a picture cell,
		// where the ViewHolder tag is expected.
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		return position == 0 ? TYPE_CAMERA : TYPE_IMAGE;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (getItemViewType(position) == TYPE_CAMERA) {
			SimpleViewHolder viewHolder = SimpleViewHolder.get(mContext, convertView, parent,
					R.layout.gallery_item_camera);
			ImageView icon = (ImageView) viewHolder.getView(R.id.icon);
			TextView text = (TextView) viewHolder.getView(R.id.text);
			icon.setImageResource(R.drawable.ico_gallery_camera);
			text.setText("拍摄照片");
			return viewHolder.getConvertView();
		}
		final ViewHolder holder;
		if (convertView == null) {
			convertView = infalter.inflate(R.layout.gallery_item, null);
			holder = new ViewHolder();
			holder.imgQueue = (ImageView) convertView.findViewById(R.id.imgQueue);
			holder.imgQueueMultiSelected = (ImageView) convertView
					.findViewById(R.id.imgQueueMultiSelected);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final ImageItem item = data.get(position);
		if (isActionMultiplePick) {
			holder.imgQueueMultiSelected.setVisibility(View.VISIBLE);
			// Set on every bind because recycled views must capture this position and item, not
			// those of an earlier row.
			holder.imgQueueMultiSelected.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mOnItemCheckListener != null) {
						// The listener is expected to update sImageItems. The flag is then read
						// back from that list rather than toggled, and without a listener a tap
						// does nothing.
						mOnItemCheckListener.onCheck(position, item);
						item.setSelected(ImageUtils.sImageItems.contains(item));
						showSelection(holder, item);
					}
				}
			});
		} else {
			holder.imgQueueMultiSelected.setVisibility(View.GONE);
			holder.imgQueueMultiSelected.setOnClickListener(null);
		}
		showSelection(holder, item);
		holder.imgQueue.setTag(position);
		// The wrapper gives the loader a decode size even before the cell is laid out.
		mImageLoader.displayImage("file://" + item.getPath(),
				new GalleryImageViewAware(holder.imgQueue), ImageUtils.displayOptions());
		return convertView;
	}

	private void showSelection(ViewHolder holder, ImageItem item) {
		// Picks are drawn only in multiple-pick mode, whatever the item's flag.
		boolean selected = isActionMultiplePick && item.isSelected();
		holder.imgQueueMultiSelected.setSelected(selected);
		if (selected) {
			// ARGB 0x77 black, about 47% opacity, darkens a picked picture.
			holder.imgQueue.setColorFilter(Color.parseColor("#77000000"));
		} else {
			holder.imgQueue.clearColorFilter();
		}
	}

	private static class ViewHolder {
		ImageView imgQueue;
		ImageView imgQueueMultiSelected;
	}

	public interface OnItemCheckListener {
		void onCheck(int position, ImageItem image);
	}
}
