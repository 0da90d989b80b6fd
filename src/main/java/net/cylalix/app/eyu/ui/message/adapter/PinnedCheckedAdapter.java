/*
 * Feeds a PinnedSectionListView with a mix of contact rows and section header rows. A position is
 * a header exactly when its index is in the section-position list, and isEnabled, getItemViewType
 * and isItemViewTypePinned all use that test, so headers can't be clicked and stay pinned at the
 * top. getView inflates or reuses a ViewHolder for the row's type, then fills only the holder
 * fields that type has: header text, name with a role icon, an avatar loaded by person id, and a
 * checkbox that is ticked when the person id is in the caller's id list. The adapter keeps the
 * caller's three lists, not copies, so callers that change them must call notifyDataSetChanged.
 */
package net.cylalix.app.eyu.ui.message.adapter;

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

/**
 * 联系人适配器
 */
public class PinnedCheckedAdapter extends BaseAdapter implements PinnedSectionListView.PinnedSectionListAdapter {
	/**
	 * getViewTypeCount must be greater than every value getItemViewType returns, so TYPE_MAX_COUNT
	 * is TYPE_SECTION + 1, which is 2.
	 */
	private static final int TYPE_ITEM = 0;
	private static final int TYPE_SECTION = 1;
	private static final int TYPE_MAX_COUNT = TYPE_SECTION + 1;

	int mCurrentSectionPosition = 0;
	int mNextSectionPostion = 0;

	Context mContext;
	List<Contact> mListItems;
	List<Integer> mListSectionPos;
	LayoutInflater mLayoutInflater;
	/**
	 * Person ids that should show as checked. The adapter only reads this list, so selection
	 * changes are made by the caller.
	 */
	List<String> ids;

	public PinnedCheckedAdapter(Context context, List<Contact> items, List<Integer> SectionPos,List<String> adds) {
		mContext = context;
		mListItems = items;
		mListSectionPos = SectionPos;
		ids = adds;
		mLayoutInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
		// The int position is autoboxed, so contains matches Integer values by equality, for
		// example 0 and 5 in [0, 5].
		if (mListSectionPos.contains(position)) {
			return false;
		} else {
			return true;
		}
	}

	@Override
	public int getViewTypeCount() {
		return TYPE_MAX_COUNT;
	}

	@Override
	public int getItemViewType(int position) {
		if (mListSectionPos.contains(Integer.valueOf(position)))
			return TYPE_SECTION;
		else {
			return TYPE_ITEM;
		}
	}

	@Override
	public Object getItem(int position) {
		return mListItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id comes from the contact object's hashCode, not from its position.
		return mListItems.get(position).hashCode();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Header positions also hold Contact entries, and their zimu value supplies the header
		// letter.
		Contact item = (Contact) getItem(position);
		final String personid=item.getPersonId();
		final ViewHolder holder;
		// Because getItemViewType gives the same answer for a position every time, a recycled
		// convertView has the matching layout and the right kind of holder in its tag.
		if (convertView == null) {
			holder = new ViewHolder();
			int type = getItemViewType(position);
			switch (type) {
				case TYPE_ITEM:
					convertView = mLayoutInflater.inflate(R.layout.choose_row_item,
							null);
					holder.headimg = (RoundedImageView) convertView
							.findViewById(R.id.headimg);
					holder.name = (TextView) convertView
							.findViewById(R.id.name);
					holder.cb = (CheckBox) convertView
							.findViewById(R.id.cb);
					break;
				case TYPE_SECTION:
					convertView = mLayoutInflater.inflate(
							R.layout.contact_section_item, null);
					holder.section = (TextView) convertView
							.findViewById(R.id.section);
					break;
				default:
					break;
			}
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// A holder only has fields for its own row type, so these null checks decide whether a
		// header or a contact row is being filled.
		if (null != holder.section) {
			String zimu = item.getZimu();
			// If zimu is empty or "#", the header shows the name instead; for example zimu "#"
			// with name "Lee" shows "Lee".
			if (TextUtils.isEmpty(zimu) || zimu.equals("#"))
			{
			    zimu = item.getName();
			}
				
			holder.section.setText(zimu);
		}
		if (holder.name != null) {
			holder.name.setText(item.getName());
			// The user type is compared with the enum's toString form. Calling equals on a null
			// user type throws.
			if(item.getUserType().equals(UserType.PARENT.toString()))
				holder.name.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ico_parent, 0);
			else if(item.getUserType().equals(UserType.TEACHER.toString()))
				holder.name.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ico_teacher, 0);
			else
				holder.name.setCompoundDrawablesWithIntrinsicBounds(0, 0,0, 0);
		}

		// The avatar URL is the QUERYHEADBYID prefix followed by the person id. Rows with no
		// person id make no request.
		if (holder.headimg != null && !TextUtils.isEmpty(personid)) {
			ImageLoader.getInstance().displayImage(HttpActions.QUERYHEADBYID+personid, holder.headimg,PinnedCheckedAdapter.displayOptions());
		}
		// 多选框
		if (null != holder.cb) {
			// The checkbox is only updated when the row has a person id.
			if (!TextUtils.isEmpty(item.getPersonId()))
				holder.cb.setChecked(ids.contains(item.getPersonId()));
		}

		return convertView;
	}
	
	/**
	 * Avatars are cached in memory and on disk, and the default avatar is shown while loading, for
	 * an empty URL and on failure. The view is reset before loading so a recycled row doesn't show
	 * the previous avatar, and RGB_565 uses 2 bytes per pixel instead of 4.
	 */
	public static DisplayImageOptions displayOptions() {
		DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
		builder.cacheInMemory(true);
		builder.cacheOnDisk(true);
		builder.considerExifParams(true);
		builder.resetViewBeforeLoading(true);
		builder.showImageOnLoading(R.drawable.ico_user_default);
		builder.showImageForEmptyUri(R.drawable.ico_user_default);
		builder.showImageOnFail(R.drawable.ico_user_default);
		builder.bitmapConfig(Bitmap.Config.RGB_565);
		return builder.build();
	}

	public static class ViewHolder {
		public CheckBox cb;
		public TextView name;
		public TextView section;
		public RoundedImageView headimg;
	}

	@Override
	public boolean isItemViewTypePinned(int viewType) {
		// Only section headers stay pinned; contact rows scroll normally.
		return TYPE_SECTION == viewType;
	}
}
