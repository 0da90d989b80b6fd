/*
 * Feeds a pinned-section list of groups. Positions named in the section list are header rows, and
 * the others are group rows with an avatar, a name and a state icon. View type, enabled state and
 * pinning all come from membership in that position list. getView inflates the layout for the type
 * once, keeps its views in a ViewHolder on the tag, and binds only the fields that layout
 * provides. Group avatars come from a local file, a drawable for open groups, or a default, and
 * are loaded by the ImageLoader singleton with group-icon placeholders.
 */
package net.cylalix.app.eyu.ui.contact.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.List;

import net.cylalix.app.eyu.R;
import net.cylalix.app.eyu.db.Contact;
import net.cylalix.app.eyu.widget.RoundedImageView;
import net.cylalix.app.eyu.widget.pinnedlistview.PinnedSectionListView;

public class GroupHeaderAdapter extends BaseAdapter implements PinnedSectionListView.PinnedSectionListAdapter {
	private static final int TYPE_ITEM = 0;
	private static final int TYPE_SECTION = 1;
	int mCurrentSectionPosition = 0;
	int mNextSectionPostion = 0;
	Context mContext;
	List<Contact> mListItems;
	/**
	 * Positions of header rows in mListItems, checked with contains on every type and enabled
	 * query.
	 */
	List<Integer> mListSectionPos;
	LayoutInflater mLayoutInflater;
	/**
	 * Two view types, matching the two values getItemViewType returns, so recycled views always
	 * come from the matching pool.
	 */
	private static final int TYPE_MAX_COUNT = 2;
	
	public GroupHeaderAdapter(Context context , List<Contact> list , List<Integer> sectionPos) {
		mContext = context;
		mListItems = list;
		mListSectionPos = sectionPos;
		mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	@Override
	public int getCount() {
		return mListItems.size();
	}
	
	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		// Headers are disabled, so only group rows respond to clicks.
		return !mListSectionPos.contains(position);
	}
	
	@Override
	public int getViewTypeCount() {
		return TYPE_MAX_COUNT;
	}
	
	@Override
	public int getItemViewType(int position) {
		return mListSectionPos.contains(position) ? TYPE_SECTION : TYPE_ITEM;
	}
	@Override
	public Object getItem(int position) {
		return mListItems.get(position);
	}
	
	@Override
	public long getItemId(int position) {
		return mListItems.get(position).hashCode();
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        Contact entry = (Contact)getItem(position);
        // The row layout fills headimg, state, name, dialNum and postName, and the header layout
        // fills only section. The untouched fields stay null, and the null checks below rely on
        // that.
        if (convertView == null)
        {
        	holder = new ViewHolder();
        	int type = getItemViewType(position);
        	switch (type)
        	{
        	case TYPE_ITEM:
        		convertView = mLayoutInflater.inflate(R.layout.contact_row_item, null);
        		holder.headimg = (RoundedImageView)convertView.findViewById(R.id.headimg);
        		holder.state = (ImageView)convertView.findViewById(R.id.stateIV);;
        		holder.name = (TextView) convertView.findViewById(R.id.name);;
        		holder.dialNum=(ImageButton) convertView.findViewById(R.id.dialNum);
        		holder.postName=(TextView) convertView.findViewById(R.id.postName);
        		break;
        	case TYPE_SECTION:
        		convertView = mLayoutInflater.inflate(R.layout.contact_section_item, null);
        		holder.section = (TextView) convertView.findViewById(R.id.section);;
        		break;
        	}
        	convertView.setTag(holder);
        }
        else
        {
        	holder = (ViewHolder) convertView.getTag();
        }
        // A header row uses the entry's name as its title.
        if (holder.section != null) {
			String sectionName = entry.getName();
			holder.section.setText(sectionName);
		}
        
        if (holder.name != null) {
        	holder.name.setText(entry.getName());
		}
        
        String _gPhoto = entry.getPhoto();
        String _showState=entry.getState();
        
        if (holder.headimg != null)
        {
        	boolean gisOpen = entry.getIsOpen();
			if (!TextUtils.isEmpty(_gPhoto)&&new File(_gPhoto).exists()) {
				_gPhoto="file://"+_gPhoto;
			}else if(gisOpen) {
				_gPhoto="drawable://"+R.drawable.contanct_group;
			}else {
				_gPhoto="drawable://ico_group";
			}
        	ImageLoader.getInstance().displayImage(_gPhoto, holder.headimg, displayOptions());
        }
        if (holder.state != null) {
        	
        	// State "1" shows the silence icon and "2" the forbid icon. An empty state or "0"
        	// hides the view, and any other value leaves the view as it was.
        	if (!TextUtils.isEmpty(_showState)&&!"0".equals(_showState)) {
				if("1".equals(_showState)){
					holder.state.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icon_silence));
					holder.state.setVisibility(View.VISIBLE);
				}else if("2".equals(_showState)){
					holder.state.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icon_forbid));
					holder.state.setVisibility(View.VISIBLE);
				
				}
			}else {
				holder.state.setVisibility(View.GONE);
			}
        	
		}
        
        return convertView;
		
	}
	
	public static class ViewHolder {
		public TextView section;
		public RoundedImageView headimg;
		public ImageView state;
		public TextView name;
		public ImageButton dialNum;
		public TextView postName;
    }
	
	/**
	 * Builds new options on each call: memory and disk caching, EXIF orientation, a view reset
	 * before loading, the group icon as placeholder while loading, for an empty URI and on
	 * failure, and RGB_565 decoding at 2 bytes per pixel.
	 */
	public DisplayImageOptions displayOptions(){
		DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
		builder
		    .cacheInMemory(true)
			.cacheOnDisk(true)
			.considerExifParams(true)
			.resetViewBeforeLoading(true)
			.showImageOnLoading(R.drawable.ico_group)
			.showImageForEmptyUri(R.drawable.ico_group)
			.showImageOnFail(R.drawable.ico_group)
			.bitmapConfig(Bitmap.Config.RGB_565);
		return builder.build();
	}
	@Override
	public boolean isItemViewTypePinned(int viewType) {
		// Only header rows are pinned.
		return TYPE_SECTION == viewType;
	}
}
