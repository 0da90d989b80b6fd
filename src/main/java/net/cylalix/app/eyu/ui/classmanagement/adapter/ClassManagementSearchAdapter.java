package net.cylalix.app.eyu.ui.classmanagement.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import net.cylalix.app.eyu.R;
import net.cylalix.app.eyu.ui.classmanagement.bean.ClassmanagementMemberBean;

/**
 * List adapter for the members whose names match a search, showing each member's name and account.
 */
public class ClassManagementSearchAdapter extends BaseAdapter
{
    private List<ClassmanagementMemberBean> mMemberList;
    private LayoutInflater mLayoutInflater;

    public ClassManagementSearchAdapter(Context context, List<ClassmanagementMemberBean> data)
    {
        mMemberList = data;
        mLayoutInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount()
    {
        // A null list counts as empty.
        return mMemberList == null ? 0 : mMemberList.size();
    }

    @Override
    public ClassmanagementMemberBean getItem(int position)
    {
        // Unlike getCount there is no null check. A position outside the list throws from
        // List.get.
        return mMemberList.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        // Ids are positions and not stable across changes to the list.
        return position;
    }

    @Override
    public View getView(int position, View contentView, ViewGroup parent)
    {
        ViewHolder holder;
        if (contentView == null)
        {
            // With a null parent, the layout_* attributes on the item layout's root are ignored.
            contentView = mLayoutInflater.inflate(R.layout.class_management_member_search_item, null);
            holder = new ViewHolder();
            holder.tv_name = (TextView) contentView.findViewById(R.id.tv_name);
            holder.account = (TextView) contentView.findViewById(R.id.account);
            // The holder spares findViewById calls on recycled rows.
            contentView.setTag(holder);
        }
        else
            holder = (ViewHolder) contentView.getTag();
        // Only reached when the count is above zero, so the list is not null.
        ClassmanagementMemberBean bean = mMemberList.get(position);
        holder.tv_name.setText(bean.getName());
        holder.account.setText(bean.getAccount());
        return contentView;
    }

    class ViewHolder
    {
        TextView tv_name;
        TextView account;
    }
}
