/*
 * Supplies rows for a pinned-section contact picker. It works over one flat list of Contact
 * entries, in which the positions named in the section-position list are header rows and all other
 * positions are selectable contact rows. getItemViewType chooses one of two layouts per position.
 * The same test drives isEnabled and, through isItemViewTypePinned, which rows
 * PinnedSectionListView pins. Contact rows show a name, a user-type icon, an avatar loaded by
 * ImageLoader and a check box whose state comes from the caller's selection list. Both lists are
 * kept by reference, so the caller must keep them consistent with each other.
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

import java.util.List;

import net.cylalix.app.eyu.R;
import net.cylalix.app.eyu.db.Contact;
import net.cylalix.app.eyu.ui.UserType;
import net.cylalix.app.eyu.utils.HttpActions;
import net.cylalix.app.eyu.widget.RoundedImageView;
import net.cylalix.app.eyu.widget.pinnedlistview.PinnedSectionListView;

public class PinnedChooseAdapter extends BaseAdapter implements PinnedSectionListView.PinnedSectionListAdapter {
	
	private static final int TYPE_ITEM = 0;
	private static final int TYPE_SECTION = 1;
	/**
	 * getViewTypeCount returns this, so view types must stay in 0..TYPE_SECTION. ListView recycles
	 * views per type, which is what lets getView trust that a convertView's holder matches the row
	 * kind.
	 */
	private static final int TYPE_MAX_COUNT = TYPE_SECTION + 1;
	Context mContext;
	/**
	 * Every row, headers included; a header row is also a Contact, whose zimu or name becomes the
	 * header text.
	 */
	List<Contact> mListItems;    
	/**
	 * Positions in mListItems that are headers; List.contains is used on it, so each lookup is
	 * linear in the number of sections.
	 */
	List<Integer> mListSectionPos;
	
	// 当前section位置
	int mCurrentSectionPosition = 0;
	// 下一个section位置
	int mNextSectionPostion = 0;
	LayoutInflater mLayoutInflater;
	/**
	 * Contacts already chosen; membership uses contains (Contact equality), and the isSelected
	 * flag of the entry with the same name picks the check box drawable.
	 */
	List<Contact> setList;

	public PinnedChooseAdapter(Context context, List<Contact> listItems,List<Integer> listSectionPos, List<Contact> setList) {
		mContext = context;
		mListItems = listItems;
		mListSectionPos = listSectionPos;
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
		// Header rows cannot be clicked or selected. Because areAllItemsEnabled returns false,
		// ListView asks about each position.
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
		final Contact item = (Contact) getItem(position);
		final String personId = item.getPersonId();
		
		ViewHolder holder = null;
        // ListView only hands back a convertView of the same view type, so only a fresh view needs
        // inflating and a new holder.
        if (convertView == null ) {
            holder = new ViewHolder();
            int type = getItemViewType(position);
            switch (type) {
                case TYPE_ITEM:  
                    // Inflated with a null parent, so the root's layout params from the XML are
                    // not applied against the list.
                    convertView = mLayoutInflater.inflate(R.layout.choose_row_item, null);
                    holder.headimg = (RoundedImageView)convertView.findViewById(R.id.headimg);
                    holder.name = (TextView) convertView.findViewById(R.id.name);
                    holder.cb = (CheckBox) convertView.findViewById(R.id.cb);
                    break;
                case TYPE_SECTION:
                    convertView = mLayoutInflater.inflate(R.layout.contact_section_item, null);
                    holder.section = (TextView) convertView.findViewById(R.id.section);
                    break;
            }
            // The holder is kept as the tag so later binds skip findViewById. Fields the row kind
            // does not use stay null, and the null checks below rely on that to tell headers from
            // contact rows.
            convertView.setTag(holder);
        } else {
	    	holder = (ViewHolder) convertView.getTag();
	    }
        
        if (holder.section != null) {
        	String zimu = item.getZimu();
        	// An empty or "#" index letter falls back to the contact's name, so a "#" group shows
        	// the name of its header entry instead.
        	if (TextUtils.isEmpty(zimu) || zimu.equals("#")) {
        		zimu = item.getName();
        	}
        	holder.section.setText(zimu);
        }
        
        if (holder.name != null ) {
            holder.name.setText(item.getName());
            String userType = item.getUserType();
            // A null or empty user type becomes "", so the equals checks below cannot throw.
            if(TextUtils.isEmpty(userType)){
                userType = "";
            }
            if(userType.equals(UserType.PARENT.toString())) {
                holder.name.setCompoundDrawablesWithIntrinsicBounds(0,0,R.drawable.ico_parent, 0);
            }else if(userType.equals(UserType.TEACHER.toString())){
                holder.name.setCompoundDrawablesWithIntrinsicBounds(0,0,R.drawable.ico_teacher, 0);
            }else{
                // Clearing is needed because a recycled row may still carry the icon of the
                // contact it showed before.
                holder.name.setCompoundDrawablesWithIntrinsicBounds(0,0,0, 0);
            }
        }
        
        // With an empty personId no load is started; the row shows the default head image instead.
        if (holder.headimg != null && !TextUtils.isEmpty(personId)) {
            ImageLoader.getInstance().displayImage(HttpActions.QUERYHEADBYID+personId, holder.headimg, displayOptions());
        } else if (holder.headimg != null) {
            // A load still running for the previous contact of a recycled row would otherwise land
            // in this view after the default image is set.
            ImageLoader.getInstance().cancelDisplayTask(holder.headimg);
            holder.headimg.setImageResource(R.drawable.ico_user_default_small);
        }
        
        if (holder.cb != null) {
        	boolean isCheck = setList.contains(item);
        	if (isCheck) {
        		boolean isSelected = false;
        		// Looks for the first selected entry whose non-empty name equals this row's name.
        		// The match is by name, not by the equality contains uses, so two contacts with
        		// the same name share one flag.
        		for (int i = 0; i < setList.size(); i++) {
        			Contact defSelect = setList.get(i);
        			if(!TextUtils.isEmpty(defSelect.getName()) && defSelect.getName().equals(item.getName())) {
        				isSelected = defSelect.getIsSelected();
        				break;
        			}
				}
        		// Both branches tick the box and differ only in the drawable: radio_def_selector
        		// for entries flagged isSelected, radio_selector otherwise.
        		if (isSelected) {
        			holder.cb.setChecked(true);
        			holder.cb.setButtonDrawable(R.drawable.radio_def_selector);
        		} else {
        			holder.cb.setChecked(true);
            		holder.cb.setButtonDrawable(R.drawable.radio_selector);
        		}
        	} else {
        		holder.cb.setChecked(false);
        		holder.cb.setButtonDrawable(R.drawable.radio_selector);
        	}
        }
		
		return convertView;
	}

    public static class ViewHolder {
        public TextView section;
    	public TextView name;
        public RoundedImageView headimg;
        public CheckBox cb;
    }

    /**
     * Builds a new option set on each call. resetViewBeforeLoading with the default avatar makes a
     * reused row show the placeholder until its own image arrives. RGB_565 takes 2 bytes per pixel
     * against 4 for ARGB_8888 because it drops alpha.
     */
    public static DisplayImageOptions displayOptions() {       
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        builder.cacheInMemory(true);
        builder.cacheOnDisk(true);
        builder.considerExifParams(true);
        builder.resetViewBeforeLoading(true);
        builder.showImageOnLoading(R.drawable.ico_user_default_small);
        builder.showImageForEmptyUri(R.drawable.ico_user_default_small);
        builder.showImageOnFail(R.drawable.ico_user_default_small);
        builder.bitmapConfig(Bitmap.Config.RGB_565);
        
        return builder.build();
    }

	@Override
	public boolean isItemViewTypePinned(int viewType) {
		// Only header rows are pinned by the list view.
		return TYPE_SECTION == viewType;
	}	
}
