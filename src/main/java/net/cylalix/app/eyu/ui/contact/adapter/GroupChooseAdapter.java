/*
 * Backs a pinned-section list for choosing contacts or groups, with header rows at the given
 * section positions and selectable rows everywhere else. A fourth list, setList, holds the entries
 * already chosen, and getView checks each row against it to draw the checkbox state. Row type,
 * enabled state and pinning all come from membership in the section positions. Each type inflates
 * its own layout, whose views are cached in a ViewHolder on the view's tag. Avatars come from a
 * local file path when that file exists, and otherwise from a drawable URI, through the
 * ImageLoader singleton.
 */
package net.cylalix.app.eyu.ui.contact.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.List;

import net.cylalix.app.eyu.R;
import net.cylalix.app.eyu.db.Contact;
import net.cylalix.app.eyu.widget.RoundedImageView;
import net.cylalix.app.eyu.widget.pinnedlistview.PinnedSectionListView;

public class GroupChooseAdapter extends BaseAdapter  implements PinnedSectionListView.PinnedSectionListAdapter {
	private static final int TYPE_ITEM = 0;
	private static final int TYPE_SECTION = 1;
	int mCurrentSectionPosition = 0;
	int mNextSectionPostion = 0;
	Context mContext;
	List<Contact> mListItems;
	List<Integer> mListSectionPos;
	LayoutInflater mLayoutInflater;
	private static final int TYPE_MAX_COUNT = 2;
	/**
	 * Contacts currently chosen. The adapter only reads this list, so a change made by the caller
	 * shows once the adapter is refreshed.
	 */
	List<Contact> setList;
	
	public GroupChooseAdapter(Context context , List<Contact> list , List<Integer> sectionPos, List<Contact> setList) {
		mContext = context;
		mListItems = list;
		mListSectionPos = sectionPos;
		this.setList = setList;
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
        // Only the fields of the inflated layout are set and the rest stay null, so the null
        // checks below pick what to bind. ListView recycles views per type, so a reused view's
        // holder matches its row.
        if (convertView == null)
        {
        	holder = new ViewHolder();
        	int type = getItemViewType(position);
        	switch (type)
        	{
        	case TYPE_ITEM:
        		convertView = mLayoutInflater.inflate(R.layout.choose_row_item, null);
        		holder.headimg = (RoundedImageView)convertView.findViewById(R.id.headimg);
        		holder.name = (TextView) convertView.findViewById(R.id.name);;
        		holder.cb=(CheckBox)convertView.findViewById(R.id.cb);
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
        if (holder.section != null) {
			// Header rows here show the contact's name as the section title.
			String sectionName = entry.getName();
			holder.section.setText(sectionName);
		}
        
        if (holder.name != null) {
        	holder.name.setText(entry.getName());
		}
        
        String _gPhoto = entry.getPhoto();
        
        
        if (holder.headimg != null)
        {
        	boolean gisOpen = entry.getIsOpen();
			if (!TextUtils.isEmpty(_gPhoto)&&new File(_gPhoto).exists()) {
				_gPhoto="file://"+_gPhoto;
			}else {
				_gPhoto="drawable://ico_group";
			}
        	ImageLoader.getInstance().displayImage(_gPhoto, holder.headimg, displayOptions());
        }
        if (holder.cb!=null) {
        	// Membership is tested with Contact.equals, so the Contact class decides what counts
        	// as the same entry.
        	boolean isCheck = setList.contains(entry);
        	if (isCheck){
        		// the first entry with the same name decides the default-selected look
        		boolean isSelected=false;
        		// This name match is separate from the equals check above. Entries with an empty
        		// name never match, and if nothing matches, isSelected stays false.
        		for(int j=0;j<setList.size();j++){
        			Contact defSelect = setList.get(j);
        			if (!TextUtils.isEmpty(defSelect.getName()) && defSelect.getName().equals(entry.getName())) {
						isSelected = defSelect.getIsSelected();
						break;
					}
		}
        		// Both branches show the box checked, and only the button drawable differs. For
        		// example, a matched entry whose getIsSelected is true gets radio_def_selector,
        		// and any other chosen row gets radio_selector.
        		if(isSelected){
        				holder.cb.setChecked(true);
        				holder.cb.setButtonDrawable(R.drawable.radio_def_selector);
        			}else{
        				holder.cb.setChecked(true);
        				holder.cb.setButtonDrawable(R.drawable.radio_selector);
        			}
        	}else {
        		// Unchosen rows are reset explicitly because a recycled checkbox may still carry
        		// the previous row's state.
        		holder.cb.setChecked(false);
        		holder.cb.setButtonDrawable(R.drawable.radio_selector);
        	}
		}
        return convertView;
		
	}
	
	public static class ViewHolder {
		public TextView section;
		public RoundedImageView headimg;
		public TextView name;
		public CheckBox cb;
    }
	
	/**
	 * Uses the same caching and RGB_565 settings as the other adapters' options, but every
	 * placeholder is the group icon. A new options object is built on each call.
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
		// Only section header rows are pinned by the list.
		return TYPE_SECTION == viewType;
	}
}
