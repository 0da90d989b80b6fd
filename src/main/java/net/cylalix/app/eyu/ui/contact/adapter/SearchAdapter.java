/*
 * Builds the row views for a sectioned search-results list shown in a PinnedSectionListView, where
 * one flat list mixes header strings with Contact, Group and MessageHistoryItem rows. The caller
 * passes that list together with the positions of its header rows, and those positions alone
 * decide each row's view type, layout and whether it can be clicked. getView reuses recycled views
 * through the Holder stored as their tag, then fills either the header label or the row's name,
 * detail line and avatar. Every avatar is loaded through ImageLoader using displayOptions(). For
 * group chat-history rows it also looks up the group's stored photo through the application's
 * DaoSession.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.greenrobot.dao.query.QueryBuilder;

import java.io.File;
import java.util.List;

import net.cylalix.app.eyu.EyuApplication;
import net.cylalix.app.eyu.R;
import net.cylalix.app.eyu.db.Contact;
import net.cylalix.app.eyu.db.DaoSession;
import net.cylalix.app.eyu.db.Group;
import net.cylalix.app.eyu.db.GroupDao;
import net.cylalix.app.eyu.db.Message;
import net.cylalix.app.eyu.entity.MessageHistoryItem;
import net.cylalix.app.eyu.utils.HttpActions;
import net.cylalix.app.eyu.widget.RoundedImageView;
import net.cylalix.app.eyu.widget.pinnedlistview.PinnedSectionListView;

public class SearchAdapter extends BaseAdapter implements
		PinnedSectionListView.PinnedSectionListAdapter {

	private LayoutInflater mLayoutInflater;
	private DaoSession daoSession;
	private String keyWord;

	private static final int TYPE_ITEM = 0;
	private static final int TYPE_SECTION = 1;
	private static final int TYPE_MAX_COUNT = TYPE_SECTION + 1;
	private Context mContext;
	/**
	 * Indexes into adapterList of the header rows; they must line up with the String entries,
	 * since the view type comes from this list but the header text comes from the element's class.
	 */
	private List<Integer> mListSectionPos;
	private List<Object> adapterList;

	public SearchAdapter(Context context, List<Object> adapterList,
			List<Integer> sectionPos, String keyWords) {
		this.mContext = context;
		this.adapterList = adapterList;
		this.keyWord = keyWords;
		this.mListSectionPos = sectionPos;
		// Taken once here so getView can look up group photos without reaching the application
		// again.
		daoSession = EyuApplication.I.getDaoSession();
		this.mLayoutInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public boolean areAllItemsEnabled() {
		// Header rows are disabled by isEnabled, so the list is not uniformly enabled.
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		// A linear search of the header positions, repeated for every row the list asks about.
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
	public int getCount() {
		return adapterList.size();
	}

	@Override
	public Object getItem(int position) {
		return adapterList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Equal elements share one id because the id is simply the element's hash code.
		return adapterList.get(position).hashCode();
	}

	@Override
	public boolean isItemViewTypePinned(int viewType) {
		return false;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Object mObject = adapterList.get(position);
		Holder mHolder;
		// Only a fresh view is inflated by type; a recycled convertView already matches this
		// position's type because getViewTypeCount and getItemViewType separate the two layouts.
		if (convertView == null) {
			mHolder = new Holder();
			int type = getItemViewType(position);
			switch (type) {
			case TYPE_ITEM:
				convertView = mLayoutInflater
						.inflate(R.layout.search_item, null);
				mHolder.search_linear = (RelativeLayout) convertView
						.findViewById(R.id.search_linear);
				mHolder.headimg = (RoundedImageView) convertView
						.findViewById(R.id.search_headimg);
				mHolder.search_name = (TextView) convertView
						.findViewById(R.id.search_name);
				mHolder.search_detailName = (TextView) convertView
						.findViewById(R.id.search_detailName);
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
			mHolder = (Holder) convertView.getTag();
		}
		// Only header holders set textItem, so this test picks out header rows; a header string
		// other than "1", "2" or "3" keeps whatever text the recycled view last showed.
		if (mHolder.textItem != null) {
			if (mObject instanceof String) {
				String section = (String) mObject;
				if(section.equals("1")){
					// "1" labels the contacts section, "2" the groups section and "3" the
					// chat-history section.
					mHolder.textItem.setText("联系人");
				}else if(section.equals("2")){
					mHolder.textItem.setText("群组");
				}else if(section.equals("3")){
					mHolder.textItem.setText("聊天记录");
				}
			}
		}
		if(mHolder.search_linear != null){
			// Reset first so a recycled row that showed a detail line does not carry it into a
			// contact row.
			mHolder.search_detailName.setVisibility(View.GONE);
			if (mObject instanceof Contact) {
				Contact mc = (Contact) adapterList.get(position);
				if (mHolder.headimg != null) {
					// The avatar URL is the QUERYHEADBYID endpoint with the person id appended,
					// and nothing is requested when the id is empty.
					if (!TextUtils.isEmpty(mc.getPersonId())) 
						ImageLoader.getInstance().displayImage(
								HttpActions.QUERYHEADBYID + mc.getPersonId(),
								mHolder.headimg,displayOptions());
				}
				mHolder.search_detailName.setVisibility(View.GONE);
				mHolder.search_name.setText(mc.getName());
			} else if (mObject instanceof Group) {
				Group mg = (Group) adapterList.get(position);
				mHolder.search_name.setText(mg.getGroupName());
				mHolder.search_detailName.setVisibility(View.VISIBLE);
				// Shows the search keyword in a highlight colour, rendered from HTML after a fixed
				// label.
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
				MessageHistoryItem item = (MessageHistoryItem) mObject;
				mHolder.search_name.setText(item.name);
				mHolder.search_detailName.setVisibility(View.VISIBLE);
				// The number of matched messages, so a list of 3 messages reads "3条相关记录" (3
				// related records).
				mHolder.search_detailName.setText(item.list.size()+"条相关记录");
				// The first message stands for the whole conversation, so item.list must not be
				// empty or get(0) throws.
				Message msg = item.list.get(0);
				// A value of 1 marks a group conversation, and the message's to id is then matched
				// against the group id.
				if (msg.getIsGroup() == 1) {
					boolean gisOpen = msg.getIsOpen();
					String gPhoto = null;
					// look up the group's local photo by its id
					GroupDao groupDao = daoSession.getGroupDao();
					QueryBuilder<Group> groupQb = groupDao.queryBuilder();
					groupQb.where(GroupDao.Properties.GroupId.eq(msg.getToId()));
					// unique() returns null when no group matches, and the code then falls back to
					// a drawable chosen by the message's open flag.
					Group g = groupQb.unique();
					if(g!=null){
						gPhoto = g.getPhoto();
					}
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

	public static class Holder {
		public TextView textItem;
		public RelativeLayout search_linear;
		public RoundedImageView headimg;
		public TextView search_name;
		public TextView search_detailName;
	}

	/**
	 * Builds a new options object on every call, with memory and disk caching enabled and the
	 * small default user icon shown while loading, for an empty URI and on failure.
	 */
	public static DisplayImageOptions displayOptions() {
		DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
		builder.cacheInMemory(true);
		builder.cacheOnDisk(true);
		builder.considerExifParams(true);
		// Clears a recycled view before loading so the previous row's picture is not shown in the
		// meantime.
		builder.resetViewBeforeLoading(true);
		builder.showImageOnLoading(R.drawable.ico_user_default_small);
		builder.showImageForEmptyUri(R.drawable.ico_user_default_small);
		builder.showImageOnFail(R.drawable.ico_user_default_small);
		// RGB_565 uses 2 bytes per pixel instead of ARGB_8888's 4, which halves bitmap memory but
		// drops transparency.
		builder.bitmapConfig(Bitmap.Config.RGB_565);
		return builder.build();
	}
}
