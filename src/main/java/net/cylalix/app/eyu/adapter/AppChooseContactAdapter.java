/*
 * Shows a contact picker list of pinned letter headers and member rows, with a filter and a
 * running map of chosen members. Items with type 1 and no organize object are headers; the others
 * carry an OrganizeMember whose name, role icon and head image are shown. The filter searches a
 * snapshot of the items taken the first time getFilter is called, then writes its result back into
 * the list that backs the adapter. getCheckCount reads each visible member's choose flag and
 * brings the chosen map in line with it, so choices made before a filter hid a row stay counted.
 */
package net.cylalix.app.eyu.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.cylalix.app.eyu.EyuApplication;
import net.cylalix.app.eyu.R;
import net.cylalix.app.eyu.entity.OrganizeMember;
import net.cylalix.app.eyu.utils.HttpActions;
import net.cylalix.app.eyu.utils.HzToPy;
import net.cylalix.app.eyu.widget.RoundedImageView;
import net.cylalix.app.eyu.widget.pinnedlistview.PinnedSectionListView;

public class AppChooseContactAdapter extends ArrayAdapter<ContactItem> implements
        PinnedSectionListView.PinnedSectionListAdapter, Filterable {
    private Filter filter;
    /**
     * Snapshot of every item, filled once on the first getFilter call; all later searches run
     * against it, not against the current visible list.
     */
    private List<ContactItem> tmpContactItems;

    /**
     * Same list object given to ArrayAdapter, so clearing or refilling it in publishResults
     * changes what the adapter shows.
     */
    private List<ContactItem> mContactItems;
    /**
     * Chosen members keyed by person id; getCheckCount adds and removes entries here.
     */
    private Map<String, OrganizeMember> map = new HashMap<String, OrganizeMember>();

    public AppChooseContactAdapter(Context context, List<ContactItem> objects) {
        super(context, 0, objects);
        mContactItems = objects;
    }

    @SuppressLint("ViewHolder")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ContactItem item = getItem(position);
        // Header rows get the tag "#"; member rows are tagged with their person id.
        String tag = item.organize == null ? "#" : item.organize.getPersonid();
        // A recycled view is reused only when its tag is this row's person id; headers, and any
        // view that showed someone else, get a fresh inflate, so the role icon and head image set
        // below never carry over from another person.
        if (convertView == null || tag.equals("#")
                || !convertView.getTag().toString().equals(tag)) {
            convertView = View.inflate(getContext(), R.layout.contact_choose_item, null);
            convertView.setTag(tag);
        }

        TextView zimu = (TextView) convertView.findViewById(R.id.zimu);
        LinearLayout infoll = (LinearLayout) convertView.findViewById(R.id.info_ll);
        TextView name = (TextView) convertView.findViewById(R.id.name);
        RoundedImageView headimg = (RoundedImageView) convertView.findViewById(R.id.headimg);

        // type 1 is a pinned letter section header
        if (item.type == 1) {
            zimu.setVisibility(View.VISIBLE);
            infoll.setVisibility(View.GONE);
            zimu.setText(String.valueOf(item.zimu).toUpperCase());
        }
        else {
            zimu.setVisibility(View.GONE);
            infoll.setVisibility(View.VISIBLE);

            String usertype = item.organize.getUsertype();
            if (!TextUtils.isEmpty(usertype)) {
                // Types "0" and "1" both get the teacher icon and "2" gets the parent icon; any
                // other value leaves the name with no icon added.
                if ("0".equals(usertype)) {
                    name.setCompoundDrawablesWithIntrinsicBounds(
                            0, 0, R.drawable.ico_teacher, 0);
                }
                else if ("1".equals(usertype)) {
                    name.setCompoundDrawablesWithIntrinsicBounds(
                            0, 0, R.drawable.ico_teacher, 0);
                }
                else if ("2".equals(usertype)) {
                    name.setCompoundDrawablesWithIntrinsicBounds(
                            0, 0, R.drawable.ico_parent, 0);
                }
            }
            name.setText(item.organize.getName());
            List<String> headList = item.organize.getHeadimglist();
            // With no head image paths the picture is loaded from the server by person id; an
            // empty person id leaves the image as inflated.
            if (headList == null || headList.size() == 0) {
                String personid = item.organize.getPersonid();
                if (!TextUtils.isEmpty(personid)) {
                    ImageLoader.getInstance().displayImage(
                            HttpActions.QUERYHEADBYID + personid,
                            headimg, EyuApplication.defaultOptions());
                }
            }
            else {
                String headstr = headList.get(0);
                if (!TextUtils.isEmpty(headstr) && new File(headstr).exists()) {
                    headstr = "file://" + headstr;
                    ImageLoader.getInstance().displayImage(
                            headstr, headimg, EyuApplication.displayOptions(true, false));
                }
                else {
                    headimg.setImageResource(R.drawable.ico_group);
                }

            }

        }

        return convertView;
    }

    public Map<String, OrganizeMember> getChooseMap() {
        return map;
    }

    @Override
    public Filter getFilter() {
        // The filter and the snapshot are made together on the first call; items added to the
        // adapter after that are not searched.
        if (filter == null) {
            tmpContactItems = new ArrayList<ContactItem>();
            tmpContactItems.addAll(mContactItems);
            filter = new ContactFilter();
        }
        return filter;
    }

    public class ContactFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();
            if (constraint != null && constraint.length() > 0) {
                List<ContactItem> filterList = new ArrayList<ContactItem>();
                for (ContactItem contactItem : tmpContactItems) {
                    // Matches either the pinyin form or the raw name; headers have no organize, so
                    // they are skipped here.
                    if (contactItem.organize == null) {
                        continue;
                    }
                    String name = contactItem.organize.getName();
                    name = HzToPy.cn2py(name);
                    if (name.contains(constraint)) {
                        filterList.add(contactItem);
                    }
                    else {
                        String namespace = contactItem.organize.getName();
                        if (namespace.contains(constraint)) {
                            filterList.add(contactItem);
                        }
                    }
                }
                results.values = filterList;
                results.count = filterList.size();
            }
            else {
                results.values = tmpContactItems;
                results.count = tmpContactItems.size();
            }
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Any hits replace the visible list. Zero results with an empty constraint only
            // invalidate the view and leave the list as it was. Zero results for a real search
            // empty the list.
            if (results.count > 0) {
                mContactItems.clear();
                mContactItems.addAll((ArrayList<ContactItem>) results.values);
                notifyDataSetChanged();
            }
            else if (TextUtils.isEmpty(constraint)) {
                notifyDataSetInvalidated();
            }
            else {
                mContactItems.clear();
                mContactItems.addAll(new ArrayList<ContactItem>());
                notifyDataSetChanged();
            }
        }
    }

    /**
     * Walks only the rows currently in the adapter. A checked member is put in the map and an
     * unchecked one is taken out, while members hidden by a filter keep their entry. For example,
     * choose A and B, filter so only B shows, then uncheck B: the result is 1, because A is still
     * counted.
     */
    public int getCheckCount() {
        for (int i = 0; i < getCount(); i++) {
            ContactItem item = getItem(i);
            if (item.organize == null)
                continue;

            if (item.organize.isChoose()) {
                map.put(item.organize.getPersonid(), item.organize);
            }
            else if (map.containsKey(item.organize.getPersonid())) {
                map.remove(item.organize.getPersonid());
            }
        }

        return map.size();
    }

    @Override
    public int getViewTypeCount() {
        // Two row layouts: 0 for members and 1 for headers, so every item type must be 0 or 1.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        ContactItem item = getItem(position);
        return item.type;

    }

    @Override
    public boolean isItemViewTypePinned(int viewType) {
        // Only header rows, type 1, stay pinned at the top while the list scrolls.
        return viewType == 1;
    }
}
