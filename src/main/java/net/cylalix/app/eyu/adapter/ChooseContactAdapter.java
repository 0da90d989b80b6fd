/*
 * Builds a contact picker list from ContactItem rows, where section rows show an upper-cased
 * letter and item rows show a member's name, role icon, avatar and a check box. It implements
 * PinnedSectionListView's adapter so letter headers stay pinned while scrolling. Row type comes
 * straight from ContactItem.type, which must be ITEM (0) or SECTION (1) to fit the two view types
 * declared here. The check state is read from each member's isChoose, and getCheckCount totals it
 * over the list.
 */
package net.cylalix.app.eyu.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.List;

import net.cylalix.app.eyu.EyuApplication;
import net.cylalix.app.eyu.R;
import net.cylalix.app.eyu.utils.HttpActions;
import net.cylalix.app.eyu.widget.RoundedImageView;
import net.cylalix.app.eyu.widget.pinnedlistview.PinnedSectionListView;

public class ChooseContactAdapter extends ArrayAdapter<ContactItem> implements
        PinnedSectionListView.PinnedSectionListAdapter
{

    public ChooseContactAdapter(Context context, List<ContactItem> objects)
    {
        super(context, 0, objects);
    }
    
    @SuppressLint("ViewHolder")
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // Section rows have a null organize, and that decides both the tag and the branch below.
        final ContactItem contactItem = this.getItem(position);
        String tag;
        // Sections are tagged "#", item rows are tagged with the member's person id.
        if (contactItem.organize == null)
        {
            tag = "#";
        }
        else
        {
            tag = contactItem.organize.getPersonid();
        }
        // A recycled view is reused only when it was last bound to the same person id. Section
        // rows always get a fresh view, for example a convertView tagged "12" is reused only for
        // member "12". Every inflated view is tagged here, so getTag is non-null on reuse.
        if (convertView == null || tag.equals("#")
                || !convertView.getTag().toString().equals(tag))
        {
            convertView = View.inflate(getContext(), R.layout.contact_choose_item,
                    null);
            convertView.setTag(tag);
        }
        
        TextView zimu = (TextView) convertView.findViewById(R.id.zimu);
        LinearLayout infoll = (LinearLayout) convertView.findViewById(R.id.info_ll);
        TextView name = (TextView) convertView.findViewById(R.id.name);
        RoundedImageView headimg = (RoundedImageView) convertView.findViewById(R.id.headimg);
        CheckBox cb = (CheckBox) convertView.findViewById(R.id.cb);
        
        if (contactItem.type == ContactItem.SECTION)
        {
            zimu.setVisibility(View.VISIBLE);
            infoll.setVisibility(View.GONE);
            // For example, 'b' shows as "B".
            zimu.setText(String.valueOf(contactItem.zimu).toUpperCase());
            
        }
        else
        {
            zimu.setVisibility(View.GONE);
            infoll.setVisibility(View.VISIBLE);
            
            // Usertype "0" and "1" both get the teacher icon and "2" gets the parent icon. Any
            // other non-empty value, or an empty one, leaves the drawable as it was.
            String type = contactItem.organize.getUsertype();
            if (!TextUtils.isEmpty(type))
            {
                if ("0".equals(type))
                {
                    name.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ico_teacher, 0);
                }
                else if ("1".equals(type))
                {
                    name.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ico_teacher, 0);
                }
                else if ("2".equals(type))
                {
                    name.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ico_parent, 0);
                }
            }
            
            String nick = contactItem.organize.getName();
            name.setText(nick);
            List<String> headList = contactItem.organize.getHeadimglist();
            // A non-empty head image list takes priority over the server avatar, and only its
            // first entry is used.
            if (headList != null && headList.size() != 0)
            {
                String image = headList.get(0);
                if (!TextUtils.isEmpty(image)
                        && new File(image).exists())
                {
                    image = "file://" + image;
                    ImageLoader.getInstance().displayImage(image,
                            headimg,
                            EyuApplication.displayOptions(true, false));
                }
                else
                {
                    ImageLoader.getInstance().displayImage("drawable://ico_group",
                            headimg,
                            EyuApplication.displayOptions(false, false));
                }
            }
            else
            {
                // Without head images, the avatar is fetched by appending the person id to the
                // QUERYHEADBYID URL; with an empty id, no image is requested.
                String personid = contactItem.organize.getPersonid();
                if (!TextUtils.isEmpty(personid))
                {
                    ImageLoader.getInstance().displayImage(HttpActions.QUERYHEADBYID
                            + personid,
                            headimg,
                            EyuApplication.defaultOptions());
                }
            }
            cb.setChecked(contactItem.organize.isChoose());
        }
        
        return convertView;
    }
    
    /**
     * Counts chosen members across the whole list, not just visible rows; section rows are skipped
     * because their organize is null.
     */
    public int getCheckCount()
    {
        int count = 0;
        for (int i = 0; i < this.getCount(); i++ )
        {
            ContactItem contactItem = this.getItem(i);
            if (contactItem.organize != null && contactItem.organize.isChoose())
            {
                count++ ;
            }
        }
        return count;
    }
    
    @Override
    public int getViewTypeCount()
    {
        // Two types, matching ContactItem.ITEM (0) and SECTION (1), which getItemViewType returns
        // directly.
        return 2;
    }
    
    @Override
    public int getItemViewType(int position)
    {
        return this.getItem(position).type;
    }
    
    @Override
    public boolean isItemViewTypePinned(int viewType)
    {
        // Only section (letter) rows are pinned at the top while scrolling.
        return viewType == ContactItem.SECTION;
    }
    
}
