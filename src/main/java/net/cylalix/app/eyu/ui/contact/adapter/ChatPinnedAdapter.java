/*
 * Feeds a PinnedSectionListView of chat contacts in which some positions are letter headers and
 * the rest are people. The caller passes a flat contact list plus the list of positions that are
 * headers. getItemViewType, isEnabled and isItemViewTypePinned all come from membership in that
 * position list, so header rows cannot be clicked and are the rows the list pins. getView inflates
 * one of two layouts per type, caches its views in a ViewHolder, and fills whichever holder fields
 * exist, loading avatars through the shared ImageLoader singleton.
 */
package net.cylalix.app.eyu.ui.contact.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import net.cylalix.app.eyu.R;
import net.cylalix.app.eyu.db.Contact;
import net.cylalix.app.eyu.utils.HttpActions;
import net.cylalix.app.eyu.widget.RoundedImageView;
import net.cylalix.app.eyu.widget.pinnedlistview.PinnedSectionListView;

public class ChatPinnedAdapter extends BaseAdapter implements PinnedSectionListView.PinnedSectionListAdapter {
	private static final int TYPE_ITEM = 0;
	private static final int TYPE_SECTION = 1;
	private Context mContext;
	private List<Contact> mListItems;
	/**
	 * Positions in mListItems that are section headers. Each lookup is a linear contains scan, so
	 * its cost grows with the number of headers.
	 */
	private List<Integer> mListSectionPos;
	private LayoutInflater mLayoutInflater;
	/**
	 * Must equal the number of distinct values getItemViewType returns, so ListView keeps a
	 * separate recycle pool per type and a recycled view always matches its row's layout.
	 */
	private static final int TYPE_MAX_COUNT = 2;
	
	public ChatPinnedAdapter(Context context , List<Contact> list , List<Integer> sectionPos) {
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
		// Header rows are disabled so taps on them are ignored. Because areAllItemsEnabled returns
		// false, ListView asks this per position.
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
        
        // The person id is appended to the head-image URL below, and an empty id skips the avatar
        // load.
        String headUrl=entry.getPersonId();
        
        // A new view is built only when ListView has none to recycle. The type switch fills just
        // the holder fields of that layout and leaves the others null, and the null checks below
        // use that to tell header rows from person rows.
        if (convertView == null)
        {
                holder = new ViewHolder();
                int type = getItemViewType(position);
                switch (type)
                {
                    case TYPE_ITEM:
                            convertView = mLayoutInflater.inflate(R.layout.contact_child_item, null);
                            holder.headimg = (RoundedImageView)convertView.findViewById(R.id.headimg);
                            holder.name = (TextView) convertView.findViewById(R.id.name);;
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
        // Header rows show the contact's index letter. When that letter is empty or "#", the
        // contact's name is shown instead: a zimu of "#" with the name "Other" displays "Other".
        if (holder.section != null) {
        	String sectionName = entry.getZimu();
        	if(TextUtils.isEmpty(sectionName) || sectionName.equals("#")){
        		sectionName = entry.getName();
        	}
			holder.section.setText(sectionName);
		}
        
        if (holder.headimg != null && !TextUtils.isEmpty(headUrl))
        {
        	ImageLoader.getInstance().displayImage(HttpActions.QUERYHEADBYID+headUrl, holder.headimg, displayOptions());
        }
        String titleName = entry.getName();
        String userType = entry.getUserType();
        if (holder.name != null) {  
        	holder.name.setText(titleName);
        	// Types "0" and "1" both put the teacher icon to the right of the name, and "2" puts
        	// the parent icon there. Any other value, or an empty one, sets no drawable here, so
        	// the row keeps whatever drawable it already had.
        	if (!TextUtils.isEmpty(userType)) {
        		if("0".equals(userType)){
        			holder.name.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ico_teacher, 0);
        		}else if("1".equals(userType)){
        			holder.name.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ico_teacher, 0);
        		}else if("2".equals(userType)){
        			holder.name.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ico_parent, 0);
        		}
			}
		}
        return convertView;
		
	}
	
	public static class ViewHolder {
		public TextView section;
		public RoundedImageView headimg;
		public TextView name;
    }
	
	/**
	 * Shared image options: cache in memory and on disk, honour EXIF rotation, clear the view
	 * before each load, and show the small default avatar while loading, for an empty URI and on
	 * failure. RGB_565 decodes at 2 bytes per pixel instead of 4.
	 */
	public static DisplayImageOptions displayOptions(){
		DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
		builder
		    .cacheInMemory(true)
			.cacheOnDisk(true)
			.considerExifParams(true)
			.resetViewBeforeLoading(true)
			.showImageOnLoading(R.drawable.ico_user_default_small)
			.showImageForEmptyUri(R.drawable.ico_user_default_small)
			.showImageOnFail(R.drawable.ico_user_default_small)
			.bitmapConfig(Bitmap.Config.RGB_565);
			
		return builder.build();
	}
	@Override
	public boolean isItemViewTypePinned(int viewType) {
		// Only header rows are pinned.
		return TYPE_SECTION == viewType;
	}
	
	/**
	 * Replaces only the contacts and keeps the header positions, so callers must pass a list whose
	 * headers sit at the same positions. notifyDataSetChanged then redraws the list.
	 */
	public void setList(List<Contact> items) {
		mListItems = items;
		notifyDataSetChanged();
	}
}
