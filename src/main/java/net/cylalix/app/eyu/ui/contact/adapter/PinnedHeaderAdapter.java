/*
 * Supplies rows for a pinned-section contact directory. Positions in the section-position list
 * become header rows, and the rest become contact rows with an avatar, a name, an optional post
 * name and a dial button. getItemViewType chooses one of two layouts per position. The same rule
 * drives isEnabled and, through isItemViewTypePinned, which rows PinnedSectionListView pins. When
 * isdifferentiate is true, the name gets a parent or teacher icon from the user type. Tapping the
 * dial button opens the system dialer with the contact's number filled in, without placing the
 * call.
 */
package net.cylalix.app.eyu.ui.contact.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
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

public class PinnedHeaderAdapter extends BaseAdapter implements
		PinnedSectionListView.PinnedSectionListAdapter {

    private static final int TYPE_ITEM = 0;
    private static final int TYPE_SECTION = 1;
    /**
     * getViewTypeCount returns this, so every type from getItemViewType must be 0 or 1. Recycling
     * per type is what lets getView reuse a convertView's holder unchecked.
     */
    private static final int TYPE_MAX_COUNT = TYPE_SECTION + 1;
    Context mContext;
    List<Contact> mListItems;
    /**
     * Positions in mListItems that are headers, tested with List.contains on every type and
     * enabled check.
     */
    List<Integer> mListSectionPos;

    // 当前section位置
    int mCurrentSectionPosition = 0;
    // 下一个section位置
    int mNextSectionPostion = 0;
    LayoutInflater mLayoutInflater;
    /**
     * When false, getView never sets or clears the name's compound drawables.
     */
    boolean isdifferentiate;
    
    public PinnedHeaderAdapter(Context context, List<Contact> listItems, List<Integer> listSectionPos, boolean isdifferentiate) {
        mContext = context;
        mListItems = listItems;
        mListSectionPos = listSectionPos;
        this.isdifferentiate = isdifferentiate;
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
        // Header rows cannot be clicked; since areAllItemsEnabled returns false, ListView asks
        // about each position.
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
        // Ids come from the contact's hashCode rather than from its position.
        return mListItems.get(position).hashCode();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final Contact item = (Contact) getItem(position);
        final String personId = item.getPersonId();
        
        ViewHolder holder = null;
        // A recycled convertView always has the matching layout, because ListView only passes
        // views of the same view type.
        if (convertView == null ) {
            holder = new ViewHolder();
            int type = getItemViewType(position);
            switch (type) {
                case TYPE_ITEM:  
                    // The contact row needs four child views; the header layout needs one.
                    convertView = mLayoutInflater.inflate(R.layout.contact_row_item, null);
                    holder.headimg = (RoundedImageView)convertView.findViewById(R.id.headimg);
                    holder.name = (TextView) convertView.findViewById(R.id.name);
                    holder.dialNum = (ImageButton) convertView.findViewById(R.id.dialNum);
                    holder.postName = (TextView) convertView.findViewById(R.id.postName);
                    break;
                case TYPE_SECTION:
                    convertView = mLayoutInflater.inflate(R.layout.contact_section_item, null);
                    holder.section = (TextView) convertView.findViewById(R.id.section);
                    break;
            }
            // Fields the row kind does not use stay null, and the null checks below use that to
            // tell headers from contact rows.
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
            // With isdifferentiate false, nothing touches the drawables, so rows keep whatever the
            // layout defines.
            if (isdifferentiate) {
    			String userType = item.getUserType();
            	// A null or empty user type becomes "", so the equals calls cannot throw.
            	if(TextUtils.isEmpty(userType)){
            		userType = "";
            	}
            	if(userType.equals(UserType.PARENT.toString())) {
            		holder.name.setCompoundDrawablesWithIntrinsicBounds(0,0,R.drawable.ico_parent, 0);
            	}else if(userType.equals(UserType.TEACHER.toString())){
            		holder.name.setCompoundDrawablesWithIntrinsicBounds(0,0,R.drawable.ico_teacher, 0);
            	}else{
            		// Explicit clearing stops a recycled row from keeping the previous contact's
            		// icon.
            		holder.name.setCompoundDrawablesWithIntrinsicBounds(0,0,0, 0);
            	}
    		}
        }
        
        if (holder.postName != null){
            String postName = item.getPostName();
            // An empty post name hides the view with GONE, which removes its space, and a recycled
            // row that showed one is reset here.
            if (!TextUtils.isEmpty(postName)) {
            	holder.postName.setText(postName);
            	holder.postName.setVisibility(View.VISIBLE);
			}else {
				holder.postName.setVisibility(View.GONE);
			}
        }
        
        // Avatars load from the query URL followed by personId; an empty personId skips the
        // request.
        if (holder.headimg != null && !TextUtils.isEmpty(personId)) {
            ImageLoader.getInstance().displayImage(HttpActions.QUERYHEADBYID+personId, holder.headimg, displayOptions());
        } else if (holder.headimg != null) {
            // Cancelling stops a load still running for the row's previous contact from replacing
            // the default image afterwards.
            ImageLoader.getInstance().cancelDisplayTask(holder.headimg);
            holder.headimg.setImageResource(R.drawable.ico_user_default_small);
        }
        
        // Declared final so the click listener below can capture it.
        final String mobnum = item.getMobnum();
        if (holder.dialNum != null) {
        	// Without a number the button is hidden; a listener left from an earlier contact stays
        	// attached but cannot be tapped while GONE.
        	if (TextUtils.isEmpty(mobnum)) {
        		holder.dialNum.setVisibility(View.GONE);
        	} else {
        		holder.dialNum.setVisibility(View.VISIBLE);
        		// A new listener is set on each bind, so a recycled button dials the number of the
        		// row now shown. ACTION_DIAL with, for example, "tel:12345" opens the dialer with
        		// that number filled in and needs no call permission.
        		holder.dialNum.setOnClickListener(new View.OnClickListener() {
        			@Override
        			public void onClick(View v) {
        				Uri uri = Uri.parse("tel:" + mobnum);
        				mContext.startActivity(new Intent(Intent.ACTION_DIAL, uri));
        			}
        			
        			
        		});
			}
        	
        }
        
        return convertView;
    }

    public static class ViewHolder {
        public TextView section;
    	public TextView name;
    	public TextView postName;
        public RoundedImageView headimg;
        public ImageButton dialNum;
    }

    /**
     * Builds a new option set on each call: the default avatar shows while loading, for an empty
     * URI and on failure, and RGB_565 uses half the memory of ARGB_8888.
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
        // Only header rows are pinned.
        return TYPE_SECTION == viewType;
    }
    
    /**
     * Shows a confirm dialog with a custom layout. OK closes it and opens the dialer for mobnum;
     * cancel only closes it.
     */
    private void showTelDialog(final String mobnum) {
    	final AlertDialog telDialog = new AlertDialog.Builder(mContext).create();
    	telDialog.setCanceledOnTouchOutside(true);
    	// The custom content is set on the window after show(), once AlertDialog has built its own
    	// content, so it is not overwritten.
    	telDialog.show();
    	Window window = telDialog.getWindow();
    	window.setContentView(R.layout.contact_tel_dialog);
    	TextView content = (TextView) window.findViewById(R.id.content);
    	content.setText(R.string.contact_tel_content);
    	
    	Button okButton = (Button) window.findViewById(R.id.okBtn);
    	okButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				telDialog.dismiss();
		    	Uri uri = Uri.parse("tel:" + mobnum);
		    	mContext.startActivity(new Intent(Intent.ACTION_DIAL, uri));
			}
		});
    	
    	Button cancelButton = (Button) window.findViewById(R.id.cancelBtn);
    	cancelButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				telDialog.dismiss();
			}
		});
    	// Casts mContext to Activity, so this method needs an Activity context or it throws
    	// ClassCastException.
    	Display d = ((Activity)mContext).getWindow().getWindowManager().getDefaultDisplay(); // 取得屏幕信息
    	WindowManager.LayoutParams layoutParams = telDialog.getWindow().getAttributes();
    	// For example, a display 1080 pixels wide gives a dialog 972 pixels wide; the attributes
    	// are set after show(), so the open window is resized in place.
    	layoutParams.width = (int) (d.getWidth() * 0.9); // 宽度为屏幕的90%
    	telDialog.getWindow().setAttributes(layoutParams);
    }
}
