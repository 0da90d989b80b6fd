/*
 * Supplies rows for a member picker over OrganizeMember entries. Positions in the section-position
 * list are header rows; the rest are member rows with an avatar, a name and a check box.
 * getItemViewType chooses one of two layouts per position, and isItemViewTypePinned tells
 * PinnedSectionOrganizeMemberListView to pin the header rows. Check state comes from each member's
 * own isChoose flag, so changing a choice means updating the member and refreshing the list.
 * setList swaps both lists at once and redraws.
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
import net.cylalix.app.eyu.entity.OrganizeMember;
import net.cylalix.app.eyu.utils.HttpActions;
import net.cylalix.app.eyu.widget.RoundedImageView;
import net.cylalix.app.eyu.widget.pinnedlistview.PinnedSectionOrganizeMemberListView;

public class PinnedSingleClassChooseAdapter extends BaseAdapter  implements PinnedSectionOrganizeMemberListView.PinnedSectionOrganizeMemberAdapter{

	private static final int TYPE_ITEM = 0;
	private static final int TYPE_SECTION = 1;
	/**
	 * getViewTypeCount returns this, so getItemViewType may only return 0 or 1. Recycling per type
	 * lets getView reuse a convertView's holder.
	 */
	private static final int TYPE_MAX_COUNT = TYPE_SECTION + 1;
	Context mContext;
	List<OrganizeMember> mListItems;    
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

	public PinnedSingleClassChooseAdapter(Context context, List<OrganizeMember> listItems,List<Integer> listSectionPos) {
		mContext = context;
		mListItems = listItems;
		mListSectionPos = listSectionPos;
		mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}	
	
	/**
	 * Both lists are replaced before notifyDataSetChanged, so the next layout pass never pairs
	 * items from one data set with section positions from another.
	 */
	public void setList(List<OrganizeMember> listItems,List<Integer> listSectionPos) {
		mListItems = listItems;
		mListSectionPos = listSectionPos;
		notifyDataSetChanged();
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
	public int getViewTypeCount() {
		return TYPE_MAX_COUNT;
	}
	
	@Override
	public int getItemViewType(int position) {
		// For example, with section positions [0, 4], rows 0 and 4 are headers and rows 1 to 3 are
		// members.
		return mListSectionPos.contains(position) ? TYPE_SECTION : TYPE_ITEM;
	}

	@Override
	public Object getItem(int position) {
		return mListItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids come from the member's hashCode rather than from its position.
		return mListItems.get(position).hashCode();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final OrganizeMember item = (OrganizeMember) getItem(position);
		final String personId = item.getPersonid();
		
		ViewHolder holder = null;
        // ListView only passes back a convertView of the same view type, so only a fresh view
        // needs inflating.
        if (convertView == null ) {
            holder = new ViewHolder();
            int type = getItemViewType(position);
            switch (type) {
                case TYPE_ITEM:  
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
            // Fields the row kind does not use stay null; the null checks below use that to tell
            // headers from member rows.
            convertView.setTag(holder);
        } else {
	    	holder = (ViewHolder) convertView.getTag();
	    }
        
        if (holder.section != null) {
        	String zimu = item.getZimu();
        	// An empty or "#" index letter falls back to the entry's name as header text.
        	if (TextUtils.isEmpty(zimu) || zimu.equals("#")) {
        		zimu = item.getName();
        	}
        	holder.section.setText(zimu);
        }
        
        if (holder.name != null ) {
            holder.name.setText(item.getName());
        }
        
        // No image load for an empty personId; the row shows the default avatar instead.
        if (holder.headimg != null && !TextUtils.isEmpty(personId)) {
            ImageLoader.getInstance().displayImage(HttpActions.QUERYHEADBYID+personId, holder.headimg, displayOptions());
        } else if (holder.headimg != null) {
            // Cancelling stops a load still running for a recycled row's previous member from
            // replacing the default avatar.
            ImageLoader.getInstance().cancelDisplayTask(holder.headimg);
            holder.headimg.setImageResource(R.drawable.ico_user_default_small);
        }
        
        if (holder.cb != null) {
        	// Chosen members get radio_selector and unchosen ones radio_def_selector; the box's
        	// checked state follows isChoose directly.
        	boolean isCheck = item.isChoose();
        	if (isCheck) {
        		holder.cb.setChecked(true);
        		holder.cb.setButtonDrawable(R.drawable.radio_selector);
        	} else {
        		holder.cb.setChecked(false);
        		holder.cb.setButtonDrawable(R.drawable.radio_def_selector);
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
     * reused row show the placeholder until its own image arrives, and RGB_565 uses half the
     * memory of ARGB_8888.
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
