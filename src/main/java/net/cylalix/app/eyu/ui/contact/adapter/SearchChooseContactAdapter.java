/*
 * Builds row views for a sectioned search list used when picking contacts, where one flat list
 * mixes header strings with Contact, Group and MessageHistoryItem rows. The caller supplies the
 * header positions, which alone set each row's view type, layout and clickability. getView reuses
 * recycled views through the SearchHolder tag and fills headers, names, detail lines and avatars.
 * Contact rows add a checkbox whose drawable reflects two selection flags, while group rows hide
 * it. Unlike SearchAdapter it makes no database queries, taking a conversation's photo from its
 * first message instead.
 */
package net.cylalix.app.eyu.ui.contact.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.List;

import net.cylalix.app.eyu.R;
import net.cylalix.app.eyu.db.Contact;
import net.cylalix.app.eyu.db.Group;
import net.cylalix.app.eyu.db.Message;
import net.cylalix.app.eyu.entity.MessageHistoryItem;
import net.cylalix.app.eyu.utils.HttpActions;
import net.cylalix.app.eyu.widget.RoundedImageView;
import net.cylalix.app.eyu.widget.pinnedlistview.PinnedSectionListView;

public class SearchChooseContactAdapter extends BaseAdapter implements
		PinnedSectionListView.PinnedSectionListAdapter {

	private LayoutInflater mLayoutInflater;

	/**
	 * Displayed highlighted in every group row's detail line, whatever that group's own text is.
	 */
	private String keyWord;
	private static final int TYPE_ITEM = 0;
	private static final int TYPE_SECTION = 1;
	private static final int TYPE_MAX_COUNT = TYPE_SECTION + 1;
	private Context mContext;
	private List<Integer> mListSectionPos;
	/**
	 * Held by reference, so the caller's list and this adapter share the same rows and header
	 * positions.
	 */
	private List<Object> adapterList;
	
	public SearchChooseContactAdapter(Context context, List<Object> adapterList,
			List<Integer> sectionPos, String keyWords) {
		this.mContext = context;
		this.adapterList = adapterList;
		this.keyWord = keyWords;
		this.mListSectionPos = sectionPos;
		this.mLayoutInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		// A header position is never clickable, and every other position is.
		return !mListSectionPos.contains(position);
	}

	@Override
	public int getViewTypeCount() {
		return TYPE_MAX_COUNT;
	}

	@Override
	public int getItemViewType(int position) {
		// Header positions get the header layout and all others the item layout, and
		// getViewTypeCount keeps recycled views of the two types apart.
		return mListSectionPos.contains(position) ? TYPE_SECTION : TYPE_ITEM;
	}

	@Override
	public int getCount() {
		return adapterList.size();
	}

	@Override
	public Object getItem(int position) {
		return adapterList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The element's hash code serves as its id, so equal elements report the same id.
		return adapterList.get(position).hashCode();
	}

	@Override
	public boolean isItemViewTypePinned(int viewType) {
		return false;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Object mObject = adapterList.get(position);
		SearchHolder mHolder;
		if (convertView == null) {
			mHolder = new SearchHolder();
			int type = getItemViewType(position);
			switch (type) {
			case TYPE_ITEM:
				convertView = mLayoutInflater
						.inflate(R.layout.search_item, null);
				mHolder.search_linear = (RelativeLayout) convertView.findViewById(R.id.search_linear);
				mHolder.headimg = (RoundedImageView) convertView
						.findViewById(R.id.search_headimg);
				mHolder.search_name = (TextView) convertView
						.findViewById(R.id.search_name);
				mHolder.search_detailName = (TextView) convertView
						.findViewById(R.id.search_detailName);
				// Only item rows have a checkbox, so it stays null in header holders.
				mHolder.cb = (CheckBox) convertView.findViewById(R.id.cb);
                
				break;
			case TYPE_SECTION:
				convertView = mLayoutInflater
						.inflate(R.layout.header_item, null);
				mHolder.textItem = (TextView) convertView
						.findViewById(R.id.textItem);
				break;
			}
			convertView.setTag(mHolder);
		} else {
			mHolder = (SearchHolder) convertView.getTag();
		}
		// Only header holders set textItem, so this picks out header rows; "1", "2" and "3" map to
		// contacts, groups and chat history, and any other string keeps the recycled text.
		if (mHolder.textItem != null) {
			if (mObject instanceof String) {
				String section = (String) mObject;
				if(section.equals("1")){
					mHolder.textItem.setText("联系人");
				}else if(section.equals("2")){
					mHolder.textItem.setText("群组");
				}else if(section.equals("3")){
					mHolder.textItem.setText("聊天记录");
				}
			}
		}
		if(mHolder.search_linear != null){
			// Hidden first so a recycled row's detail line does not leak into a contact row.
			mHolder.search_detailName.setVisibility(View.GONE);
			if (mObject instanceof Contact) {
				Contact mc = (Contact) adapterList.get(position);
				if (mHolder.headimg != null) {
					// Requests the avatar from QUERYHEADBYID plus the person id, and only when
					// that id is non-empty.
					if (!TextUtils.isEmpty(mc.getPersonId())) 
							 ImageLoader.getInstance().displayImage(
									HttpActions.QUERYHEADBYID + mc.getPersonId(),
									mHolder.headimg,displayOptions());
				}
				mHolder.search_detailName.setVisibility(View.GONE);
				mHolder.search_name.setText(mc.getName());
				if(mHolder.cb!=null){
					mHolder.cb.setVisibility(View.VISIBLE);
					// isSelected is checked before getSelectedOther, so a contact with both flags
					// set shows icon_cbox_def_true, one with only the second shows icon_cbox_true,
					// and one with neither shows icon_cbox_false.
					if(mc.getIsSelected()){
						mHolder.cb.setButtonDrawable(R.drawable.icon_cbox_def_true);
					}else if(mc.getSelectedOther()){
						mHolder.cb.setButtonDrawable(R.drawable.icon_cbox_true);
					}else{
						mHolder.cb.setButtonDrawable(R.drawable.icon_cbox_false);
					}
				}
			} else if (mObject instanceof Group) {
				Group mg = (Group) adapterList.get(position);
				mHolder.search_name.setText(mg.getGroupName());
				if(mHolder.cb!=null){
					// Hidden so a recycled contact row's checkbox does not appear on a group.
					mHolder.cb.setVisibility(View.GONE);
				}
				mHolder.search_detailName.setVisibility(View.VISIBLE);
				// Shows the search keyword in a highlight colour after a fixed label, rendered
				// from HTML.
				mHolder.search_detailName.setText(Html.fromHtml("包含:<font color=\"#59d29d\">"+ keyWord + "</font>"));
				boolean isOpen = mg.getIsOpen();
		 		String groupPhoto = mg.getPhoto();
				if (!TextUtils.isEmpty(groupPhoto) && new File(groupPhoto).exists()) {
					groupPhoto = "file://" + groupPhoto;
				} else if(isOpen){
					groupPhoto = "drawable://contanct_group";
				}else{
					groupPhoto = "drawable://ico_group";
				}
				ImageLoader.getInstance().displayImage(groupPhoto,
						mHolder.headimg,displayOptions());
			} else if (mObject instanceof MessageHistoryItem) {
				MessageHistoryItem item= (MessageHistoryItem) mObject;
				mHolder.search_name.setText(item.name);
				mHolder.search_detailName.setVisibility(View.VISIBLE);
				// The number of matching messages, so 5 messages read "5条相关记录" (5 related
				// records).
				mHolder.search_detailName.setText(item.list.size()+"条相关记录");
				// The first message represents the conversation, so item.list must hold at least
				// one message or get(0) throws.
				Message msg = item.list.get(0);
				// Here the message's open flag chooses the group-avatar path, and the photo path
				// is read from the message itself.
				if (msg.getIsOpen()) {
					boolean gisOpen = msg.getIsOpen();
					String gPhoto = msg.getPhoto();
					if (!TextUtils.isEmpty(gPhoto)
							&& new File(gPhoto).exists()) {
						gPhoto = "file://" + gPhoto;
					} else if(gisOpen){
						gPhoto = "drawable://contanct_group";
					}else{
						gPhoto = "drawable://ico_group";
					}
					ImageLoader.getInstance().displayImage(gPhoto, mHolder.headimg,displayOptions());
				} else {
					// Otherwise the avatar is requested from the endpoint with the message's to
					// id.
					if (mHolder.headimg != null) {
						if (!TextUtils.isEmpty(msg.getFromId()))
							ImageLoader.getInstance().displayImage(
									HttpActions.QUERYHEADBYID + msg.getToId(),
									mHolder.headimg,displayOptions());
					}
				}
			}
		}
		return convertView;
	}

	public static class SearchHolder {
		public CheckBox cb;
		public TextView textItem;
		public RelativeLayout search_linear;
		public RoundedImageView headimg;
		public TextView search_name;
		public TextView search_detailName;
	}

	/**
	 * Builds fresh options on every call: memory and disk caching, reset before loading, the small
	 * default user icon for loading, empty URI and failure, and 2-byte RGB_565 bitmaps.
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
}
